/*
 * Holds the signed-in user's session and exposes a Retrofit service for the current-user
 * endpoints. The token and account are cached in static fields and mirrored to shared-preference
 * storage through AccountSPUtils. Setters write to storage first, and readers may fall back to
 * storage. initAccount fetches the profile, stores it, and moves the calling screen on to
 * MainActivity_, or falls back to the stored account when the request fails. isLogin depends only
 * on whether a token can be found in memory or in storage.
 */
package com.sohu.kuaizhan.community.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mustafaferhan.debuglog.DebugLog;
import com.sohu.kuaizhan.community.CommunityApplication;
import com.sohu.kuaizhan.community.activity.MainActivity_;
import com.sohu.kuaizhan.community.model.Account;
import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.model.TopicRelation;
import com.sohu.kuaizhan.community.sp.AccountSPUtils;
import com.sohu.kuaizhan.community.util.ErrorUtils;
import com.sohu.kuaizhan.community.util.NetworkUtils;
import com.sohu.kuaizhan.community.util.StringUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public class AccountNetwork extends BaseNetwork {

    /**
     * Built lazily by getInstance and shared by every caller in the process.
     */
    private static AccountService instance = null;
    /**
     * In-memory copy of the token; null means either "not yet read from storage" or "logged out",
     * and getAccessToken treats both the same way.
     */
    private static String accessToken;
    /**
     * Last account stored or read; getAccount always overwrites it from storage, so it is not a
     * source of truth on its own.
     */
    private static Account account;

    /**
     * Methods that take a Callback run asynchronously, while the uploadImage overload without one
     * blocks the calling thread and returns the parsed JSON.
     */
    public interface AccountService {
        @GET("/me")
        void getAccount(Callback<Account> callback);

        @PUT("/me")
        void updateAccount(@Query("signature") String signature,
                           Callback<Object> callback);

        /**
         * Retrofit leaves null query values out of the URL, so a caller can pass null for the
         * fields it does not change.
         */
        @PUT("/me")
        void updateAccount(@Query("nick") String nick,
                           @Query("avatar_tiny") String avatarTiny,
                           @Query("avatar_mid") String avatarMid,
                           @Query("avatar_large") String avatarLarge,
                           @Query("sex") String sex,
                           @Query("signature") String signature,
                           @Query("birthday") String birthday,
                           Callback<Account> callback);

        @Multipart
        @POST("/me/upload")
        void uploadImage(@Part("file") TypedFile file,
                         Callback<JsonObject> callback);

        @Multipart
        @POST("/me/upload")
        JsonObject uploadImage(@Part("file") TypedFile file);

        @GET("/me/forums")
        void getForumList(@Query("offset") Integer offset,
                          @Query("limit") Integer limit,
                          Callback<List<Forum>> callback);

        @GET("/me/topics")
        void getTopics(@Query("relation") TopicRelation relation,
                       @Query("offset") Integer offset,
                       @Query("limit") Integer limit,
                       Callback<List<Topic>> callback);

        @GET("/me/topics")
        void getTopics(@Query("relation") TopicRelation relation,
                       Callback<List<Topic>> callback);

        @GET("/fake/login")
        void login(@Query("user_id") Long userId, Callback<Account> callback);

    }

    /**
     * synchronized so that two threads racing on first use cannot each build a service.
     */
    public static synchronized AccountService getInstance() {
        if (instance == null) {
            instance = NetworkUtils.getService(AccountService.class, new BaseErrorHandler());
        }
        return instance;
    }

    public static void setAccessToken(final String accessToken) {
        // Storage is written before memory, so after a process restart getAccessToken reloads the
        // same token.
        AccountSPUtils.getInstance(CommunityApplication.context).putToken(accessToken);
        AccountNetwork.accessToken = accessToken;
    }

    // get access token from local
    public static String getAccessToken() {
        // Storage is read only while the memory copy is null; once set, the token is not reread
        // until clearAccount or logout resets it.
        if (accessToken == null) {
            accessToken = AccountSPUtils.getInstance(CommunityApplication.context).getToken();
        }
        return accessToken;
    }

    public static void clearAccount() {
        AccountSPUtils.getInstance(CommunityApplication.context).clearAccount();
        accessToken = null;
        account = null;

    }

    public static void initAccount(final Context context) {
        // The context must be an Activity, because both callback branches cast it in order to
        // finish the current screen; any other Context throws ClassCastException there.
        getInstance().getAccount(new Callback<Account>() {
            @Override
            public void success(Account account, Response response) {
                // Persists the fresh profile before navigating, so the next screen can read it
                // from storage.
                AccountNetwork.updateAccount(account);
                context.startActivity(new Intent(context, MainActivity_.class));
                Activity activity = (Activity) context;
                activity.finish();
            }

            @Override
            public void failure(RetrofitError error) {

                // getAccount reads storage, so a user who was stored earlier can still enter the
                // app when this request fails; only with nothing stored is the error shown.
                Account account = AccountNetwork.getAccount();
                if (account != null) {
                    context.startActivity(new Intent(context, MainActivity_.class));
                    Activity activity = (Activity) context;
                    activity.finish();
                } else {
                    DebugLog.d("account in sp is null");
                    ErrorUtils.Failure(context, error);
                }
            }
        });

    }

    /**
     * The memory copy changes only when the storage write returns true, so memory never holds an
     * account that storage rejected; setAccount behaves identically.
     */
    public static boolean updateAccount(Account account) {
        boolean result = AccountSPUtils.getInstance(CommunityApplication.context).setAccount(account);
        if (result) {
            AccountNetwork.account = account;
        }
        return result;
    }

    public static boolean setAccount(Account account) {
        boolean result = AccountSPUtils.getInstance(CommunityApplication.context).setAccount(account);
        if (result) {
            AccountNetwork.account = account;
        }
        return result;
    }

    public static Account getAccount() {
        // Always reads storage, replacing the cached field, so after clearAccount this returns
        // whatever storage now yields.
        account = AccountSPUtils.getInstance(CommunityApplication.context).getAccount();
        return account;
    }

    public static boolean isLogin() {
        // True only when a non-empty token is found in memory or in storage; the account object
        // plays no part.
        return !StringUtil.isEmpty(getAccessToken());
    }

    public static void logout() {
        // Resets the memory fields, then clearAccount wipes storage and resets them again.
        accessToken = null;
        account = null;
        clearAccount();
    }
}
