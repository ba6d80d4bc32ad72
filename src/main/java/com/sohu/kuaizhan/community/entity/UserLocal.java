/*
 * Holds one locally cached user's profile as a plain bean. It can be filled by the full-argument
 * constructor, field by field through setters, or by copying a User model. ctime and utime are
 * treated as required, and the User-copying constructor guarantees them by falling back to the
 * current time. The User's nested avatar object is flattened into three separate strings.
 */
package com.sohu.kuaizhan.community.entity;

import com.sohu.kuaizhan.community.model.User;

import java.util.Date;

/**
 * Entity mapped to table USER_LOCAL (本地缓存的用户信息).
 */
public class UserLocal {
    /**
     * The one-argument constructor sets only this field, leaving ctime and utime null until they
     * are set.
     */
    private String id;
    /**
     * The status, type and id numbers are boxed, so an unknown value is null rather than 0.
     */
    private Integer spStatus;
    private Integer kzStatus;
    private Integer thirdPartyType;
    private Long sid;
    private Long kzid;
    private Date lastLoginTime;
    /** Not-null value. */
    private Date ctime;
    /** Not-null value. */
    private Date utime;
    private String nick;
    private String sex;
    private String email;
    private String signature;
    private Date birthday;
    private String avatarTiny;
    private String avatarMid;
    private String avatarLarge;

    /**
     * Leaves every field null, including ctime and utime, so both must be set before the object is
     * stored.
     */
    public UserLocal() {
    }

    public UserLocal(String id) {
        this.id = id;
    }

    /**
     * Arguments follow field declaration order. The two Date arguments after lastLoginTime are
     * ctime then utime, and birthday is also a Date. Swapping any of them still compiles, so order
     * must be checked by hand.
     */
    public UserLocal(String id,
            Integer spStatus,
            Integer kzStatus,
            Integer thirdPartyType,
            Long sid,
            Long kzid,
            Date lastLoginTime,
            Date ctime,
            Date utime,
            String nick,
            String sex,
            String email,
            String signature,
            Date birthday,
            String avatarTiny,
            String avatarMid,
            String avatarLarge) {
        this.id = id;
        this.spStatus = spStatus;
        this.kzStatus = kzStatus;
        this.thirdPartyType = thirdPartyType;
        this.sid = sid;
        this.kzid = kzid;
        this.lastLoginTime = lastLoginTime;
        this.ctime = ctime;
        this.utime = utime;
        this.nick = nick;
        this.sex = sex;
        this.email = email;
        this.signature = signature;
        this.birthday = birthday;
        this.avatarTiny = avatarTiny;
        this.avatarMid = avatarMid;
        this.avatarLarge = avatarLarge;
    }

    /**
     * 从User复制；avatar可为空，ctime/utime为空时取当前时间（表中NOT NULL）
     */
    public UserLocal(User user) {
        this.id = user.id;
        this.spStatus = user.spStatus;
        this.kzStatus = user.kzStatus;
        // The source field is named thirdPartType on User and lands in thirdPartyType here.
        this.thirdPartyType = user.thirdPartType;
        this.sid = user.sid;
        this.kzid = user.kzid;
        this.lastLoginTime = user.lastLoginTime;
        // Example: a User with ctime null and utime set keeps its utime, but ctime becomes the
        // moment of construction. A User with neither gets both set to almost the same instant.
        this.ctime = user.ctime != null ? user.ctime : new Date();
        this.utime = user.utime != null ? user.utime : new Date();
        this.nick = user.nick;
        this.sex = user.sex;
        this.email = user.email;
        this.signature = user.signature;
        this.birthday = user.birthday;
        // Without an avatar all three avatar fields stay null. With one, each size is copied as is
        // and may itself be null.
        if (user.avatar != null) {
            this.avatarTiny = user.avatar.tiny;
            this.avatarMid = user.avatar.mid;
            this.avatarLarge = user.avatar.large;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getSpStatus() {
        return spStatus;
    }

    public void setSpStatus(Integer spStatus) {
        this.spStatus = spStatus;
    }

    public Integer getKzStatus() {
        return kzStatus;
    }

    public void setKzStatus(Integer kzStatus) {
        this.kzStatus = kzStatus;
    }

    public Integer getThirdPartyType() {
        return thirdPartyType;
    }

    public void setThirdPartyType(Integer thirdPartyType) {
        this.thirdPartyType = thirdPartyType;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public Long getKzid() {
        return kzid;
    }

    public void setKzid(Long kzid) {
        this.kzid = kzid;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /** Not-null value. */
    public Date getCtime() {
        return ctime;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setCtime(Date ctime) {
        this.ctime = ctime;
    }

    /** Not-null value. */
    public Date getUtime() {
        return utime;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUtime(Date utime) {
        this.utime = utime;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getAvatarTiny() {
        return avatarTiny;
    }

    public void setAvatarTiny(String avatarTiny) {
        this.avatarTiny = avatarTiny;
    }

    public String getAvatarMid() {
        return avatarMid;
    }

    public void setAvatarMid(String avatarMid) {
        this.avatarMid = avatarMid;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
    }

}
