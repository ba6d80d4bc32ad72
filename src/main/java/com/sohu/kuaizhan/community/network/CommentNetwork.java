/*
 * Declares the Retrofit service for comment endpoints and keeps one lazily built instance. A
 * comment is addressed either by its own id or under its topic. Listing pages with offset and
 * limit and can filter by state and by an ancestor or parent id. An upvote is added with PUT and
 * removed with DELETE on the same path.
 */
package com.sohu.kuaizhan.community.network;

import com.sohu.kuaizhan.community.model.Comment;
import com.sohu.kuaizhan.community.util.NetworkUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public class CommentNetwork extends BaseNetwork {

    private static CommentService instance = null;

    public interface CommentService {
        @GET("/comments/{comment_id}")
        void getComment(@Path("comment_id") String commentId,
                        Callback<Comment> cb);

        /**
         * This overload and the next differ only in the ancestor_id key; Retrofit drops null query
         * values, so passing null here matches the shorter form.
         */
        @GET("/topics/{topic_id}/comments")
        void getComments(@Path("topic_id") String topicId,
                         @Query("ancestor_id") String ancestorId,
                         @Query("state") Integer state,
                         @Query("offset") Integer offset,
                         @Query("limit") Integer limit,
                         Callback<List<Comment>> cb);

        @GET("/topics/{topic_id}/comments")
        void getComments(@Path("topic_id") String topicId,
                         @Query("state") Integer state,
                         @Query("offset") Integer offset,
                         @Query("limit") Integer limit,
                         Callback<List<Comment>> cb);

        /**
         * Hits the same list path as getComments but sends parent_id and a sort string, which are
         * passed through as given.
         */
        @GET("/topics/{topic_id}/comments")
        void getPicShow(@Path("topic_id") String topicId,
                        @Query("parent_id") String parentId,
                        @Query("state") Integer state,
                        @Query("offset") Integer offset,
                        @Query("limit") Integer limit,
                        @Query("sort") String sort,
                        Callback<List<Comment>> cb);

        /**
         * Content and attachment URLs travel as query parameters, not as a request body.
         */
        @POST("/topics/{topic_id}/comments")
        void postComment(@Path("topic_id") String topicId,
                         @Query("parent_id") String parentId,
                         @Query("content") String content,
                         @Query("attachment_urls") String[] attachmentUrls,
                         Callback<Object> cb);

        @DELETE("/comments/{comment_id}")
        void deleteComment(@Path("comment_id") String commentId,
                           Callback<Object> cb);

        /**
         * PUT here and DELETE in unupvoteComment target the same path, so they toggle one
         * resource.
         */
        @PUT("/comments/{comment_id}/upvotes")
        void upvoteComment(@Path("comment_id") String commentId,
                           Callback<Object> cb);

        @DELETE("/comments/{comment_id}/upvotes")
        void unupvoteComment(@Path("comment_id") String commentId,
                             Callback<Object> cb);

    }


    /**
     * synchronized lazy creation, so every caller shares one service built with the base error
     * handler.
     */
    public static synchronized CommentService getInstance() {
        if (instance == null) {
            instance = NetworkUtils.getService(CommentService.class, new BaseErrorHandler());
        }
        return instance;
    }

}
