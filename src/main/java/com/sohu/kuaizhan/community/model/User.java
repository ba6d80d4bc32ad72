/*
 * User data model that Gson fills from JSON, using "_id" for id. @Parcel lets Parceler carry it
 * through User$$Parcelable. Two constructors build a User from another User or from a UserLocal,
 * and each creates a fresh Avatar. getUserId and getUserName read id and nick, while
 * getConstellation and getAge derive their values from birthday.
 */
package com.sohu.kuaizhan.community.model;

import com.google.gson.annotations.SerializedName;
import com.sohu.kuaizhan.community.entity.UserLocal;
import com.sohu.kuaizhan.community.util.ConstellationUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class User extends BaseModel {

    public String forumId;

    public boolean isAdmin;

    public boolean isManager;

    public boolean isWhitelisted;

    public boolean isPassed;

    public boolean isOwner;

    public boolean isBlacklisted;

    public boolean isMember;

    public boolean isBanned;

    public boolean isSiteOwner;

    public boolean isSubscriber;

    public boolean isStarred;

    public long siteId;

    @SerializedName(value = "_id")
    public String id;//用户id

    // 搜狐微博身份状态
    public Integer spStatus;

    // 快站身份状态
    public Integer kzStatus;

    // 第三方ID类型
    public Integer thirdPartType;

    // 用户所属的分组
    public Integer[] groups;

    // 搜狐ID
    public Long sid;

    // 快站ID
    public long kzid;

    // 用户最后一次登录时间
    public Date lastLoginTime;

    // 创建时间
    public Date ctime;

    // 最后更新时间
    public Date utime;

    // 昵称
    public String nick;

    public String sex;

    public String email;

    public String signature;

    // 生日
    public Date birthday;

    public Avatar avatar;

    public User(){

    }
    /**
     * Copies the listed fields from another User. The groups array is shared by reference, while
     * the avatar is rebuilt below.
     */
    public User(User user){
        this.id = user.id;
        this.spStatus = user.spStatus;
        this.kzStatus = user.kzStatus;
        this.thirdPartType = user.thirdPartType;
        this.groups = user.groups;
        this.sid = user.sid;
        this.kzid = user.kzid;
        this.lastLoginTime = user.lastLoginTime;
        this.ctime = user.ctime;
        this.utime = user.utime;
        this.nick = user.nick;
        this.sex = user.sex;
        this.email = user.email;
        this.signature = user.signature;
        this.birthday = user.birthday;
        // A new Avatar is created so the copy does not share the source's Avatar object; only its
        // three strings are copied.
        this.avatar = new Avatar();
        this.avatar.large = user.avatar.large;
        this.avatar.mid = user.avatar.mid;
        this.avatar.tiny = user.avatar.tiny;
    }

    /**
     * Builds a User from a UserLocal's getters. groups is always null here, and the avatar is
     * assembled from three separate avatar getters.
     */
    public User(UserLocal user) {
        this.id = user.getId();
        this.spStatus = user.getSpStatus();
        this.kzStatus = user.getKzStatus();
        this.thirdPartType = user.getThirdPartyType();
        this.groups =  null;
        this.sid = user.getSid();
        this.kzid = user.getKzid();
        this.lastLoginTime = user.getLastLoginTime();
        this.ctime = user.getCtime();
        this.utime = user.getUtime();
        this.nick = user.getNick();
        this.sex = user.getSex();
        this.email = user.getEmail();
        this.signature = user.getSignature();
        this.birthday = user.getBirthday();
        this.avatar = new Avatar();
        this.avatar.large = user.getAvatarLarge();
        this.avatar.mid = user.getAvatarMid();
        this.avatar.tiny = user.getAvatarTiny();
    }

    //userId
    public String getUserId(){
        return id;
    }
    public void setUserId(String userId){
        this.id = userId;
    }

    //userName
    public String getUserName(){
        return nick;
    }
    public void setUserName(String userName){
        this.nick = userName;
    }

    /**
     * Formats birthday as yyyy-MM-dd in the default time zone and passes that string to
     * ConstellationUtil.calculateConstellation.
     */
    public String getConstellation() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String birth = dateFormat.format(this.birthday);
        return ConstellationUtil.calculateConstellation(birth);
    }

    /**
     * Age is the current calendar year minus the birth year, ignoring month and day. A birth year
     * 30 below the current year gives 30 even if the birthday is still months away, and a birth
     * year above the current year gives 0.
     */
    public int getAge(){
        Calendar c = Calendar.getInstance();
        int yearNow = c.get(Calendar.YEAR);
        DateFormat dateFormat = new SimpleDateFormat("yyyy");
        int yearBirth = Integer.parseInt(dateFormat.format(this.birthday));
        return yearBirth > yearNow ? 0 : yearNow - yearBirth;
    }

}
