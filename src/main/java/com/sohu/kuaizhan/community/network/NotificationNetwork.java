/*
 * Declares the Retrofit service for the current user's notices on a site, as a paged list and as a
 * count, behind one lazily built instance.
 */
package com.sohu.kuaizhan.community.network;

import com.sohu.kuaizhan.community.model.Notification;
import com.sohu.kuaizhan.community.util.NetworkUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public class NotificationNetwork extends BaseNetwork {
    public interface NotificationService{
        @GET("/me/notices")
        void getNotification(@Query("site_id") Long siteId,
                              @Query("zero_clear") Boolean zero_clear,
                              @Query("offset") Integer offset,
                              @Query("limit") Integer limit,
                              Callback<List<Notification>> cb);

        @GET("/me/notices-count")
        void getNotificationCount(@Query("site_id") Long siteId,Callback<Integer> cb);
    }

    private static NotificationService instance = null;
    /**
     * synchronized so that concurrent first calls share one service.
     */
    public static synchronized NotificationService getInstance() {
        if (instance == null) {
            instance = NetworkUtils.getService(NotificationService.class, new BaseErrorHandler());
        }
        return instance;
    }
}
