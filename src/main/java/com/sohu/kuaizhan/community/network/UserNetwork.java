/*
 * Lazily creates one shared Retrofit service for user endpoints, fetching a user and banning one,
 * each reporting a User to its Callback.
 */
package com.sohu.kuaizhan.community.network;

import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.util.NetworkUtils;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;

public class UserNetwork extends BaseNetwork {
    private static UserService instance;
    /**
     * Synchronized, so concurrent first calls don't build two services.
     */
    public static synchronized UserService getInstance() {
        if(instance == null) {
            instance = NetworkUtils.getService(UserService.class, new BaseErrorHandler());
        }
        return instance;
    }
    public interface UserService {
        @GET("/users/{user_id}")
        void getUser(@Path("user_id") String user_id,
                     Callback<User> callback);

        /**
         * A PUT with no body or parameters: the user id in the path alone names the target.
         */
        @PUT("/users/{user_id}/ban")
        void banUser(@Path("user_id") String user_id,
                     Callback<User> callback);
    }
}
