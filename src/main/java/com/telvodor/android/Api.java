/*
 * Defines the client side of the app's JSON HTTP API: the Retrofit interface ApiService, a factory
 * that builds it against the host from AuthSession.INSTANCE.getOrgHost(), and two Gson instances
 * whose custom deserializers accept several response shapes. gson is the parser handed to
 * Retrofit. Its Input adapter first parses the raw object through suggestionGson and then overlays
 * fields. Its CollectionResponse adapter sends each item's Content back through gson, so a
 * collection entry passes through both adapters. Several adapters accept either a single value or
 * an array and keep the first element. Both Gson instances are built once in the static
 * initializer, before any service call can parse a response.
 */
package com.telvodor.android;

import android.text.TextUtils;

import com.telvodor.android.model.Comments;
import com.telvodor.android.model.Flag;
import com.telvodor.android.model.FubarTags;
import com.telvodor.android.model.FubarType;
import com.telvodor.android.model.Group;
import com.telvodor.android.model.GroupSelectable;
import com.telvodor.android.model.Input;
import com.telvodor.android.model.Interest;
import com.telvodor.android.model.Opportunity;
import com.telvodor.android.model.Pathway;
import com.telvodor.android.model.PathwayEnrollment;
import com.telvodor.android.model.Rating;
import com.telvodor.android.model.RatingLevel;
import com.telvodor.android.model.Reference;
import com.telvodor.android.model.Reward;
import com.telvodor.android.model.SelectableTitle;
import com.telvodor.android.model.Skill;
import com.telvodor.android.model.SuggestionDetail;
import com.telvodor.android.model.Tag;
import com.telvodor.android.model.Target;
import com.telvodor.android.model.TargetReferencesContainer;
import com.telvodor.android.model.User;
import com.telvodor.android.model.network.AddPathwayItemParameters;
import com.telvodor.android.model.network.AddPathwayUrlParameters;
import com.telvodor.android.model.network.CollectionResponse;
import com.telvodor.android.model.network.ContentAccessToken;
import com.telvodor.android.model.network.DirectoriesSearchResponse;
import com.telvodor.android.model.network.FollowUserRequest;
import com.telvodor.android.model.network.GroupFeedResponse;
import com.telvodor.android.model.network.GroupJoinRequest;
import com.telvodor.android.model.network.GroupPostRequest;
import com.telvodor.android.model.network.GroupSearchResponse;
import com.telvodor.android.model.network.GroupsResponse;
import com.telvodor.android.model.network.HighLevelCountsResponse;
import com.telvodor.android.model.network.IdentifyRequest;
import com.telvodor.android.model.network.ImageUploadResponse;
import com.telvodor.android.model.network.InitialDataResponse;
import com.telvodor.android.model.network.InputSearchResponse;
import com.telvodor.android.model.network.ItemsListResponse;
import com.telvodor.android.model.network.NotificationsResponse;
import com.telvodor.android.model.network.PathwayAddUpdate;
import com.telvodor.android.model.network.PathwayNodeParameter;
import com.telvodor.android.model.network.PathwaySearchResponse;
import com.telvodor.android.model.network.PeopleRecommendationResponse;
import com.telvodor.android.model.network.PushPreference;
import com.telvodor.android.model.network.PushSubscriptionRequest;
import com.telvodor.android.model.network.RecommendRequest;
import com.telvodor.android.model.network.RecommendedResponse;
import com.telvodor.android.model.network.RecommendeeResponse;
import com.telvodor.android.model.network.RegisterTagRequest;
import com.telvodor.android.model.network.ReportProblemRequest;
import com.telvodor.android.model.network.ScreenRequest;
import com.telvodor.android.model.network.SelectableUserCollection;
import com.telvodor.android.model.network.SkillsResponse;
import com.telvodor.android.model.network.Takeaway;
import com.telvodor.android.model.network.TargetAddUpdate;
import com.telvodor.android.model.network.TargetResponse;
import com.telvodor.android.model.network.TargetSearchResponse;
import com.telvodor.android.model.network.ThumbnailUploadResponse;
import com.telvodor.android.model.network.TrackRequest;
import com.telvodor.android.model.network.UpdateUserProfileRequest;
import com.telvodor.android.model.network.UrlMetadata;
import com.telvodor.android.model.network.UserListResponse;
import com.telvodor.android.model.network.UserPathwaysResponse;
import com.telvodor.android.model.network.VideoUploadCompletedRequest;
import com.telvodor.android.model.network.VideoUploadCompletedResponse;
import com.telvodor.android.model.network.VideoUploadRequest;
import com.telvodor.android.model.network.VideoUploadResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import app.feed2.AuthSession;
import app.network.RetrofitFactory;

import retrofit2.Response;

import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import rx.Observable;

/**
 * Declares the methods of the Retrofit API and the Gson instances used to parse its responses.
 * All API paths here are relative to the server base url.
 */
public class Api {

    /**
     * Parser handed to Retrofit for every ApiService response. Its custom adapters only change
     * parsing, so request bodies are still written by Gson's ordinary reflective serialization.
     */
    public static final Gson gson;
    /**
     * Second parser with no Input, Reward or CollectionResponse adapter. InputTypeAdapter builds
     * its base object with it, which keeps that adapter from calling itself; it also parses the
     * Comments inside an input.
     */
    public static final Gson suggestionGson;

    static {
        // registerTypeAdapter matches the exact class only, so a subclass of a registered model is
        // not caught by its adapter.
        GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(Reward.class, new RewardTypeAdapter());
        builder.registerTypeAdapter(Input.class, new InputTypeAdapter());
        builder.registerTypeAdapter(CollectionResponse.class, new CollectionResponseTypeAdapter());
        // Applies to String fields and String list elements read through this instance: a JSON
        // array yields its first element, an empty array yields the empty string, and a number or
        // boolean yields its text.
        builder.registerTypeAdapter(String.class, new ArrayAsFirstStringAdapter());
        builder.registerTypeAdapter(FubarTags.class, new TagsAdapter());
        builder.registerTypeAdapter(FubarType.class, new OpportunityTypeAdapter());

        // Built before suggestionGson. Each adapter reads these static fields only when it
        // deserializes, which happens after class initialization has set both.
        gson = builder.create();

        GsonBuilder suggestionBuilder = new GsonBuilder();
        suggestionBuilder.registerTypeAdapter(String.class, new ArrayAsFirstStringAdapter());
        suggestionBuilder.registerTypeAdapter(FubarTags.class, new TagsAdapter());
        suggestionBuilder.registerTypeAdapter(FubarType.class, new OpportunityTypeAdapter());
        // Only this instance has the SuggestionDetail adapter, so only parses that run through
        // suggestionGson apply the name overlay to SuggestionDetail values. InputTypeAdapter's
        // base pass is one such parse.
        suggestionBuilder.registerTypeAdapter(SuggestionDetail.class, new SuggestionDetailTypeAdapter());

        suggestionGson = suggestionBuilder.create();
    }

    /**
     * Builds a new Retrofit instance and service on each call and reads the organization host at
     * that moment. A service created before the host changes keeps sending to the old host.
     * Responses are parsed with gson.
     */
    public static ApiService createApiService() {
        return RetrofitFactory.buildRetrofit(
                AuthSession.INSTANCE.getOrgHost(),
                gson,
                false
        ).create(ApiService.class);
    }


    /**
     * Retrofit turns each method into one request. Paths without a leading slash are appended to
     * the base url; paths starting with '/' are resolved from the host root, dropping any path the
     * base url carries. Query parameters passed as null are left out of the url. Methods returning
     * Observable<Response<T>> give the caller the status code and error body, not only the parsed
     * value.
     */
    public interface ApiService {
        /**
         * Returns the raw ResponseBody, so gson parses nothing here and the caller decides what to
         * read from it.
         */
        @POST("api/mobile/user/identify")
        Observable<ResponseBody> identifyUser(
                @Body IdentifyRequest user_identity);

        @POST("api/mobile/comments")
        Observable<ResponseBody> postComment(@Body Takeaway takeaway);

        /**
         * Retrofit maps the body and the path value by their annotations, not by parameter order.
         * For example, updateComment(t, 42) sends PUT api/mobile/comments/42 with t as JSON.
         */
        @PUT("api/mobile/comments/{commentid}")
        Observable<ResponseBody> updateComment(@Body Takeaway takeaway, @Path("commentid") long commentId);

        /**
         * Only the path names the parent. For parentId 7 the request goes to
         * api/mobile/comments/7/replies.
         */
        @POST("api/mobile/comments/{parentid}/replies")
        Observable<ResponseBody> replyToComment(@Body Takeaway takeaway, @Path("parentid") long parentId);

        @DELETE("api/mobile/comments/{commentid}")
        Observable<ResponseBody> deleteComment(@Path("commentid") long commentId);

        /**
         * Liking and unliking share one path and differ only in method: POST to add, DELETE to
         * remove.
         */
        @POST("api/mobile/comments/{commentid}/like")
        Observable<ResponseBody> likeComment(@Path("commentid") long commentId);

        @DELETE("api/mobile/comments/{commentid}/like")
        Observable<ResponseBody> unlikeComment(@Path("commentid") long commentId);

        /**
         * referenceId is boxed so it can be omitted; with null, the ReferenceId parameter is not
         * sent at all. take and skip page the list, e.g. take 20 with skip 40 asks for the third
         * block of twenty.
         */
        @GET("api/mobile/comments")
        Observable<Comments> getComments(
                @Query("ContentId") long contentId,
                @Query("ContentType") String type,
                @Query("ReferenceId") Integer referenceId,
                @Query("Take") int take,
                @Query("Skip") int skip,
                @Query("localeId") String localeId);

        @POST("api/mobile/comments/inappropriate")
        Observable<ResponseBody> flagComment(@Body Flag flag);

        /**
         * userId is a String here, unlike the numeric userKey used by the other users/ paths.
         */
        @GET("api/mobile/users/{userId}/profile")
        Observable<Response<User>> getUserProfile(@Path("userId") String userId);

        //region Authentication
        @DELETE("api/mobile/session")
        Observable<ResponseBody> deleteSession();
        //endregion

        //region Learnerhome
        @GET("/api/mobile/learnerhome/opportunities")
        Observable<ItemsListResponse<Reference>> getLearnerHomeOpportunities();

        /**
         * Starts with '/', so it is resolved from the host root rather than from any path in the
         * base url.
         */
        @GET("/api/mobile/opportunities/{opportunityId}")
        Observable<Opportunity> getOpportunity(@Path("opportunityId") long opportunityId);
        //endregion

        // region User
        @GET("/api/mobile/user/push/preferences")
        Observable<ArrayList<PushPreference>> getPushPreferences();

        /**
         * Not wrapped in Response, so an error status arrives as an Observable error instead of a
         * value.
         */
        @GET("api/mobile/user/initialdata")
        Observable<InitialDataResponse> getInitialData();

        /**
         * count and skip page the notifications on the v2 path of this resource; localeId is left
         * out when null.
         */
        @GET("api/mobile/v2/user/notifications")
        Observable<Response<NotificationsResponse>> getNotifications(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("localeId") String localeId);

        @POST("api/mobile/user/notifications/read")
        Observable<ResponseBody> markNotificationsRead();

        /**
         * The JSON array reply is parsed straight into Interest[].
         */
        @GET("api/mobile/user/interests")
        Observable<Response<Interest[]>> getInterests();

        /**
         * Returns the created Interest; deleteInterest later removes one by its numeric id.
         */
        @POST("api/mobile/user/interests")
        Observable<Response<Interest>> addInterest(@Body RegisterTagRequest registerTagRequest);

        @DELETE("api/mobile/user/interests/{interestId}")
        Observable<ResponseBody> deleteInterest(@Path("interestId") long interestId);

        /**
         * Both path parts come from the caller, so type T and id 12 give
         * api/mobile/resources/T/12. The Input inside the reply is built by InputTypeAdapter.
         */
        @GET("api/mobile/resources/{inputType}/{inputId}")
        Observable<Response<Input>> getInput(
                @Path("inputType") String type,
                @Path("inputId") long inputId);

        @GET("api/mobile/user/recommendations")
        Observable<Response<RecommendedResponse>> getRecommendations(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("localeId") String localeId);

        @GET("api/mobile/user/today?count=10")
        Observable<Response<List<Input>>> getToday(@Query("skip") int skip, @Query("localeId") String localeId);

        /**
         * suggestionId is a String here, while queue items are removed by a long id.
         */
        @DELETE("api/mobile/user/today/{suggestionId}")
        Observable<ResponseBody> deleteTodayItem(@Path("suggestionId") String suggestionId);

        /**
         * Same paging as getToday: count is fixed at ten and only skip and localeId vary.
         */
        @GET("api/mobile/user/queue?count=10")
        Observable<Response<List<Input>>> getQueue(@Query("skip") int skip, @Query("localeId") String localeId);

        /**
         * The request Input is written by Gson's ordinary serialization; only the returned Input
         * passes through InputTypeAdapter.
         */
        @POST("api/mobile/user/queue")
        Observable<Input> addToQueue(@Body Input input);

        @DELETE("api/mobile/user/queue/{queueItemId}")
        Observable<ResponseBody> removeFromQueue(@Path("queueItemId") long queueItemId);

        //region Pathways
        @GET("api/mobile/resources/pathways")
        Observable<Response<PathwaySearchResponse>> searchPathways(@Query("organizationId") int orgId, @Query("searchTerm") String terms, @Query("count") int count, @Query("skip") int skip);

        /**
         * Same endpoint as searchPathways but without organizationId, so the url carries no
         * organization filter.
         */
        @GET("api/mobile/resources/pathways")
        Observable<Response<PathwaySearchResponse>> searchPathwaysByTerm(@Query("searchTerm") String terms, @Query("count") int count, @Query("skip") int skip);

        @GET("api/mobile/resources/pathway/{inputId}")
        Observable<Response<Pathway>> getPathwayByInput(@Path("inputId") long inputId);

        /**
         * The part supplies its own form name, filename and content type; this method only sends
         * it as multipart form data.
         */
        @Multipart
        @POST("api/mobile/inputs/picture")
        Observable<ThumbnailUploadResponse> uploadInputPicture(@Part MultipartBody.Part thumbnailPart);

        @Multipart
        @POST("api/mobile/pathways/picture")
        Observable<Response<ImageUploadResponse>> uploadPathwayPicture(@Part MultipartBody.Part thumbnailPart);

        /**
         * Returns a JsonObject tree instead of a model, so the caller picks fields out of the
         * reply.
         */
        @POST("api/mobile/pathways")
        Observable<JsonObject> createPathway(@Body PathwayAddUpdate pathwayAddUpdate);

        @POST("api/mobile/pathways/{pathwayId}/items")
        Observable<ResponseBody> addPathwayItem(@Path("pathwayId") long pathwayId, @Body AddPathwayItemParameters item);

        /**
         * Adds an item by url instead of by item parameters; both forms name the pathway in the
         * path.
         */
        @POST("api/mobile/pathways/{pathwayId}/itemsurl")
        Observable<ResponseBody> addPathwayUrl(@Path("pathwayId") long pathwayId, @Body AddPathwayUrlParameters url);

        @POST("api/mobile/pathways/{pathwayId}/nodes")
        Observable<ResponseBody> addPathwayNode(@Path("pathwayId") long pathwayId, @Body PathwayNodeParameter url);

        @HTTP(method = "DELETE", path = "api/mobile/pathways/{pathwayId}/nodes", hasBody = true)
        Observable<ResponseBody> deletePathwayNodes(@Path("pathwayId") long pathwayId, @Body PathwayNodeParameter url);

        /**
         * Adding, deleting and updating nodes share one path and differ by method: POST, DELETE
         * and PUT.
         */
        @PUT("api/mobile/pathways/{pathwayId}/nodes")
        Observable<ResponseBody> updatePathwayNode(@Path("pathwayId") long pathwayId, @Body PathwayNodeParameter url);

        @DELETE("api/mobile/pathways/{pathwayId}")
        Observable<ResponseBody> deletePathway(@Path("pathwayId") long pathwayId);

        /**
         * Enrollment is posted to the current user's pathways, and removeUserPathway removes it by
         * pathway id.
         */
        @POST("api/mobile/user/pathways")
        Observable<ResponseBody> enrollPathway(@Body PathwayEnrollment pathwayEnrollment);

        @DELETE("api/mobile/user/pathways/{pathwayId}")
        Observable<ResponseBody> removeUserPathway(@Path("pathwayId") long pathwayId);

        /**
         * userKey is numeric here, unlike the String userId in getUserProfile.
         */
        @GET("api/mobile/users/{userKey}/pathways")
        Observable<Response<UserPathwaysResponse>> getUserPathways(@Path("userKey") long userKey);
        ///endregion

        @GET("api/mobile/user/required")
        Observable<Response<RecommendedResponse>> getRequiredRecommendations(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("dateFilter") String dateFilter,
                @Query("localeId") String localeId);

        @POST("api/mobile/user/track")
        Observable<ResponseBody> trackEvent(@Body TrackRequest trackRequest);

        @GET("api/mobile/user/profile")
        Observable<Response<User>> getCurrentUserProfile();

        @POST("api/mobile/user/profile")
        Observable<ResponseBody> updateUserProfile(@Body UpdateUserProfileRequest request);

        /**
         * Adding sends an Input body, while removal names the item by type and id in the path, as
         * getInput does.
         */
        @POST("api/mobile/user/collection")
        Observable<Input> addToCollection(@Body Input input);

        @DELETE("api/mobile/user/collection/{inputType}/{inputId}")
        Observable<ResponseBody> removeFromCollection(@Path("inputType") String type, @Path("inputId") long inputId);

        @Multipart
        @POST("api/mobile/user/profile/picture")
        Observable<ResponseBody> uploadProfilePicture(@Part MultipartBody.Part imageBody);

        /**
         * The reply is unwrapped by CollectionResponseTypeAdapter: each entry's Content object
         * becomes an Input, and the entry's ItemId and UserItemId then override that Input's ids.
         */
        @GET("api/mobile/users/{userKey}/collection")
        Observable<Response<CollectionResponse>> getUserCollection(@Path("userKey") long userKey, @Query("count") int count, @Query("skip") int skip);

        /**
         * Sends the Input as a JSON body, not as multipart; only the returned Input goes through
         * InputTypeAdapter.
         */
        @POST("api/mobile/user/media")
        Observable<Input> uploadMedia(@Body Input content);

        @POST("api/mobile/user/push")
        Observable<ResponseBody> registerPush(@Body PushSubscriptionRequest registerPush);
        // endregion

        //region Skills
        @GET("api/mobile/user/skills")
        Observable<List<Skill>> getSkills();

        /**
         * A null search term leaves out the term parameter entirely.
         */
        @GET("api/mobile/skills/search")
        Observable<Response<SkillsResponse>> searchSkills(@Query("term") String search);

        /**
         * Rating levels are localized by the localeId query value.
         */
        @GET("api/mobile/orgs/skills/ratinglevels")
        Observable<List<RatingLevel>> getRatingLevels(@Query("localeId") String localeId);

        @PUT("api/mobile/user/skills/{id}")
        Observable<ResponseBody> updateSkill(@Path("id") Long userSkillTagId, @Body Skill skill);

        @POST("api/mobile/user/skills/{id}/ratings")
        Observable<ResponseBody> addSkillRating(@Path("id") Long userSkillTagId, @Body Rating rating);

        /**
         * Both ids go into the path, e.g. skill 4 and rating 9 give
         * api/mobile/user/skills/4/ratings/9.
         */
        @DELETE("api/mobile/user/skills/{id}/ratings/{userTagRatingId}")
        Observable<ResponseBody> deleteSkillRating(@Path("id") Long userSkillTagId, @Path("userTagRatingId") int userSkillTagRatingId);

        @DELETE("api/mobile/user/skills/{tagId}")
        Observable<ResponseBody> deleteSkill(@Path("tagId") long tagId);
        //endregion

        //region Directory
        @GET("api/mobile/resources/directories")
        Observable<Response<DirectoriesSearchResponse>> getDirectories(
                @Query("organizationId") Integer organizationId);

        /**
         * orgId fills a path segment, so it needs a value just like skill ids; nameFilter may be
         * null to omit it.
         */
        @GET("api/mobile/orgs/{orgId}/members")
        Observable<SelectableUserCollection> getOrgMembers(
                @Path("orgId") Integer orgId,
                @Query("nameFilter") String nameFilter,
                @Query("take") int take,
                @Query("skip") int skip);

        /**
         * Booleans are written as true or false in the query, so both flags are sent on every
         * call.
         */
        @GET("api/mobile/orgs/{orgId}/groups")
        Observable<List<GroupSelectable>> getOrgGroups(
                @Path("orgId") Integer orgId,
                @Query("term") String term,
                @Query("includeUsersPrivateGroups") boolean includeUsersPrivateGroups,
                @Query("includeAll") boolean includeAll);
        //endregion

        //region Search
        @GET("api/mobile/search/targets/titles")
        Observable<List<String>> searchTargetTitles(@Query("term") String term);

        /**
         * typeCode is sent under the query name resourceSection.
         */
        @GET("api/mobile/search/targets/resources")
        Observable<Response<List<SelectableTitle>>> searchTargetResources(
                @Query("term") String term,
                @Query("resourceSection") String typeCode);

        /**
         * organizationId and terms may be null and are then left out of the url.
         */
        @GET("api/mobile/search/targets")
        Observable<Response<TargetSearchResponse>> searchTargets(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("organizationId") Integer organizationId,
                @Query("terms") String term);

        /**
         * The reply is a JSON array whose elements each become an InputSearchResponse. type fills
         * a path segment, so reserved characters in it are percent-encoded.
         */
        @GET("api/mobile/search/resources/{type}")
        Observable<Response<InputSearchResponse[]>> searchResources(
                @Path("type") String type,
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("externalResources") boolean externalResources,
                @Query("terms") String terms);

        /**
         * typeNames travels as one types value. There is no skip parameter, so only the first
         * count results can be requested.
         */
        @GET("api/mobile/search/resources")
        Observable<Response<InputSearchResponse[]>> searchResourcesByTypes(
                @Query("types") String typeNames,
                @Query("count") int count,
                @Query("externalResources") boolean externalResources,
                @Query("terms") String term);

        @GET("api/mobile/search/users")
        Observable<Response<UserListResponse>> searchUsers(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("organizationId") Integer organizationId,
                @Query("terms") String term);

        /**
         * Sends the query name term, while searchTargets and searchUsers send terms.
         */
        @GET("api/mobile/search/opportunities")
        Observable<Response<ItemsListResponse<Opportunity>>> searchOpportunities(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("organizationId") Integer organizationId,
                @Query("term") String term);

        /**
         * The search term is a path segment rather than a query, so Retrofit percent-encodes it; a
         * '/' inside it becomes %2F instead of adding a segment.
         */
        @GET("api/mobile/recommendees/{term}")
        Observable<RecommendeeResponse> getRecommendees(@Path("term") String term);

        @GET("api/mobile/resources/groups")
        Observable<Response<GroupSearchResponse>> searchGroups(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("organizationId") Integer organizationId,
                @Query("term") String term);

        /**
         * The take argument is sent as count; sinceDateUtc is passed as text and left out when
         * null.
         */
        @GET("api/mobile/groups/{groupId}/feed")
        Observable<Response<GroupFeedResponse>> getGroupFeed(@Path("groupId") long groupId,
                                                             @Query("count") int take,
                                                             @Query("sinceDateUtc") String dateUtc,
                                                             @Query("localeId") String localeId);

        /**
         * Not wrapped in Response, so an error status arrives as an Observable error.
         */
        @GET("api/mobile/groups/{groupId}/members")
        Observable<ItemsListResponse<User>> getGroupMembers(@Path("groupId") long groupId, @Query("count") int count);

        @GET("api/mobile/groups/{groupId}")
        Observable<Group> getGroup(@Path("groupId") long groupId);

        /**
         * Joining and setting membership both POST a GroupJoinRequest, but to different paths:
         * members and membership. leaveGroup DELETEs members with no body.
         */
        @POST("api/mobile/groups/{groupId}/members")
        Observable<ResponseBody> joinGroup(@Path("groupId") long groupId, @Body GroupJoinRequest request);

        @DELETE("api/mobile/groups/{groupId}/members")
        Observable<ResponseBody> leaveGroup(@Path("groupId") long groupId);

        @POST("api/mobile/groups/{groupId}/membership")
        Observable<ResponseBody> setGroupMembership(@Path("groupId") long groupId, @Body GroupJoinRequest request);

        /**
         * memberTake is a page size separate from take.
         */
        @GET("api/mobile/v2/user/groups")
        Observable<Response<GroupsResponse>> getUserGroups(
                @Query("skip") int skip,
                @Query("take") int take,
                @Query("memberTake") int memberTake);
        //endregion

        // region Social
        @POST("api/mobile/user/following")
        Observable<ResponseBody> followUser(@Body FollowUserRequest followRequest);

        /**
         * The user to unfollow is named by a String id in the path, while followUser carries its
         * target in the body.
         */
        @DELETE("api/mobile/user/following/{userId}")
        Observable<ResponseBody> unfollowUser(@Path("userId") String user_id);

        @GET("api/mobile/v2/users/{userKey}/following")
        Observable<Response<UserListResponse>> getFollowing(
                @Path("userKey") long userKey,
                @Query("count") int take,
                @Query("skip") int skip);

        /**
         * Same paging as getFollowing, with take sent as count.
         */
        @GET("api/mobile/v2/users/{userKey}/followers")
        Observable<Response<UserListResponse>> getFollowers(
                @Path("userKey") long userKey,
                @Query("count") int take,
                @Query("skip") int skip);

        /**
         * Creating a recommendation posts to api/mobile/recommendations, while
         * deleteRecommendation removes one from the current user's list by suggestion id.
         */
        @POST("api/mobile/recommendations")
        Observable<ResponseBody> postRecommendation(@Body RecommendRequest request);

        @DELETE("api/mobile/user/recommendations/{suggestionId}")
        Observable<ResponseBody> deleteRecommendation(@Path("suggestionId") String suggestionId);

        /**
         * The take argument is sent as the limit parameter.
         */
        @GET("api/mobile/user/recommendations/users")
        Observable<Response<PeopleRecommendationResponse>> getPeopleRecommendations(
                @Query("limit") int take,
                @Query("organizationId") Integer organizationId);
        //endregion

        @POST("api/mobile/targets/{targetId}/media")
        Observable<ResponseBody> addTargetMedia(
                @Path("targetId") long targetId,
                @Body Input media);

        /**
         * All three parts are path segments, e.g. target 3, type R and id 8 give
         * api/mobile/targets/3/resources/R/8.
         */
        @DELETE("api/mobile/targets/{targetId}/resources/{referenceType}/{referenceId}")
        Observable<ResponseBody> deleteTargetResource(
                @Path("targetId") long targetId,
                @Path("referenceType") String referenceType,
                @Path("referenceId") long referenceId);

        /**
         * All references travel in the one container body of a single request.
         */
        @POST("api/mobile/targets/{targetId}/resources")
        Observable<ResponseBody> addTargetResources(
                @Path("targetId") long targetId,
                @Body TargetReferencesContainer referencesContainer);

        /**
         * sectionList is passed as one query value named sectionNodes.
         */
        @GET("api/mobile/targets/{targetId}/resources")
        Observable<List<Reference>> getTargetResources(
                @Path("targetId") long targetId,
                @Query("sectionNodes") String sectionList,
                @Query("take") int zeroForAll);

        @GET("api/mobile/targets/authored")
        Observable<Response<List<Target>>> getAuthoredTargets();

        @POST("api/mobile/targets")
        Observable<ResponseBody> createTarget(@Body Target target);

        /**
         * Updating sends a TargetAddUpdate, while createTarget posts a full Target.
         */
        @PUT("api/mobile/targets/{targetId}")
        Observable<ResponseBody> updateTarget(@Path("targetId") long targetId, @Body TargetAddUpdate target);

        @DELETE("api/mobile/targets/{targetId}")
        Observable<ResponseBody> deleteTarget(@Path("targetId") long targetId);

        /**
         * Returns a JsonObject tree, as createPathway does.
         */
        @POST("api/mobile/user/targets")
        Observable<JsonObject> addUserTarget(@Body TargetAddUpdate target);

        @DELETE("api/mobile/user/targets/{targetId}")
        Observable<ResponseBody> deleteUserTarget(@Path("targetId") long targetId);

        /**
         * The take argument is sent as count.
         */
        @GET("api/mobile/users/{userKey}/targets")
        Observable<Response<TargetSearchResponse>> getUserTargets(
                @Path("userKey") long userKey,
                @Query("count") int take);

        @GET("api/mobile/targets/{targetId}")
        Observable<Response<TargetResponse>> getTarget(@Path("targetId") long targetId);

        /**
         * isQuickData is boxed, so null leaves it out. The url to inspect is sent as a query value
         * and percent-encoded by Retrofit.
         */
        @GET("api/mobile/media/metadata")
        Observable<UrlMetadata> getUrlMetadata(
                @Query("isQuickData") Boolean isQuickData,
                @Query("expectedType") String expectedTypeCode,
                @Query("url") String query);

        @POST("/api/mobile/groups/share")
        Observable<ResponseBody> shareGroupPost(@Body GroupPostRequest groupPostRequest);

        /**
         * This method and completeVideoUpload start with '/', so they resolve from the host root,
         * not under any base-url path.
         */
        @POST("/api/mobile/files/mediaUploadUrl")
        Observable<VideoUploadResponse> requestVideoUpload(@Body VideoUploadRequest request);

        @POST("/api/mobile/files/mediaUrl")
        Observable<VideoUploadCompletedResponse> completeVideoUpload(@Body VideoUploadCompletedRequest request);

        @POST("api/mobile/report/content/problem")
        Observable<ResponseBody> reportProblem(@Body ReportProblemRequest request);

        @GET("api/mobile/user/highlevelcounts")
        Observable<Response<HighLevelCountsResponse>> getHighLevelCounts();

        @POST("api/mobile/user/screen")
        Observable<ResponseBody> sendScreen(@Body ScreenRequest request);

        @PUT("/api/mobile/user/push/preference")
        Observable<ResponseBody> updatePushPreference(@Body PushPreference request);

        /**
         * Wrapped in Response so the caller can read the status along with the token.
         */
        @POST("api/mobile/account/contentaccesstoken")
        Observable<Response<ContentAccessToken>> getContentAccessToken();
    }

    /**
     * Reads a FubarType from three JSON shapes: a bare primitive, an array whose first element is
     * used, or an object. It is registered on both gson and suggestionGson, so either parser reads
     * type fields this way.
     */
    public static class OpportunityTypeAdapter implements JsonDeserializer {

        /**
         * Private, so only Api can create it; the static block creates one for each builder, and
         * the other adapters follow the same pattern.
         */
        private OpportunityTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // A primitive is read as text, so the number 3 becomes FubarType("3").
            if (element.isJsonPrimitive()) {
                String opportunityTypeName = element.getAsJsonPrimitive().getAsString();

                return new FubarType(opportunityTypeName);
            } else if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();

                // An empty array gives a FubarType holding the empty string rather than null.
                if (array.size() == 0) {
                    return new FubarType("");
                } else {
                    // Only the first element is kept, e.g. ["A","B"] gives FubarType("A"); that
                    // element is read as a primitive.
                    String opportunityTypeName = array.get(0).getAsJsonPrimitive().getAsString();

                    return new FubarType(opportunityTypeName);
                }

            } else {
                // Objects go to TelvodorApplication.gson rather than this class's gson, whose
                // FubarType adapter is this one and would be called again.
                return TelvodorApplication.gson.fromJson(element, type);
            }
        }
    }

    /**
     * Reads FubarTags either from one comma-separated string or, for any other shape, through
     * TelvodorApplication.gson.
     */
    public static class TagsAdapter implements JsonDeserializer {

        private TagsAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // Tags may also arrive as a single comma separated string
            if (element.isJsonPrimitive()) {
                String tagsString = element.getAsJsonPrimitive().getAsString();

                FubarTags fubarTags = new FubarTags();

                // String.split drops trailing empty parts but keeps inner ones. So "a, b" yields
                // tags "a" and "b", "a,,b" yields "a", "" and "b", "a," yields only "a", and ""
                // yields one tag with an empty name.
                for (String tagName : tagsString.split(",")) {
                    Tag tag = new Tag();
                    // Only the display name is set; every other Tag field keeps whatever new Tag()
                    // gives it.
                    tag.setDisplayName(tagName.trim());
                    fubarTags.add(tag);
                }

                return fubarTags;
            } else {
                // Arrays and objects fall back to TelvodorApplication.gson, not to gson, whose
                // FubarTags adapter is this one.
                return TelvodorApplication.gson.fromJson(element, type);
            }
        }
    }

    /**
     * Registered for String.class on both parsers, so every String read through them passes here,
     * whether it is a model field, a list element or a top-level String.
     */
    public static class ArrayAsFirstStringAdapter implements JsonDeserializer {


        private ArrayAsFirstStringAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // An array is narrowed to its first element: ["x","y"] gives "x", and [] gives the
            // empty string.
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();

                if (array.size() == 0) {
                    return "";
                } else {
                    return array.get(0).getAsJsonPrimitive().getAsString();
                }
            } else {
                // Any primitive is read as text, so 12 becomes "12" and true becomes "true".
                return element.getAsJsonPrimitive().getAsString();
            }
        }
    }


    /**
     * Builds a SuggestionDetail with TelvodorApplication.gson and then sets its name from a title
     * field. It is registered only on suggestionGson.
     */
    public static class SuggestionDetailTypeAdapter implements JsonDeserializer {


        private SuggestionDetailTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // Base fields come from TelvodorApplication.gson. Then the name is overlaid from
            // whichever title key is present.
            SuggestionDetail detail = Primitives.wrap(SuggestionDetail.class).cast(TelvodorApplication.gson.fromJson(element, SuggestionDetail.class));

            // Only an object can carry the title keys; for any other shape the base parse is
            // returned unchanged.
            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();

                // A key holding JSON null is skipped, so the name from the base parse stays.
                if (obj.has("Title") && !(obj.get("Title") instanceof JsonNull)) {
                    detail.setName(obj.get("Title").getAsString());
                }
                // Checked after Title, so PathwayName wins when both are present: {Title: A,
                // PathwayName: B} yields name B.
                if (obj.has("PathwayName") && !(obj.get("PathwayName") instanceof JsonNull)) {
                    detail.setName(obj.get("PathwayName").getAsString());
                }
            }

            return detail;
        }
    }

    /**
     * Rebuilds a CollectionResponse by hand from Items and HasMoreItems instead of by reflective
     * mapping; no other key of the object is read.
     */
    public static class CollectionResponseTypeAdapter implements JsonDeserializer {

        private CollectionResponseTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // Returned even when the element is not an object; in that case neither setter runs
            // and the object keeps its defaults.
            CollectionResponse collectionResponse = new CollectionResponse();

            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();

                // If Items is missing or is not an array, inputs is never set, rather than being
                // set to an empty list.
                if (obj.has("Items") && (obj.get("Items") instanceof JsonArray)) {
                    JsonArray inputs = obj.get("Items").getAsJsonArray();

                    // The capacity is only a hint. Entries without a Content object are skipped,
                    // so the result can hold fewer inputs than Items has elements.
                    ArrayList<Input> inputsResult = new ArrayList<>(inputs.size());

                    for (JsonElement input : inputs) {
                        if (input.isJsonObject()) {
                            if (input.getAsJsonObject().has("Content") && (input.getAsJsonObject().get("Content") instanceof JsonObject)) {
                                // Parsed with gson, so the Content object goes through
                                // InputTypeAdapter and gets its id overlays first; the wrapper ids
                                // below then override them.
                                Input object = Primitives.wrap(Input.class).cast(gson.fromJson(input.getAsJsonObject().get("Content").getAsJsonObject(), Input.class));

                                // ItemId replaces whatever input id InputTypeAdapter chose. For
                                // example, {ItemId: 7, Content: {ContentId: 3}} ends with input id
                                // 7, and an entry {ItemId: 8} with no Content adds nothing.
                                if (input.getAsJsonObject().has("ItemId") && !(input.getAsJsonObject().get("ItemId") instanceof JsonNull)) {
                                    object.setInputId(input.getAsJsonObject().get("ItemId").getAsLong());
                                }

                                // UserItemId likewise overrides userInputId; a JSON null leaves
                                // InputTypeAdapter's value in place.
                                if (input.getAsJsonObject().has("UserItemId") && !(input.getAsJsonObject().get("UserItemId") instanceof JsonNull)) {
                                    object.setUserInputId(input.getAsJsonObject().get("UserItemId").getAsLong());
                                }

                                inputsResult.add(object);
                            }
                        }
                    }

                    collectionResponse.setInputs(inputsResult);
                }
                // HasMoreItems is read only when it is a primitive; a missing or null value leaves
                // the default.
                if (obj.has("HasMoreItems") && !(obj.get("HasMoreItems") instanceof JsonNull) && (obj.get("HasMoreItems") instanceof JsonPrimitive)) {
                    collectionResponse.setHasMoreItems(obj.get("HasMoreItems").getAsBoolean());
                }

            }

            return collectionResponse;
        }
    }

    /**
     * Turns a raw object into an Input in two passes: reflective parsing through suggestionGson,
     * then a manual overlay of fields whose names or shapes differ between endpoints. It is
     * registered on gson, so it runs for every Input in an ApiService reply and for each Content
     * in a collection.
     */
    public static class InputTypeAdapter implements JsonDeserializer {

        private InputTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // suggestionGson has no Input adapter, so this call does not re-enter this method; its
            // String, tags, type and SuggestionDetail adapters still apply to nested fields.
            Input object = Primitives.wrap(Input.class).cast(suggestionGson.fromJson(element, Input.class));

            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();

                // The first present id field is used as the input id
                if (obj.has("ContentId") && !(obj.get("ContentId") instanceof JsonNull)) {
                    // Ids are tried in order: ContentId, then Id, then ContentTypeId, then
                    // UserOutcomeId. So {Id: 5, UserOutcomeId: 9} gives input id 5 and leaves
                    // userInputId untouched.
                    object.setInputId(obj.get("ContentId").getAsLong());
                } else if (obj.has("Id") && !(obj.get("Id") instanceof JsonNull)) {
                    object.setInputId(obj.get("Id").getAsLong());
                } else if (obj.has("ContentTypeId") && !(obj.get("ContentTypeId") instanceof JsonNull)) {
                    object.setInputId(obj.get("ContentTypeId").getAsLong());
                } else if (obj.has("UserOutcomeId") && !(obj.get("UserOutcomeId") instanceof JsonNull)) {
                    // UserOutcomeId also fills userInputId, but only when it is the chosen id:
                    // {UserOutcomeId: 9} gives 9 for both.
                    object.setInputId(obj.get("UserOutcomeId").getAsLong());
                    object.setUserInputId(obj.get("UserOutcomeId").getAsLong());
                }

                // Runs after the id chain, so UserItemId overrides a userInputId taken from
                // UserOutcomeId.
                if (obj.has("UserItemId") && !(obj.get("UserItemId") instanceof JsonNull)) {
                    object.setUserInputId(obj.get("UserItemId").getAsLong());
                }

                // DateCreated is stored as the completion date, kept as the raw string.
                if (obj.has("DateCreated") && !(obj.get("DateCreated") instanceof JsonNull)) {
                    object.setDateCompleted(obj.get("DateCreated").getAsString());
                }

                // ContentType is preferred over Type when both are present.
                if (obj.has("ContentType") && !(obj.get("ContentType") instanceof JsonNull)) {
                    object.setInputType(obj.get("ContentType").getAsString());
                } else if (obj.has("Type") && !(obj.get("Type") instanceof JsonNull)) {
                    object.setInputType(obj.get("Type").getAsString());
                }

                // Read with getAsInt, unlike the long ids above.
                if (obj.has("RecommendationId") && !(obj.get("RecommendationId") instanceof JsonNull)) {
                    object.setUserSuggestionId(obj.get("RecommendationId").getAsInt());
                }

                // Completed wins over AlreadyCompleted, and a null Completed falls through to
                // AlreadyCompleted.
                if (obj.has("Completed") && !(obj.get("Completed") instanceof JsonNull)) {
                    object.setCompleted(obj.get("Completed").getAsBoolean());
                } else if (obj.has("AlreadyCompleted") && !(obj.get("AlreadyCompleted") instanceof JsonNull)) {
                    object.setCompleted(obj.get("AlreadyCompleted").getAsBoolean());
                }

                if (obj.has("Queued") && !(obj.get("Queued") instanceof JsonNull)) {
                    object.setQueued(obj.get("Queued").getAsBoolean());
                }

                // Only a primitive Provider is copied; an object-valued Provider leaves
                // providerName as the base parse set it.
                if (obj.has("Provider") && !(obj.get("Provider") instanceof JsonNull) && (obj.get("Provider") instanceof JsonPrimitive)) {
                    object.setProviderName(obj.get("Provider").getAsString());
                }


                //Deserialize Comments
                if (obj.has("Comments") && !(obj.get("Comments") instanceof JsonNull)) {

                    // An array becomes Comments[] directly, and a single object is wrapped in a
                    // one-element array, so callers get an array for either shape.
                    if ((obj.get("Comments") instanceof JsonArray)) {
                        Comments[] comments = Primitives.wrap(Comments[].class).cast(suggestionGson.fromJson(obj.get("Comments"), Comments[].class));
                        object.setComments(comments);
                    } else if ((obj.get("Comments") instanceof JsonObject)) {
                        Comments[] comments = new Comments[1];
                        comments[0] = Primitives.wrap(Comments.class).cast(suggestionGson.fromJson(obj.get("Comments"), Comments.class));
                        object.setComments(comments);
                    }
                }

                // Without an own url, take url and completion mode from the reference
                if (TextUtils.isEmpty(object.getUrl())) {
                    // Reached only when the base parse left url null or empty. Reference must be
                    // an object, and each of its two fields is copied only when present and not
                    // null.
                    if (obj.has("Reference") && !(obj.get("Reference") instanceof JsonNull) && (obj.get("Reference") instanceof JsonObject)) {
                        JsonObject reference = obj.get("Reference").getAsJsonObject();
                        if (reference.has("Url") && !(reference.get("Url") instanceof JsonNull)) {
                            object.setUrl(reference.get("Url").getAsString());
                        }
                        if (reference.has("ExternalCompletionOnly") && !(reference.get("ExternalCompletionOnly") instanceof JsonNull)) {
                            object.setExternalCompletionOnly(reference.get("ExternalCompletionOnly").getAsBoolean());
                        }
                    }
                }
            }

            // Runs outside the object check and after all overlays, copying the creator's profile
            // id whenever a creator was parsed.
            User creator = object.getCreator();
            if (creator != null) {
                object.setCreatorUserProfileId(creator.getUserProfileId());
            }

            return object;
        }
    }

    /**
     * Maps the nested Message.Text and Message.Image to title and image url, and the top-level
     * Level to level; no other key is read.
     */
    public static class RewardTypeAdapter implements JsonDeserializer {

        private RewardTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // A non-object element yields an empty Reward rather than null.
            Reward reward = new Reward();

            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();

                if (obj.has("Message")) {
                    // Message is read as an object here.
                    JsonObject msgObj = obj.getAsJsonObject("Message");

                    if (msgObj.has("Text")) {
                        reward.setTitle(msgObj.get("Text").getAsString());
                    }
                    if (msgObj.has("Image")) {
                        reward.setImageUrl(msgObj.get("Image").getAsString());
                    }
                }

                // Example: {Message: {Text: Well done, Image: u}, Level: 2} gives title Well done,
                // image url u and level 2.
                if (obj.has("Level")) {
                    reward.setLevel(obj.get("Level").getAsInt());
                }
            }

            return reward;
        }
    }

}
