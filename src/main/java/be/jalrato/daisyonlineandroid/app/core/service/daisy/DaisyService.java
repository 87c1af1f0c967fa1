/*
 * Declares the calls to the Daisy server for Retrofit to implement. Almost every method POSTs an
 * XML request body to a URL given per call through @Url, names the operation in a SOAPAction
 * header and passes the caller's auth string as the Cookie header. Each returns a Single, so
 * nothing is sent until it is subscribed, and a non-2xx reply or a body that fails to convert
 * arrives as an error. The two logOn variants return Result instead, which turns both outcomes
 * into a value the caller inspects; their javadoc says the response carries the Daisy
 * authentication header.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.AdvancedSearchRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.AnnouncementsMarkAsReadRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.BookListsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.BrowseListRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentActionsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentListRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentMetadataRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ContentResourcesRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.DynamicReturnContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.EditionsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.GetBookListContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.GetBookmarksRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.IssueContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.LoginRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.LogoutRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ReadingSystemAttributesRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ReturnContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SearchContentRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SearchPredictionRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ServiceAnnouncementsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.ServiceAttributesRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SetBookmarksRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SubmitActionRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SubmitFeedbackRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.request.SubscriptionsRequest;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.AdvancedSearchResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.AnnouncementsMarkAsReadResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentMetadataResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ContentResourcesResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetBookListContentResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetBookListResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetBookmarksResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetSearchSuggestionsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.IssueContentResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.LoginResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.LogoutResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ReadingSystemAttributesResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ReturnContentResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.SearchContentResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ServiceAnnouncementsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ServiceAttributesResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.SetBookmarksResponse;

import io.reactivex.Single;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Annotation based interface to specify all retroted REST api connections with the Daisy server.
 */
public interface DaisyService {

    /**
     * Log off a user.
     * @param action Logout url to log off a user.
     * @param openIDConnectAccessToken User's authentication header.
     * @param request Logout request.
     * @return Logout response.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /logOff"})
    Single<LogoutResponse> logOff(@Url String action, @Header("Cookie") String openIDConnectAccessToken, @Body LogoutRequest request);

    /**
     * Log on using OpenID connect.
     * @param loginUrl Login url to login.
     * @param openIDConnectAuthorizationHeader The header from OpenID connect flow.
     * @return The header response containing the Daisy authentication header
     */
    @GET
    Single<Result<Void>> logOn(@Url String loginUrl, @Header("Authorization") String openIDConnectAuthorizationHeader);

    /**
     * Log on using a login request.
     * @param loginUrl Login url to login.
     * @param request Basic authentication request.
     * @return The login result response
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /logOn"})
    Single<Result<LoginResponse>> logOn(@Url String loginUrl, @Body LoginRequest request);


    /**
     * Sends the ContentListRequest to the full URL passed as action, overriding any base URL;
     * authHeader goes out unchanged as the Cookie header value.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getContentList"})
    Single<ContentListResponse> getContentList(@Url String action, @Header("Cookie") String authHeader, @Body ContentListRequest request);

    /**
     * Fetches bookmarks with the /getBookmarks SOAPAction; the Retrofit converter decodes the
     * reply into GetBookmarksResponse.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getBookmarks"})
    Single<GetBookmarksResponse> getBookmarks(@Url String action, @Header("Cookie") String authHeader, @Body GetBookmarksRequest request);

    /**
     * Requests content metadata under /getContentMetadata, with the same URL and Cookie handling
     * as getContentList.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getContentMetadata"})
    Single<ContentMetadataResponse> getContentMetadata(@Url String action, @Header("Cookie") String authHeader, @Body ContentMetadataRequest request);

    /**
     * Posts a ReturnContentRequest under /returnContent; dynamicReturnContent instead uses
     * /getQuestions and a GetQuestionsResponse.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /returnContent"})
    Single<ReturnContentResponse> returnContent(@Url String action, @Header("Cookie") String authHeader, @Body ReturnContentRequest request);

    /**
     * Fetches announcements under /getServiceAnnouncements; marking them read is the separate
     * markAnnouncementsAsRead call with its own request type.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getServiceAnnouncements"})
    Single<ServiceAnnouncementsResponse> getServiceAnnouncements(@Url String action, @Header("Cookie") String authHeader, @Body ServiceAnnouncementsRequest request);

    /**
     * Retrieves service attributes with the /getServiceAttributes SOAPAction and decodes them into
     * ServiceAttributesResponse.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getServiceAttributes"})
    Single<ServiceAttributesResponse> getServiceAttributes(@Url String action, @Header("Cookie") String authHeader, @Body ServiceAttributesRequest request);

    /**
     * Posts an AnnouncementsMarkAsReadRequest under /markAnnouncementsAsRead; its response type is
     * distinct from the announcements listing.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /markAnnouncementsAsRead"})
    Single<AnnouncementsMarkAsReadResponse> markAnnouncementsAsRead(@Url String action, @Header("Cookie") String authHeader, @Body AnnouncementsMarkAsReadRequest request);

    /**
     * Requests content resources with /getContentResources; as with every call here, a non-2xx
     * reply makes the Single fail rather than emit.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getContentResources"})
    Single<ContentResourcesResponse> getContentResources(@Url String action, @Header("Cookie") String authHeader, @Body ContentResourcesRequest request);

    /**
     * Named getActions, but sends the /getQuestions SOAPAction, carries a ContentActionsRequest
     * and decodes a GetQuestionsResponse.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getQuestions"})
    Single<GetQuestionsResponse> getActions(@Url String action, @Header("Cookie") String authHeader, @Body ContentActionsRequest request);

    /**
     * Submits a SubmitFeedbackRequest under the /getQuestions SOAPAction; only the body type tells
     * it apart from submitAction and getActions.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getQuestions"})
    Single<GetQuestionsResponse> submitFeedback(@Url String action, @Header("Cookie") String authHeader, @Body SubmitFeedbackRequest request);

    /**
     * Shares its header and response type with submitFeedback; the SubmitActionRequest body is the
     * only difference in what is sent.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getQuestions"})
    Single<GetQuestionsResponse> submitAction(@Url String action, @Header("Cookie") String authHeader, @Body SubmitActionRequest request);

    /**
     * Stores bookmarks via /setBookmarks; the reply is a SetBookmarksResponse, separate from the
     * GetBookmarksResponse of getBookmarks.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /setBookmarks"})
    Single<SetBookmarksResponse> setBookmarks(@Url String action, @Header("Cookie") String authHeader, @Body SetBookmarksRequest request);

    /**
     * Sends a ReadingSystemAttributesRequest under /setReadingSystemAttributes; the signature only
     * wraps across two lines, and its parameters match the other calls.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /setReadingSystemAttributes"})
    Single<ReadingSystemAttributesResponse> setReadingSystemAttributes(@Url String action, @Header("Cookie") String authHeader,
                                                                       @Body ReadingSystemAttributesRequest request);

    /**
     * Declares only the Content-Type header, with no SOAPAction, and decodes the reply as
     * AdvancedSearchResponse.
     */
    @POST
    @Headers("Content-Type: text/xml;charset=UTF-8")
    Single<AdvancedSearchResponse> getAdvancedSearchOptions(@Url String action, @Header("Cookie") String authHeader, @Body AdvancedSearchRequest request);

    /**
     * Unlike returnContent, sends the /getQuestions SOAPAction and expects a GetQuestionsResponse
     * for a DynamicReturnContentRequest.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getQuestions"})
    Single<GetQuestionsResponse> dynamicReturnContent(@Url String action, @Header("Cookie") String authHeader, @Body DynamicReturnContentRequest request);

    /**
     * Issues content with /issueContent, using the same URL override and Cookie handling as the
     * other POST calls.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /issueContent"})
    Single<IssueContentResponse> issueContent(@Url String action, @Header("Cookie") String authHeader, @Body IssueContentRequest request);

    /**
     * Sends /getQuestions as the SOAPAction yet decodes a SearchContentResponse, rather than the
     * GetQuestionsResponse used by most /getQuestions calls.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getQuestions"})
    Single<SearchContentResponse> searchContent(@Url String action, @Header("Cookie") String authHeader, @Body SearchContentRequest request);

    /**
     * Also sent under /getQuestions; it decodes a GetSearchSuggestionsResponse from a
     * SearchPredictionRequest body.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getQuestions"})
    Single<GetSearchSuggestionsResponse> getSearchPredictions(@Url String action, @Header("Cookie") String authHeader, @Body SearchPredictionRequest request);

    /**
     * Has no SOAPAction header, only Content-Type, and returns the same GetBookListResponse type
     * as getBrowseList.
     */
    @POST
    @Headers("Content-Type: text/xml;charset=UTF-8")
    Single<GetBookListResponse> getBookLists(@Url String action, @Header("Cookie") String authHeader, @Body BookListsRequest request);

    /**
     * Returns GetBookListResponse like getBookLists but, unlike it, sends the /getQuestions
     * SOAPAction with a BrowseListRequest.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getQuestions"})
    Single<GetBookListResponse> getBrowseList(@Url String action, @Header("Cookie") String authHeader, @Body BrowseListRequest request);

    /**
     * Sends only the Content-Type header, with no SOAPAction, and decodes a
     * GetBookListContentResponse.
     */
    @POST
    @Headers("Content-Type: text/xml;charset=UTF-8")
    Single<GetBookListContentResponse> getBookListContent(@Url String action, @Header("Cookie") String authHeader, @Body GetBookListContentRequest request);

    /**
     * Posts an EditionsRequest under /getQuestions and decodes a GetQuestionsResponse, the same
     * pairing getSubscriptions uses.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getQuestions"})
    Single<GetQuestionsResponse> getEditions(@Url String action, @Header("Cookie") String authHeader, @Body EditionsRequest request);

    /**
     * Sends a SubscriptionsRequest under /getQuestions and expects a GetQuestionsResponse reply;
     * if authHeader is null, Retrofit omits the Cookie header rather than failing.
     */
    @POST
    @Headers({"Content-Type: text/xml;charset=UTF-8", "SOAPAction: /getQuestions"})
    Single<GetQuestionsResponse> getSubscriptions(@Url String action, @Header("Cookie") String authHeader, @Body SubscriptionsRequest request);

}
