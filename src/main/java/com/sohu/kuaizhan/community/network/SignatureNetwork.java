/*
 * Lazily builds one shared Retrofit client for the IM signature endpoint, through NetworkUtils
 * with a BaseErrorHandler.
 */
package com.sohu.kuaizhan.community.network;

import com.google.gson.JsonObject;
import com.sohu.kuaizhan.community.util.NetworkUtils;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Query;

/**
 * IM服务器的签名请求
 */
public class SignatureNetwork extends BaseNetwork {

    private static SignatureService instance;

    /**
     * Synchronized, so concurrent first calls create only one service.
     */
    public synchronized static SignatureService getInstance() {
        if(instance == null) {
            instance = NetworkUtils.getService(SignatureService.class, new BaseErrorHandler());
        }
        return instance;
    }

    public interface SignatureService {
        /**
         * Has no Callback, so Retrofit runs it synchronously: the call blocks its thread and
         * returns the parsed body. Each watchIds entry becomes a repeated watch_ids query value.
         */
        @POST("/avos/chat/auth")
        JsonObject getSignature(@Query("self_id") String selfId, @Query("watch_ids") List<String> watchIds);
    }
}
