/*
 * Declares the forum REST endpoints as a Retrofit interface and hands out one lazily built, shared
 * implementation. The endpoints cover topics, tags, participations, upvotes, reports, comment
 * upvotes and per-user topic lists. Every method takes a Callback, so Retrofit runs the request
 * asynchronously and hands the parsed model, list or untyped body to it. Path segments come from
 * the @Path arguments, and failures pass through the BaseErrorHandler given at creation.
 */
package com.sohu.kuaizhan.community.network;

import com.sohu.kuaizhan.community.model.Tag;
import com.sohu.kuaizhan.community.model.Topic;
import com.sohu.kuaizhan.community.model.User;
import com.sohu.kuaizhan.community.util.NetworkUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public class TopicNetwork extends BaseNetwork {
    private static TopicService instance;

    /**
     * Synchronized, so concurrent first callers share a single instance.
     */
    public synchronized static TopicService getInstance() {
        if (instance == null) {
            instance = NetworkUtils.getService(TopicService.class, new BaseErrorHandler());
        }
        return instance;
    }

    public interface TopicService {
        @GET("/forums/{forum_id}/topics")
        void getTopics(@Path("forum_id") String forumId,
                       Callback<List<Topic>> callback);

        /**
         * Null query arguments are left out of the URL, so passing null for state, tag_id,
         * is_passed, offset, limit or sort sends no value for that key. The shorter overload above
         * sends none of them.
         */
        @GET("/forums/{forum_id}/topics")
        void getTopics(@Path("forum_id") String forumId,
                       @Query("state") Integer state,
                       @Query("tag_id") String tagId,
                       @Query("is_passed") Boolean isPassed,
                       @Query("offset") Integer offset,
                       @Query("limit") Integer limit,
                       @Query("sort") String sort,
                       Callback<List<Topic>> callback);

        /**
         * The body is form-encoded: each array element becomes a repeated tag_ids or
         * attachment_urls field, and null fields are omitted. For example, a topic with null geo
         * values leaves out all three geo fields.
         */
        @POST("/forums/{forum_id}/topics")
        @FormUrlEncoded
        void postTopic(@Path("forum_id") String forumId,
                       @Field("tag_ids") String[] tagIds,
                       @Field("title") String title,
                       @Field("content") String content,
                       @Field("attachment_urls") String[] attachmentUrls,
                       @Field("geo_longitude") Double geoLongitude,
                       @Field("geo_latitude") Double geoLatitude,
                       @Field("geo_address") String geoAddress,
                       @Field("is_sticking") Integer isSticking,
                       Callback<Topic> callback
        );

        /**
         * offset pages through the tag list; no limit parameter is sent.
         */
        @GET("/forums/{forum_id}/tags")
        void getTopicTags(@Path("forum_id") String forumId,
                          @Query("state") Integer state,
                          @Query("offset") Integer offset,
                          Callback<List<Tag>> callback);

        @GET("/topics/{topic_id}")
        void getTopic(@Path("topic_id") String topicId,
                      @Query("visit") Boolean visit,
                      Callback<Topic> callback);

        /**
         * Callback<Object> here and below means the reply body is not mapped to a model type.
         */
        @DELETE("/topics/{topic_id}")
        void deleteTopic(@Path("topic_id") String topicId,
                         Callback<Object> callback);

        /**
         * Unlike postTopic, every value, including title and content, travels as a query parameter
         * of the PUT. The forum key is spelled form_id.
         */
        @PUT("/topics/{topic_id}")
        void updateTopic(@Path("topic_id") String topicId,
                         @Query("form_id") String formId,
                         @Query("tag_ids") String[] tagIds,
                         @Query("title") String title,
                         @Query("content") String content,
                         @Query("attachment_urls") String[] attachment_urls,
                         @Query("is_sticking") Integer isSticking,
                         Callback<Object> callback);

        /**
         * GET lists participants. PUT and DELETE on the same path form a pair, as do the upvote
         * and report pairs below; only the HTTP verb differs.
         */
        @GET("/topics/{topic_id}/participations")
        void getParticipations(@Path("topic_id") String topicId,
                               Callback<List<User>> callback);

        @PUT("/topics/{topic_id}/participations")
        void putParticipations(@Path("topic_id") String topicId,
                               Callback<Object> callback);

        @DELETE("/topics/{topic_id}/participations")
        void delParticipations(@Path("topic_id") String topicId,
                               Callback<Object> callback);

        @PUT("/topics/{topic_id}/upvotes")
        void upvoteTopic(@Path("topic_id") String topicId,
                         Callback<Object> callback);

        @DELETE("/topics/{topic_id}/upvotes")
        void deleteUpvoteTopic(@Path("topic_id") String topicId,
                               Callback<Object> callback);

        @PUT("/topics/{topic_id}/reports")
        void reportTopic(@Path("topic_id") String topicId,
                         Callback<Object> callback);

        @DELETE("/topics/{topic_id}/reports")
        void unreportTopic(@Path("topic_id") String topicId,
                           Callback<Object> callback);

        @PUT("/comments/{comment_id}/upvotes")
        void upvoteComment(@Path("comment_id") String commentId,
                           Callback<Object> callback);

        @DELETE("/comments/{comment_id}/upvotes")
        void deleteUpvoteComment(@Path("comment_id") String commentId,
                                 Callback<Object> callback);

        /**
         * relation, offset and limit follow the same null-omission rule as the topic list query.
         */
        @GET("/users/{user_id}/topics")
        void getOtherAccountTopics(@Path("user_id") String user_id,
                              @Query("relation") Integer relation,
                              @Query("offset") Integer offset,
                              @Query("limit") Integer limit,
                              Callback<List<Topic>> callback);

        /**
         * Same query as above for the signed-in account, addressed through /me so no user id is
         * passed.
         */
        @GET("/me/topics")
        void getCurrentAccountTopics(@Query("relation") Integer relation,
                              @Query("offset") Integer offset,
                              @Query("limit") Integer limit,
                              Callback<List<Topic>> callback);

    }
}
