/*
 * Declares the Retrofit service for site forums and keeps one lazily built instance. Forums are
 * listed per site, with or without offset and limit, and fetched one at a time by id. A forum's
 * tags are paged the same way. Membership is changed by PUT or DELETE on the forum's users path,
 * and an application is posted with a reason.
 */
package com.sohu.kuaizhan.community.network;

import com.sohu.kuaizhan.community.model.Forum;
import com.sohu.kuaizhan.community.model.Tag;
import com.sohu.kuaizhan.community.util.NetworkUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public class ForumNetwork extends BaseNetwork {
    private static ForumService instance = null;

    public interface ForumService {
        @GET("/sites/{site_id}/forums")
        void getForums(@Path("site_id") Long siteId,
                       @Query("offset") Integer offset,
                       @Query("limit") Integer limit,
                       Callback<List<Forum>> cb);

        /**
         * Sends no offset or limit, so paging is left to the server's defaults.
         */
        @GET("/sites/{site_id}/forums")
        void getForums(@Path("site_id") Long siteId,
                       Callback<List<Forum>> cb);

        @GET("/forums/{forum_id}")
        void getForum(@Path("forum_id") String forumId,
                      @Query("visit") Boolean visit,
                      Callback<Forum> cb);


        @GET("/forums/{forum_id}/tags")
        void getForumTags(@Path("forum_id") String forumId,
                          @Query("offset") Integer offset,
                          @Query("limit") Integer limit,
                          Callback<List<Tag>> cb);

        @GET("/forums/{forum_id}/tags")
        void getTags(@Path("forum_id") String forumId,
                     @Query("offset") Integer offset,
                     @Query("limit") Integer limit);

        /**
         * joinForum and leaveForum use PUT and DELETE on the same users path.
         */
        @PUT("/forums/{forum_id}/users")
        void joinForum(@Path("forum_id") String forumId,
                       Callback<Object> cb);

        @DELETE("/forums/{forum_id}/users")
        void leaveForum(@Path("forum_id") String forumId,
                        Callback<Object> cb);

        @POST("/forums/{forum_id}/applicants")
        void applyForum(@Path("forum_id") String forumId,
                        @Query("reason") String reason,
                        Callback<Object> cb);
    }

    /**
     * synchronized so that concurrent first calls share one service.
     */
    public static synchronized ForumService getInstance() {
        if (instance == null) {
            instance = NetworkUtils.getService(ForumService.class, new BaseErrorHandler());
        }
        return instance;
    }

}
