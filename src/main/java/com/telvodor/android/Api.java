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

import response.ApiResponse;

import util.CloseableUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import http.Body;
import http.DELETE;
import http.GET;
import http.HTTP;
import http.Multipart;
import http.POST;
import http.PUT;
import http.Part;
import http.Path;
import http.Query;

import net.MultipartBody;
import net.ResponseBody;

import async.ApiCall;

/**
 * Declares the methods of the Retrofit API and the Gson instances used to parse its responses.
 * All API paths here are relative to the server base url.
 */
public class Api {

    /**
     * The main instance, used by createApiService to parse every API response. Its Input adapter
     * sends plain field parsing through suggestionGson, and its CollectionResponse adapter sends
     * each item's Content back through this instance.
     */
    public static final Gson gson;
    /**
     * This instance has no Input or CollectionResponse adapter. InputTypeAdapter can therefore
     * parse the plain fields through it without calling itself again.
     */
    public static final Gson suggestionGson;

    static {
        GsonBuilder builder = new GsonBuilder();

        builder.registerTypeAdapter(Reward.class, new RewardTypeAdapter());
        builder.registerTypeAdapter(Input.class, new InputTypeAdapter());
        builder.registerTypeAdapter(CollectionResponse.class, new CollectionResponseTypeAdapter());
        // Every String field read through gson also accepts a JSON array and keeps its first
        // element.
        builder.registerTypeAdapter(String.class, new ArrayAsFirstStringAdapter());
        builder.registerTypeAdapter(FubarTags.class, new TagsAdapter());
        builder.registerTypeAdapter(FubarType.class, new OpportunityTypeAdapter());

        gson = builder.create();

        // The String, tags and type adapters are repeated here. Fields parsed through
        // suggestionGson then read the same way as through gson.
        GsonBuilder suggestionBuilder = new GsonBuilder();
        suggestionBuilder.registerTypeAdapter(String.class, new ArrayAsFirstStringAdapter());
        suggestionBuilder.registerTypeAdapter(FubarTags.class, new TagsAdapter());
        suggestionBuilder.registerTypeAdapter(FubarType.class, new OpportunityTypeAdapter());
        suggestionBuilder.registerTypeAdapter(SuggestionDetail.class, new SuggestionDetailTypeAdapter());

        suggestionGson = suggestionBuilder.create();
    }

    /**
     * The org host is read on each call. A service is bound to the host current at its creation,
     * so an org change needs a new service.
     */
    public static ApiService createApiService() {
        return RetrofitFactory.instance.buildRetrofit(
                AuthSession.INSTANCE.getOrgHost(),
                gson,
                false
        ).create(ApiService.class);
    }


    public interface ApiService {
        @POST("api/mobile/user/identify")
        ApiCall<ResponseBody> identifyUser(
                @Body IdentifyRequest user_identity);

        @POST("api/mobile/comments")
        ApiCall<ResponseBody> postComment(@Body Takeaway takeaway);

        @PUT("api/mobile/comments/{commentid}")
        ApiCall<ResponseBody> updateComment(@Body Takeaway takeaway, @Path("commentid") long commentId);

        @POST("api/mobile/comments/{parentid}/replies")
        ApiCall<ResponseBody> replyToComment(@Body Takeaway takeaway, @Path("parentid") long parentId);

        @DELETE("api/mobile/comments/{commentid}")
        ApiCall<ResponseBody> deleteComment(@Path("commentid") long commentId);

        @POST("api/mobile/comments/{commentid}/like")
        ApiCall<ResponseBody> likeComment(@Path("commentid") long commentId);

        @DELETE("api/mobile/comments/{commentid}/like")
        ApiCall<ResponseBody> unlikeComment(@Path("commentid") long commentId);

        /**
         * Retrofit leaves a query parameter out when its value is null. A null referenceId or
         * localeId is simply not sent.
         */
        @GET("api/mobile/comments")
        ApiCall<Comments> getComments(
                @Query("ContentId") long contentId,
                @Query("ContentType") String type,
                @Query("ReferenceId") Integer referenceId,
                @Query("Take") int take,
                @Query("Skip") int skip,
                @Query("localeId") String localeId);

        @POST("api/mobile/comments/inappropriate")
        ApiCall<ResponseBody> flagComment(@Body Flag flag);

        @GET("api/mobile/users/{userId}/profile")
        ApiCall<ApiResponse<User>> getUserProfile(@Path("userId") String userId);

        //region Authentication
        @DELETE("api/mobile/session")
        ApiCall<ResponseBody> deleteSession();
        //endregion

        //region Learnerhome
        @GET("/api/mobile/learnerhome/opportunities")
        ApiCall<ItemsListResponse<Reference>> getLearnerHomeOpportunities();

        @GET("/api/mobile/opportunities/{opportunityId}")
        ApiCall<Opportunity> getOpportunity(@Path("opportunityId") long opportunityId);
        //endregion

        // region User
        @GET("/api/mobile/user/push/preferences")
        ApiCall<ArrayList<PushPreference>> getPushPreferences();

        @GET("api/mobile/user/initialdata")
        ApiCall<InitialDataResponse> getInitialData();

        @GET("api/mobile/v2/user/notifications")
        ApiCall<ApiResponse<NotificationsResponse>> getNotifications(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("localeId") String localeId);

        @POST("api/mobile/user/notifications/read")
        ApiCall<ResponseBody> markNotificationsRead();

        @GET("api/mobile/user/interests")
        ApiCall<ApiResponse<Interest[]>> getInterests();

        @POST("api/mobile/user/interests")
        ApiCall<ApiResponse<Interest>> addInterest(@Body RegisterTagRequest registerTagRequest);

        @DELETE("api/mobile/user/interests/{interestId}")
        ApiCall<ResponseBody> deleteInterest(@Path("interestId") long interestId);

        @GET("api/mobile/resources/{inputType}/{inputId}")
        ApiCall<ApiResponse<Input>> getInput(
                @Path("inputType") String type,
                @Path("inputId") long inputId);

        @GET("api/mobile/user/recommendations")
        ApiCall<ApiResponse<RecommendedResponse>> getRecommendations(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("localeId") String localeId);

        /**
         * The page size is fixed at 10 by the query string, so callers pass only skip.
         */
        @GET("api/mobile/user/today?count=10")
        ApiCall<ApiResponse<List<Input>>> getToday(@Query("skip") int skip, @Query("localeId") String localeId);

        @DELETE("api/mobile/user/today/{suggestionId}")
        ApiCall<ResponseBody> deleteTodayItem(@Path("suggestionId") String suggestionId);

        /**
         * Same fixed page size of 10 as getToday.
         */
        @GET("api/mobile/user/queue?count=10")
        ApiCall<ApiResponse<List<Input>>> getQueue(@Query("skip") int skip, @Query("localeId") String localeId);

        @POST("api/mobile/user/queue")
        ApiCall<Input> addToQueue(@Body Input input);

        @DELETE("api/mobile/user/queue/{queueItemId}")
        ApiCall<ResponseBody> removeFromQueue(@Path("queueItemId") long queueItemId);

        //region Pathways
        @GET("api/mobile/resources/pathways")
        ApiCall<ApiResponse<PathwaySearchResponse>> searchPathways(@Query("organizationId") int orgId, @Query("searchTerm") String terms, @Query("count") int count, @Query("skip") int skip);

        /**
         * The same endpoint as searchPathways, with organizationId left out of the query.
         */
        @GET("api/mobile/resources/pathways")
        ApiCall<ApiResponse<PathwaySearchResponse>> searchPathwaysByTerm(@Query("searchTerm") String terms, @Query("count") int count, @Query("skip") int skip);

        @GET("api/mobile/resources/pathway/{inputId}")
        ApiCall<ApiResponse<Pathway>> getPathwayByInput(@Path("inputId") long inputId);

        /**
         * The thumbnail travels as one multipart part. The response model differs from
         * uploadPathwayPicture.
         */
        @Multipart
        @POST("api/mobile/inputs/picture")
        ApiCall<ThumbnailUploadResponse> uploadInputPicture(@Part MultipartBody.Part thumbnailPart);

        @Multipart
        @POST("api/mobile/pathways/picture")
        ApiCall<ApiResponse<ImageUploadResponse>> uploadPathwayPicture(@Part MultipartBody.Part thumbnailPart);

        @POST("api/mobile/pathways")
        ApiCall<JsonObject> createPathway(@Body PathwayAddUpdate pathwayAddUpdate);

        @POST("api/mobile/pathways/{pathwayId}/items")
        ApiCall<ResponseBody> addPathwayItem(@Path("pathwayId") long pathwayId, @Body AddPathwayItemParameters item);

        @POST("api/mobile/pathways/{pathwayId}/itemsurl")
        ApiCall<ResponseBody> addPathwayUrl(@Path("pathwayId") long pathwayId, @Body AddPathwayUrlParameters url);

        @POST("api/mobile/pathways/{pathwayId}/nodes")
        ApiCall<ResponseBody> addPathwayNode(@Path("pathwayId") long pathwayId, @Body PathwayNodeParameter url);

        @HTTP(method = "DELETE", path = "api/mobile/pathways/{pathwayId}/nodes", hasBody = true)
        ApiCall<ResponseBody> deletePathwayNodes(@Path("pathwayId") long pathwayId, @Body PathwayNodeParameter url);

        @PUT("api/mobile/pathways/{pathwayId}/nodes")
        ApiCall<ResponseBody> updatePathwayNode(@Path("pathwayId") long pathwayId, @Body PathwayNodeParameter url);

        @DELETE("api/mobile/pathways/{pathwayId}")
        ApiCall<ResponseBody> deletePathway(@Path("pathwayId") long pathwayId);

        @POST("api/mobile/user/pathways")
        ApiCall<ResponseBody> enrollPathway(@Body PathwayEnrollment pathwayEnrollment);

        @DELETE("api/mobile/user/pathways/{pathwayId}")
        ApiCall<ResponseBody> removeUserPathway(@Path("pathwayId") long pathwayId);

        /**
         * userKey is a numeric key, unlike the String userId used by getUserProfile.
         */
        @GET("api/mobile/users/{userKey}/pathways")
        ApiCall<ApiResponse<UserPathwaysResponse>> getUserPathways(@Path("userKey") long userKey);
        ///endregion

        @GET("api/mobile/user/required")
        ApiCall<ApiResponse<RecommendedResponse>> getRequiredRecommendations(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("dateFilter") String dateFilter,
                @Query("localeId") String localeId);

        @POST("api/mobile/user/track")
        ApiCall<ResponseBody> trackEvent(@Body TrackRequest trackRequest);

        @GET("api/mobile/user/profile")
        ApiCall<ApiResponse<User>> getCurrentUserProfile();

        @POST("api/mobile/user/profile")
        ApiCall<ResponseBody> updateUserProfile(@Body UpdateUserProfileRequest request);

        @POST("api/mobile/user/collection")
        ApiCall<Input> addToCollection(@Body Input input);

        @DELETE("api/mobile/user/collection/{inputType}/{inputId}")
        ApiCall<ResponseBody> removeFromCollection(@Path("inputType") String type, @Path("inputId") long inputId);

        @Multipart
        @POST("api/mobile/user/profile/picture")
        ApiCall<ResponseBody> uploadProfilePicture(@Part MultipartBody.Part imageBody);

        @GET("api/mobile/users/{userKey}/collection")
        ApiCall<ApiResponse<CollectionResponse>> getUserCollection(@Path("userKey") long userKey, @Query("count") int count, @Query("skip") int skip);

        @POST("api/mobile/user/media")
        ApiCall<Input> uploadMedia(@Body Input content);

        @POST("api/mobile/user/push")
        ApiCall<ResponseBody> registerPush(@Body PushSubscriptionRequest registerPush);
        // endregion

        //region Skills
        @GET("api/mobile/user/skills")
        ApiCall<List<Skill>> getSkills();

        @GET("api/mobile/skills/search")
        ApiCall<ApiResponse<SkillsResponse>> searchSkills(@Query("term") String search);

        @GET("api/mobile/orgs/skills/ratinglevels")
        ApiCall<List<RatingLevel>> getRatingLevels(@Query("localeId") String localeId);

        /**
         * The id is a boxed Long used as a path value. Retrofit throws IllegalArgumentException
         * for a null path value.
         */
        @PUT("api/mobile/user/skills/{id}")
        ApiCall<ResponseBody> updateSkill(@Path("id") Long userSkillTagId, @Body Skill skill);

        @POST("api/mobile/user/skills/{id}/ratings")
        ApiCall<ResponseBody> addSkillRating(@Path("id") Long userSkillTagId, @Body Rating rating);

        /**
         * The same null rule applies to the boxed skill tag id in this path.
         */
        @DELETE("api/mobile/user/skills/{id}/ratings/{userTagRatingId}")
        ApiCall<ResponseBody> deleteSkillRating(@Path("id") Long userSkillTagId, @Path("userTagRatingId") int userSkillTagRatingId);

        @DELETE("api/mobile/user/skills/{tagId}")
        ApiCall<ResponseBody> deleteSkill(@Path("tagId") long tagId);
        //endregion

        //region Directory
        @GET("api/mobile/resources/directories")
        ApiCall<ApiResponse<DirectoriesSearchResponse>> getDirectories(
                @Query("organizationId") Integer organizationId);

        /**
         * orgId is a boxed path value and must not be null.
         */
        @GET("api/mobile/orgs/{orgId}/members")
        ApiCall<SelectableUserCollection> getOrgMembers(
                @Path("orgId") Integer orgId,
                @Query("nameFilter") String nameFilter,
                @Query("take") int take,
                @Query("skip") int skip);

        @GET("api/mobile/orgs/{orgId}/groups")
        ApiCall<List<GroupSelectable>> getOrgGroups(
                @Path("orgId") Integer orgId,
                @Query("term") String term,
                @Query("includeUsersPrivateGroups") boolean includeUsersPrivateGroups,
                @Query("includeAll") boolean includeAll);
        //endregion

        //region Search
        @GET("api/mobile/search/targets/titles")
        ApiCall<List<String>> searchTargetTitles(@Query("term") String term);

        @GET("api/mobile/search/targets/resources")
        ApiCall<ApiResponse<List<SelectableTitle>>> searchTargetResources(
                @Query("term") String term,
                @Query("resourceSection") String typeCode);

        /**
         * organizationId may be null, and is then omitted from the query.
         */
        @GET("api/mobile/search/targets")
        ApiCall<ApiResponse<TargetSearchResponse>> searchTargets(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("organizationId") Integer organizationId,
                @Query("terms") String term);

        @GET("api/mobile/search/resources/{type}")
        ApiCall<ApiResponse<InputSearchResponse[]>> searchResources(
                @Path("type") String type,
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("externalResources") boolean externalResources,
                @Query("terms") String terms);

        @GET("api/mobile/search/resources")
        ApiCall<ApiResponse<InputSearchResponse[]>> searchResourcesByTypes(
                @Query("types") String typeNames,
                @Query("count") int count,
                @Query("externalResources") boolean externalResources,
                @Query("terms") String term);

        @GET("api/mobile/search/users")
        ApiCall<ApiResponse<UserListResponse>> searchUsers(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("organizationId") Integer organizationId,
                @Query("terms") String term);

        @GET("api/mobile/search/opportunities")
        ApiCall<ApiResponse<ItemsListResponse<Opportunity>>> searchOpportunities(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("organizationId") Integer organizationId,
                @Query("term") String term);

        @GET("api/mobile/recommendees/{term}")
        ApiCall<RecommendeeResponse> getRecommendees(@Path("term") String term);

        @GET("api/mobile/resources/groups")
        ApiCall<ApiResponse<GroupSearchResponse>> searchGroups(
                @Query("count") int count,
                @Query("skip") int skip,
                @Query("organizationId") Integer organizationId,
                @Query("term") String term);

        @GET("api/mobile/groups/{groupId}/feed")
        ApiCall<ApiResponse<GroupFeedResponse>> getGroupFeed(@Path("groupId") long groupId,
                                                             @Query("count") int take,
                                                             @Query("sinceDateUtc") String dateUtc,
                                                             @Query("localeId") String localeId);

        @GET("api/mobile/groups/{groupId}/members")
        ApiCall<ItemsListResponse<User>> getGroupMembers(@Path("groupId") long groupId, @Query("count") int count);

        @GET("api/mobile/groups/{groupId}")
        ApiCall<Group> getGroup(@Path("groupId") long groupId);

        @POST("api/mobile/groups/{groupId}/members")
        ApiCall<ResponseBody> joinGroup(@Path("groupId") long groupId, @Body GroupJoinRequest request);

        @DELETE("api/mobile/groups/{groupId}/members")
        ApiCall<ResponseBody> leaveGroup(@Path("groupId") long groupId);

        @POST("api/mobile/groups/{groupId}/membership")
        ApiCall<ResponseBody> setGroupMembership(@Path("groupId") long groupId, @Body GroupJoinRequest request);

        @GET("api/mobile/v2/user/groups")
        ApiCall<ApiResponse<GroupsResponse>> getUserGroups(
                @Query("skip") int skip,
                @Query("take") int take,
                @Query("memberTake") int memberTake);
        //endregion

        // region Social
        @POST("api/mobile/user/following")
        ApiCall<ResponseBody> followUser(@Body FollowUserRequest followRequest);

        @DELETE("api/mobile/user/following/{userId}")
        ApiCall<ResponseBody> unfollowUser(@Path("userId") String user_id);

        @GET("api/mobile/v2/users/{userKey}/following")
        ApiCall<ApiResponse<UserListResponse>> getFollowing(
                @Path("userKey") long userKey,
                @Query("count") int take,
                @Query("skip") int skip);

        @GET("api/mobile/v2/users/{userKey}/followers")
        ApiCall<ApiResponse<UserListResponse>> getFollowers(
                @Path("userKey") long userKey,
                @Query("count") int take,
                @Query("skip") int skip);

        @POST("api/mobile/recommendations")
        ApiCall<ResponseBody> postRecommendation(@Body RecommendRequest request);

        @DELETE("api/mobile/user/recommendations/{suggestionId}")
        ApiCall<ResponseBody> deleteRecommendation(@Path("suggestionId") String suggestionId);

        @GET("api/mobile/user/recommendations/users")
        ApiCall<ApiResponse<PeopleRecommendationResponse>> getPeopleRecommendations(
                @Query("limit") int take,
                @Query("organizationId") Integer organizationId);
        //endregion

        @POST("api/mobile/targets/{targetId}/media")
        ApiCall<ResponseBody> addTargetMedia(
                @Path("targetId") long targetId,
                @Body Input media);

        @DELETE("api/mobile/targets/{targetId}/resources/{referenceType}/{referenceId}")
        ApiCall<ResponseBody> deleteTargetResource(
                @Path("targetId") long targetId,
                @Path("referenceType") String referenceType,
                @Path("referenceId") long referenceId);

        @POST("api/mobile/targets/{targetId}/resources")
        ApiCall<ResponseBody> addTargetResources(
                @Path("targetId") long targetId,
                @Body TargetReferencesContainer referencesContainer);

        @GET("api/mobile/targets/{targetId}/resources")
        ApiCall<List<Reference>> getTargetResources(
                @Path("targetId") long targetId,
                @Query("sectionNodes") String sectionList,
                @Query("take") int zeroForAll);

        @GET("api/mobile/targets/authored")
        ApiCall<ApiResponse<List<Target>>> getAuthoredTargets();

        @POST("api/mobile/targets")
        ApiCall<ResponseBody> createTarget(@Body Target target);

        @PUT("api/mobile/targets/{targetId}")
        ApiCall<ResponseBody> updateTarget(@Path("targetId") long targetId, @Body TargetAddUpdate target);

        @DELETE("api/mobile/targets/{targetId}")
        ApiCall<ResponseBody> deleteTarget(@Path("targetId") long targetId);

        @POST("api/mobile/user/targets")
        ApiCall<JsonObject> addUserTarget(@Body TargetAddUpdate target);

        @DELETE("api/mobile/user/targets/{targetId}")
        ApiCall<ResponseBody> deleteUserTarget(@Path("targetId") long targetId);

        @GET("api/mobile/users/{userKey}/targets")
        ApiCall<ApiResponse<TargetSearchResponse>> getUserTargets(
                @Path("userKey") long userKey,
                @Query("count") int take);

        @GET("api/mobile/targets/{targetId}")
        ApiCall<ApiResponse<TargetResponse>> getTarget(@Path("targetId") long targetId);

        @GET("api/mobile/media/metadata")
        ApiCall<UrlMetadata> getUrlMetadata(
                @Query("isQuickData") Boolean isQuickData,
                @Query("expectedType") String expectedTypeCode,
                @Query("url") String query);

        @POST("/api/mobile/groups/share")
        ApiCall<ResponseBody> shareGroupPost(@Body GroupPostRequest groupPostRequest);

        @POST("/api/mobile/files/mediaUploadUrl")
        ApiCall<VideoUploadResponse> requestVideoUpload(@Body VideoUploadRequest request);

        @POST("/api/mobile/files/mediaUrl")
        ApiCall<VideoUploadCompletedResponse> completeVideoUpload(@Body VideoUploadCompletedRequest request);

        @POST("api/mobile/report/content/problem")
        ApiCall<ResponseBody> reportProblem(@Body ReportProblemRequest request);

        @GET("api/mobile/user/highlevelcounts")
        ApiCall<ApiResponse<HighLevelCountsResponse>> getHighLevelCounts();

        @POST("api/mobile/user/screen")
        ApiCall<ResponseBody> sendScreen(@Body ScreenRequest request);

        @PUT("/api/mobile/user/push/preference")
        ApiCall<ResponseBody> updatePushPreference(@Body PushPreference request);

        @POST("api/mobile/account/contentaccesstoken")
        ApiCall<ApiResponse<ContentAccessToken>> getContentAccessToken();
    }

    public static class OpportunityTypeAdapter implements JsonDeserializer {

        /**
         * Private constructors mean instances are created only inside Api, by the static block.
         */
        private OpportunityTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            if (element.isJsonPrimitive()) {
                String opportunityTypeName = element.getAsJsonPrimitive().getAsString();

                return new FubarType(opportunityTypeName);
            } else if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();

                // An empty array gives a type with an empty name rather than null.
                if (array.size() == 0) {
                    return new FubarType("");
                } else {
                    // Only the first entry is kept. ["a","b"] gives type "a".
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

    public static class TagsAdapter implements JsonDeserializer {

        private TagsAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // Tags may also arrive as a single comma separated string
            if (element.isJsonPrimitive()) {
                String tagsString = element.getAsJsonPrimitive().getAsString();

                FubarTags fubarTags = new FubarTags();

                // "a, b" gives tags "a" and "b" after trimming. "a,b," gives two tags, since split
                // drops trailing empty parts. "" gives one tag with an empty name.
                for (String tagName : tagsString.split(",")) {
                    Tag tag = new Tag();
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

    public static class ArrayAsFirstStringAdapter implements JsonDeserializer {


        private ArrayAsFirstStringAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();

                if (array.size() == 0) {
                    // An empty array becomes an empty string, not null.
                    return "";
                } else {
                    // ["a","b"] gives "a". The first element must be a primitive; an object or
                    // array there makes getAsJsonPrimitive throw IllegalStateException.
                    return array.get(0).getAsJsonPrimitive().getAsString();
                }
            } else {
                // A JSON object for a String field throws here. A JSON null never reaches this
                // method, because Gson returns null for it before calling a registered
                // deserializer.
                return element.getAsJsonPrimitive().getAsString();
            }
        }
    }


    public static class SuggestionDetailTypeAdapter implements JsonDeserializer {


        private SuggestionDetailTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // Base fields come from TelvodorApplication.gson. Then the name is overlaid from
            // whichever title key is present.
            SuggestionDetail detail = CloseableUtils.wrap(SuggestionDetail.class).cast(TelvodorApplication.gson.fromJson(element, SuggestionDetail.class));

            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();

                if (obj.has("Title") && !(obj.get("Title") instanceof JsonNull)) {
                    detail.setName(obj.get("Title").getAsString());
                }
                // Checked after Title, so PathwayName wins when both are present.
                if (obj.has("PathwayName") && !(obj.get("PathwayName") instanceof JsonNull)) {
                    detail.setName(obj.get("PathwayName").getAsString());
                }
            }

            return detail;
        }
    }

    public static class CollectionResponseTypeAdapter implements JsonDeserializer {

        private CollectionResponseTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // A non-object element yields an empty response, never null.
            CollectionResponse collectionResponse = new CollectionResponse();

            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();

                // When Items is missing or not an array, setInputs is never called, and the inputs
                // stay as the new CollectionResponse holds them.
                if (obj.has("Items") && (obj.get("Items") instanceof JsonArray)) {
                    JsonArray inputs = obj.get("Items").getAsJsonArray();

                    ArrayList<Input> inputsResult = new ArrayList<>(inputs.size());

                    for (JsonElement input : inputs) {
                        // Items that are not objects, or lack an object Content, are skipped. Five
                        // Items with one missing Content give four inputs.
                        if (input.isJsonObject()) {
                            if (input.getAsJsonObject().has("Content") && (input.getAsJsonObject().get("Content") instanceof JsonObject)) {
                                // Content is parsed through gson, so it passes through
                                // InputTypeAdapter. ItemId then replaces whatever input id that
                                // adapter chose.
                                Input object = CloseableUtils.wrap(Input.class).cast(gson.fromJson(input.getAsJsonObject().get("Content").getAsJsonObject(), Input.class));

                                if (input.getAsJsonObject().has("ItemId") && !(input.getAsJsonObject().get("ItemId") instanceof JsonNull)) {
                                    object.setInputId(input.getAsJsonObject().get("ItemId").getAsLong());
                                }

                                if (input.getAsJsonObject().has("UserItemId") && !(input.getAsJsonObject().get("UserItemId") instanceof JsonNull)) {
                                    object.setUserInputId(input.getAsJsonObject().get("UserItemId").getAsLong());
                                }

                                inputsResult.add(object);
                            }
                        }
                    }

                    collectionResponse.setInputs(inputsResult);
                }
                // HasMoreItems is read only when it is a primitive. Otherwise the default of the
                // new response stands.
                if (obj.has("HasMoreItems") && !(obj.get("HasMoreItems") instanceof JsonNull) && (obj.get("HasMoreItems") instanceof JsonPrimitive)) {
                    collectionResponse.setHasMoreItems(obj.get("HasMoreItems").getAsBoolean());
                }

            }

            return collectionResponse;
        }
    }

    public static class InputTypeAdapter implements JsonDeserializer {

        private InputTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // The plain fields are parsed through suggestionGson. Using gson here would hand the
            // element back to this adapter and recurse without end. The checks below then
            // overwrite what that plain pass set.
            Input object = CloseableUtils.wrap(Input.class).cast(suggestionGson.fromJson(element, Input.class));

            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();

                // The first present id field is used as the input id
                if (obj.has("ContentId") && !(obj.get("ContentId") instanceof JsonNull)) {
                    object.setInputId(obj.get("ContentId").getAsLong());
                } else if (obj.has("Id") && !(obj.get("Id") instanceof JsonNull)) {
                    object.setInputId(obj.get("Id").getAsLong());
                } else if (obj.has("ContentTypeId") && !(obj.get("ContentTypeId") instanceof JsonNull)) {
                    object.setInputId(obj.get("ContentTypeId").getAsLong());
                } else if (obj.has("UserOutcomeId") && !(obj.get("UserOutcomeId") instanceof JsonNull)) {
                    // Only an outcome id fills both ids. A UserItemId further down still replaces
                    // the user input id set here.
                    object.setInputId(obj.get("UserOutcomeId").getAsLong());
                    object.setUserInputId(obj.get("UserOutcomeId").getAsLong());
                }

                // Checked after the id chain, so UserItemId wins over UserOutcomeId for the user
                // input id.
                if (obj.has("UserItemId") && !(obj.get("UserItemId") instanceof JsonNull)) {
                    object.setUserInputId(obj.get("UserItemId").getAsLong());
                }

                // The creation date is stored as the completion date.
                if (obj.has("DateCreated") && !(obj.get("DateCreated") instanceof JsonNull)) {
                    object.setDateCompleted(obj.get("DateCreated").getAsString());
                }

                // ContentType wins over Type when both are present.
                if (obj.has("ContentType") && !(obj.get("ContentType") instanceof JsonNull)) {
                    object.setInputType(obj.get("ContentType").getAsString());
                } else if (obj.has("Type") && !(obj.get("Type") instanceof JsonNull)) {
                    object.setInputType(obj.get("Type").getAsString());
                }

                if (obj.has("RecommendationId") && !(obj.get("RecommendationId") instanceof JsonNull)) {
                    object.setUserSuggestionId(obj.get("RecommendationId").getAsInt());
                }

                // Completed wins over AlreadyCompleted when both are present.
                if (obj.has("Completed") && !(obj.get("Completed") instanceof JsonNull)) {
                    object.setCompleted(obj.get("Completed").getAsBoolean());
                } else if (obj.has("AlreadyCompleted") && !(obj.get("AlreadyCompleted") instanceof JsonNull)) {
                    object.setCompleted(obj.get("AlreadyCompleted").getAsBoolean());
                }

                if (obj.has("Queued") && !(obj.get("Queued") instanceof JsonNull)) {
                    object.setQueued(obj.get("Queued").getAsBoolean());
                }

                // Only a primitive Provider is taken as the provider name. An object in that key
                // is left to the plain parse.
                if (obj.has("Provider") && !(obj.get("Provider") instanceof JsonNull) && (obj.get("Provider") instanceof JsonPrimitive)) {
                    object.setProviderName(obj.get("Provider").getAsString());
                }


                //Deserialize Comments
                if (obj.has("Comments") && !(obj.get("Comments") instanceof JsonNull)) {

                    // Comments may come as an array or as a single object. Both end up as an
                    // array, the single object as one element.
                    if ((obj.get("Comments") instanceof JsonArray)) {
                        Comments[] comments = CloseableUtils.wrap(Comments[].class).cast(suggestionGson.fromJson(obj.get("Comments"), Comments[].class));
                        object.setComments(comments);
                    } else if ((obj.get("Comments") instanceof JsonObject)) {
                        Comments[] comments = new Comments[1];
                        comments[0] = CloseableUtils.wrap(Comments.class).cast(suggestionGson.fromJson(obj.get("Comments"), Comments.class));
                        object.setComments(comments);
                    }
                }

                // Without an own url, take url and completion mode from the reference
                if (TextUtils.isEmpty(object.getUrl())) {
                    // Reference fields fill in only when the plain parse left the url null or
                    // empty. ExternalCompletionOnly is likewise taken from the reference only in
                    // that case.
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

            // This runs for every element, including non-objects, using the creator from the plain
            // parse.
            User creator = object.getCreator();
            if (creator != null) {
                object.setCreatorUserProfileId(creator.getUserProfileId());
            }

            return object;
        }
    }

    public static class RewardTypeAdapter implements JsonDeserializer {

        private RewardTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            // A Reward is always returned. Keys that are missing leave its fields as the new
            // object holds them.
            Reward reward = new Reward();

            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();

                // Message, when present, is read as an object holding Text and Image.
                if (obj.has("Message")) {
                    JsonObject msgObj = obj.getAsJsonObject("Message");

                    if (msgObj.has("Text")) {
                        reward.setTitle(msgObj.get("Text").getAsString());
                    }
                    if (msgObj.has("Image")) {
                        reward.setImageUrl(msgObj.get("Image").getAsString());
                    }
                }

                // Level is read as an int when the key is present.
                if (obj.has("Level")) {
                    reward.setLevel(obj.get("Level").getAsInt());
                }
            }

            return reward;
        }
    }

}
