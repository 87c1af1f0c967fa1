/*
 * Provides one shared entry point for the network calls the app makes to a DAISY Online server and
 * its OpenID Connect provider, returning RxJava Maybe, Single or Completable values. Two Retrofit
 * services built in init share one OkHttp client: an XML one for the DAISY calls and a JSON one
 * for token and key-set requests. Logins turn a server reply into a cookie string in getCookie,
 * then resolveAttributes exchanges service and reading-system attributes before the cookie is
 * emitted. Session requests read the URL and cookie from the passed Session, wrap the call in the
 * app's retry helper with recovery objects, and post a forced logout on LoginFailedException. Most
 * of them run on a shared thread pool and deliver results on the Android main thread.
 */
package be.jalrato.daisyonlineandroid.app.core.service;

import android.util.Log;
import android.util.Pair;

import be.jalrato.daisyonlineandroid.app.App;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.controller.MainController;
import be.jalrato.daisyonlineandroid.app.core.enums.ContentType;
import be.jalrato.daisyonlineandroid.app.core.enums.SearchType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.session.OpenIDConnectSession;
import be.jalrato.daisyonlineandroid.app.core.model.session.base.Session;
import be.jalrato.daisyonlineandroid.app.core.model.token.IDToken;
import be.jalrato.daisyonlineandroid.app.core.model.token.Tokens;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.AuthUtil;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.AuthenticationService;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.ForbiddenException;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.InvalidAccessTokenException;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.InvalidIDTokenException;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.exception.ServiceUnavailableException;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.model.JWK;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.model.JWKS;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.recovery.InvalidAccessTokenRecovery;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.DaisyService;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.exception.SoapFaultException;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.BookmarkSet;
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
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ReturnContentResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.ServiceAnnouncementsResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.SetBookmarksResponse;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.recovery.NoActiveSessionRecovery;
import be.jalrato.daisyonlineandroid.app.core.service.daisy.recovery.NoResourcesRecovery;
import be.jalrato.daisyonlineandroid.framework.core.general.Callback;
import be.jalrato.daisyonlineandroid.framework.core.util.CommonUtil;

import com.annimon.stream.Stream;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class ServiceManager {

	/**
	 * Raised by getCookie when a login reply is parsed as a LoginResponse whose signedIn is false.
	 * The session request chains react to it by posting MainController.ForceLogout before passing
	 * it on.
	 */
	public static final class LoginFailedException extends Exception {}

	/**
	 * Log tag, the class's simple name, used by the OAuth login and ID token validation debug
	 * lines.
	 */
	private static String TAG = ServiceManager.class.getSimpleName();

	/**
	 * Created during class initialisation, so init runs once before any caller can use the
	 * instance. The User-Agent lookup in init's interceptor is deferred to each request rather
	 * than done here.
	 */
	private static ServiceManager ourInstance = new ServiceManager();
	public static ServiceManager getInstance() {
		return ourInstance;
	}

	/**
	 * XML SOAP service for DAISY calls; like the two fields below, it is assigned only in init.
	 */
	private DaisyService daisyService;
	/**
	 * JSON service for token and key-set requests to the OpenID Connect provider.
	 */
	private AuthenticationService authenticationService;
	/**
	 * Thread-pool scheduler that most public methods subscribe on, shared by every request this
	 * instance makes.
	 */
	private Scheduler scheduler;

	private ServiceManager() {
		init();
	}


	/* Basic Login Requests */

	public Maybe<String> requestBasicLogin(Server server, String username, String password) {
		// Runs the cookie login off the main thread and delivers the cookie, or an empty result,
		// on the main thread.
		return requestCookie(server.getUrl(), username, password)
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Chain without a scheduler: logs on, turns the reply into a cookie via getCookie, and emits
	 * it only after resolveAttributes succeeds. A rejected sign-in surfaces as
	 * LoginFailedException from getCookie.
	 */
	public Maybe<String> requestCookie(String url, String username, String password) {
		return daisyService.logOn(url, new LoginRequest(username, password))
				.map(this::getCookie)
				.filter(CommonUtil::notNull)
				.flatMap(cookie -> resolveAttributes(url, cookie));
	}


	/* OAuth Login Requests */

	private Maybe<String> resolveAttributes(String url, String cookie) {
        // Two sequential calls with the same cookie. The service attributes reply is used only for
        // its bookmark interval, and then reading-system attributes are sent. The cookie is
        // emitted only if that second reply has ok set; otherwise the Maybe completes empty.
        return daisyService.getServiceAttributes(url, cookie, new ServiceAttributesRequest())
                .map(res -> {
                    // An interval of 0, or a missing configuration block, posts nothing. Any other
                    // value, e.g. 30, is broadcast as App.PeriodBookmark(30) on the RxBus.
                    if (res.body.configuration != null && res.body.configuration.setBookmarksInterval != 0) {
                        int period = res.body.configuration.setBookmarksInterval;
                        RxBus.getInstance().post(new App.PeriodBookmark(period));
                    }
                    // The reply passes through unchanged. ignoreElement keeps only completion, so
                    // andThen subscribes to the cold Retrofit reading-system call only after the
                    // attributes call has finished.
                    return res;
				})
                .ignoreElement()
                .andThen(daisyService.setReadingSystemAttributes(url, cookie, new ReadingSystemAttributesRequest()))
		        .filter(res -> res.ok)
		        .map(res -> cookie);
	}

	/**
	 * OpenID Connect code login. The token request and the provider's key set are fetched and
	 * zipped, so validate runs only once both arrive. The callback receives the validated tokens
	 * before the DAISY logon, so they are handed over even if the later cookie steps fail. The
	 * tokens' bearer is then sent to the OAuth login URL, and the resulting cookie goes through
	 * resolveAttributes.
	 */
	public Maybe<String> requestOpenIDConnectLogin(Server server, String code, Callback<Tokens> tokenizedCallback) {
		Server.Auth auth = server.getAuth();
		return authenticationService.requestTokens(auth.getTokenUrl(), AuthUtil.tokensRequestParams(code, auth))
				.zipWith(authenticationService.requestJWKS(auth.getKeysUrl()), (tokens, keys) -> validate(tokens, keys, auth))
				.doOnSuccess(tokenizedCallback::invoke)
				.flatMap(tokens -> requestOAuthLogin(server.getUrl(), tokens.getBearer()))
				.filter(CommonUtil::notNull)
				.flatMap(cookie -> resolveAttributes(server.getUrl(), cookie))
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Second code exchange against the server's extra auth settings. Only the access token is
	 * kept; unlike the main login, no key set is fetched, no ID token is validated and no cookie
	 * is requested.
	 */
	public Single<String> requestExtraOpenIDConnectLogin(Server server, String code) {
		Server.Auth extraAuth = server.getExtraAuth();
		return authenticationService.requestTokens(extraAuth.getExtraTokenUrl(), AuthUtil.tokensRequestParams(code, extraAuth))
				.map(Tokens::getAccessToken)
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Re-login for an existing OpenID Connect session using its stored bearer. The OAuth logon is
	 * built inside a supplier given to the app's retry helper with InvalidAccessTokenRecovery, so
	 * URL and bearer are read from the session each time the supplier runs. No scheduler is
	 * applied, so callers choose the threads.
	 */
	public Maybe<String> requestCookie(OpenIDConnectSession session) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> requestOAuthLogin(session.getServerUrl(), session.getBearer()))
				.with(new InvalidAccessTokenRecovery(session))
				.filter(CommonUtil::notNull)
				.flatMap(cookie -> resolveAttributes(session.getServerUrl(), cookie));
	}

	/**
	 * Refresh flow: exchanges the session's refresh token for new tokens and validates them
	 * against a freshly fetched key set, as the code login does. No scheduler is applied.
	 */
	public Single<Tokens> requestTokens(OpenIDConnectSession session) {
		Server.Auth auth = session.getServer().getAuth();
		return authenticationService.requestTokens(auth.getTokenUrl(), AuthUtil.refreshTokensRequestParams(session.getRefreshToken(), auth))
				.zipWith(authenticationService.requestJWKS(auth.getKeysUrl()), (tokens, keys) -> validate(tokens, keys, auth));
	}

	/**
	 * Sends the bearer to the login URL AuthUtil derives from the server URL and converts the
	 * reply with getCookie. Token problems therefore surface as InvalidAccessTokenException or
	 * ForbiddenException.
	 */
	private Single<String> requestOAuthLogin(String url, String bearer) {
		return daisyService.logOn(AuthUtil.loginUrl(url), bearer)
				.map(this::getCookie)
				.doOnSubscribe(disposable -> Log.d(TAG, "[Log] requestOAuthLogin"));
	}

	/**
	 * Accepts the tokens only if the ID token's claims match the client id and provider URL and at
	 * least one key in the set verifies its signature; the loop stops at the first matching key.
	 * Failing claims, an empty key list or no matching key all end in InvalidIDTokenException.
	 */
	private Tokens validate(Tokens tokens, JWKS keys, Server.Auth auth) throws Exception {
		IDToken idToken = tokens.getIDToken();
		if (idToken.validateClaims(auth.getClientId(), auth.getUrl())) {
			for (JWK key: keys.getKeys()) {
				if (idToken.signedBy(key)) {
					return tokens;
				}
			}
		}

		Log.d(TAG, "[Log] Invalid IDToken");
		throw new InvalidIDTokenException();
	}


	/**
	 * Turns a Retrofit Result into a cookie string or a typed exception. A successful reply yields
	 * its Set-Cookie headers joined together. An error reply is classified first by its
	 * WWW-Authenticate header and, when that header is absent, by status code. Any path reaching
	 * the end, including a Result with no response, throws a bare Exception.
	 */
	private String getCookie(Result<?> r) throws Exception {
		Response<?> response = r.response();
		if (response != null) {
			if (response.isSuccessful()) {
				boolean success = true;
				Object body = response.body();
				// A LoginResponse body is checked for signedIn; any other body type goes straight
				// to cookie collection.
				if (body instanceof LoginResponse) {
					success = ((LoginResponse)body).signedIn;
					if (!success) {
						throw new LoginFailedException();
					}
				}
				if (success) {
					List<String> cookies = response.headers().values("Set-Cookie");
					// A reply with no Set-Cookie header still counts as success: the placeholder
					// text is returned as the cookie instead of failing the login.
					if (cookies.isEmpty())
						return "INVALID COOKIE";

					// Each header value is kept whole and separated by "; ", e.g. headers a=1 and
					// b=2 give "a=1; b=2".
					StringBuilder builder = new StringBuilder();
					for (int i=0; i<cookies.size(); i++) {
						if (i != 0) builder.append("; ");
						builder.append(cookies.get(i));
					}
					return builder.toString();
				}
			} else {
				// The error code in the WWW-Authenticate header decides the exception. A header
				// containing neither known code falls through to the bare Exception at the end.
				String authenticate = response.headers().get("WWW-Authenticate");
				if (authenticate != null) {
					if (authenticate.contains(AuthUtil.INVALID_TOKEN_ERROR)) {
						throw new InvalidAccessTokenException();
					} else if (authenticate.contains(AuthUtil.FORBIDDEN_ERROR)) {
						throw new ForbiddenException();
					}
				} else {
					// Without that header, the raw response is closed after inspection. A 500
					// rethrows the error body text as the message, a 503 becomes
					// ServiceUnavailableException carrying the HTTP reason phrase, and other codes
					// fall through.
					try (okhttp3.Response raw = response.raw()) {
						if (raw.code() == 500) {
							// The error body is read once and closed by try-with-resources before
							// the exception propagates.
							try (ResponseBody body = r.response().errorBody()) {
								throw new Exception(body.string());
							}
						} else if (raw.code() == 503) {
							throw new ServiceUnavailableException(raw.message());
						}
					}
				}
			}
		}

		throw new Exception();
	}


	/* Requests */

	public Completable requestLogout(Session session) {
		// Logs off with the session cookie. The reply body is discarded, so only completion or an
		// error reaches the caller.
		return daisyService.logOff(session.getServerUrl(), session.getCookie(), new LogoutRequest())
				.ignoreElement()
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Template for the session requests below. The call is built in a supplier, so URL and cookie
	 * are read from the session each time it runs. Each reply passes through
	 * SoapFaultException.tryParse, and NoActiveSessionRecovery is attached through the app's retry
	 * helper. The error handler sits after that wrapper, so it sees only errors that leave it.
	 */
	public Single<List<ContentListResponse.ContentItem>> requestContent(Session session, ContentType type) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(type)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					// A LoginFailedException reaching this point posts MainController.ForceLogout
					// on the RxBus. The error is then re-emitted unchanged, so the subscriber's
					// own error handling still runs.
					if (th instanceof LoginFailedException) {
						RxBus.getInstance().post(new MainController.ForceLogout());
					}
					return Single.error(th);
				})
				.map(res -> res.body.contentItems)
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Same chain as the type-based request, but the list is selected by a reference string instead
	 * of a ContentType.
	 */
	public Single<List<ContentListResponse.ContentItem>> requestContentList(Session session, String ref) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(ref)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.map(res -> res.body.contentItems)
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Fetches the lists for two content types and concatenates them, with typeA items first. Only
	 * the first call gets the retry, fault parsing, recovery and forced-logout handling. The typeB
	 * call is a plain deferred request created at subscription, and its error fails the whole
	 * result.
	 */
	public Single<List<ContentListResponse.ContentItem>> requestContent(Session session, ContentType typeA, ContentType typeB) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(typeA)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException) {
						RxBus.getInstance().post(new MainController.ForceLogout());
					}
					return Single.error(th);
				})
				.zipWith(Single.defer(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(typeB))),
						(resA, resB) -> {
							// The annimon Stream is closed by try-with-resources after being
							// copied into a new list.
							try (Stream<ContentListResponse.ContentItem> combined = Stream.concat(Stream.of(resA.body.contentItems), Stream.of(resB.body.contentItems))) {
								return combined.toList();
							}
						})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Extends the two-type merge with a third list: the first zip yields A+B and the second
	 * appends C. For lists of 2, 3 and 1 items, the result holds 6 items in A, B, C order. Only
	 * the typeA call has recovery and forced-logout handling.
	 */
	public Single<List<ContentListResponse.ContentItem>> requestContent(Session session, ContentType typeA, ContentType typeB, ContentType typeC) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(typeA)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException) {
						RxBus.getInstance().post(new MainController.ForceLogout());
					}
					return Single.error(th);
				})
				.zipWith(Single.defer(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(typeB))),
						(resA, resB) -> {
							try (Stream<ContentListResponse.ContentItem> combined = Stream.concat(Stream.of(resA.body.contentItems), Stream.of(resB.body.contentItems))) {
								return combined.toList();
							}
						})
				.zipWith(Single.defer(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(typeC))),
						(resA, resB) -> {
							// Here resA is already the merged list from the previous zip, so it is
							// streamed directly rather than through a response body.
							try (Stream<ContentListResponse.ContentItem> combined = Stream.concat(Stream.of(resA), Stream.of(resB.body.contentItems))) {
								return combined.toList();
							}
						})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Returns only the metadata body of the reply, using the common session request chain.
	 */
	public Single<ContentMetadataResponse.Body> requestMetadata(Session session, String ref) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getContentMetadata(session.getServerUrl(), session.getCookie(), new ContentMetadataRequest(ref)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.map(res -> res.body)
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Besides the session recovery, NoResourcesRecovery is given the content ref. The result is
	 * the reply's resource list.
	 */
	public Single<List<ContentResourcesResponse.Resource>> requestResources(Session session, String ref) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getContentResources(session.getServerUrl(), session.getCookie(), new ContentResourcesRequest(ref)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session), new NoResourcesRecovery(session, ref))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.map(res -> res.resources)
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Bare issue call with no retry helper, fault parsing, recovery or scheduler. It runs on the
	 * subscribing thread through the synchronous call adapter set up in init.
	 */
	public Single<IssueContentResponse> requestIssueContent(Session session, String ref) {
		return daisyService.issueContent(session.getServerUrl(), session.getCookie(), new IssueContentRequest(ref));
	}

	/**
	 * Returns the full reply, so the caller inspects the return result itself.
	 */
	public Single<ReturnContentResponse> returnContent(Session session, String ref) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.returnContent(session.getServerUrl(), session.getCookie(), new ReturnContentRequest(ref)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Returns the GetQuestionsResponse for a dynamic return of the given content, unmodified.
	 */
	public Single<GetQuestionsResponse> dynamicReturnContent(Session session, String ref) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.dynamicReturnContent(session.getServerUrl(), session.getCookie(), new DynamicReturnContentRequest(ref)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Unwraps the reply to its announcement list.
	 */
	public Single<List<ServiceAnnouncementsResponse.Announcement>> requestServiceAnnouncements(Session session) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getServiceAnnouncements(session.getServerUrl(), session.getCookie(), new ServiceAnnouncementsRequest()))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.map(res -> res.announcements)
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	public Single<AnnouncementsMarkAsReadResponse> markAnnouncementsAsRead(Session session, String... announcementRefs) {
		// The request object is built once, outside the supplier. Each time the supplier runs, it
		// resends the same refs while the cookie is still read afresh from the session.
		AnnouncementsMarkAsReadRequest request = new AnnouncementsMarkAsReadRequest(announcementRefs);
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.markAnnouncementsAsRead(session.getServerUrl(), session.getCookie(), request))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Search by criteria map, followed by requestSearchedContent on the returned list ref. When
	 * the search reply carries a label, the label is passed on and replaces the list fetch.
	 */
	public Single<Pair<List<ContentListResponse.ContentItem>, String>> searchContent(Session session, Map<String, String> criteria) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.searchContent(session.getServerUrl(), session.getCookie(), new SearchContentRequest(criteria)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.flatMap(res -> requestSearchedContent(session, res.contentListRef, res.label != null ? res.label.text : null))
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Search for a term of the given SearchType, resolved to a list in the same two-step way as
	 * the criteria search.
	 */
	public Single<Pair<List<ContentListResponse.ContentItem>, String>> searchContent(Session session, String term, SearchType type) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.searchContent(session.getServerUrl(), session.getCookie(), new SearchContentRequest(term, type)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.flatMap(res -> requestSearchedContent(session, res.contentListRef, res.label != null ? res.label.text : null))
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * A non-null label short-circuits: Pair(null, label) is emitted at once and no request is
	 * made. Otherwise the list at ref is fetched and returned as Pair(items, null), since label is
	 * null on that branch.
	 */
	public Single<Pair<List<ContentListResponse.ContentItem>, String>> requestSearchedContent(Session session, String ref, String label) {
		if (label != null) {
			return Single.just(Pair.create(null, label));
		} else {
			return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getContentList(session.getServerUrl(), session.getCookie(), new ContentListRequest(ref)))
					.map(SoapFaultException::tryParse)
					.with(new NoActiveSessionRecovery(session))
					.onErrorResumeNext(th -> {
						if (th instanceof LoginFailedException)
							RxBus.getInstance().post(new MainController.ForceLogout());
						return Single.error(th);
					})
					.map(res -> Pair.create(res.body.contentItems, label))
					.subscribeOn(scheduler)
					.observeOn(AndroidSchedulers.mainThread());
		}
	}

	/**
	 * Fetches the actions for one content item; the GetQuestionsResponse reply is returned
	 * unmodified.
	 */
	public Single<GetQuestionsResponse> getBookActions(Session session, String ref) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getActions(session.getServerUrl(), session.getCookie(), new ContentActionsRequest(ref)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Submits the given Action for the action ref; the reply, typed as GetQuestionsResponse, is
	 * returned as is.
	 */
	public Single<GetQuestionsResponse> submitAction(Session session, String actionRef, Action action) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.submitAction(session.getServerUrl(), session.getCookie(), new SubmitActionRequest(actionRef, action)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Sends free-text feedback; the GetQuestionsResponse reply is returned without changes.
	 */
	public Single<GetQuestionsResponse> submitFeedback(Session session, String feedback) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.submitFeedback(session.getServerUrl(), session.getCookie(), new SubmitFeedbackRequest(feedback)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Reads the bookmark reply for one content ref through the common chain.
	 */
	public Single<GetBookmarksResponse> getBookmarks(Session session, String ref) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getBookmarks(session.getServerUrl(), session.getCookie(), new GetBookmarksRequest(ref)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Writes a BookmarkSet for the ref; the request is rebuilt inside the supplier each time it
	 * runs.
	 */
	public Single<SetBookmarksResponse> setBookmarks(Session session, String ref, BookmarkSet bookmarkSet) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.setBookmarks(session.getServerUrl(), session.getCookie(), new SetBookmarksRequest(ref, bookmarkSet)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Requests the advanced search options through the common chain.
	 */
	public Single<AdvancedSearchResponse> getAdvancedSearchOptions(Session session) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getAdvancedSearchOptions(session.getServerUrl(), session.getCookie(), new AdvancedSearchRequest()))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Browse list without a ref; the overload below selects a list by ref.
	 */
	public Single<GetBookListResponse> getBrowseList(Session session) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getBrowseList(session.getServerUrl(), session.getCookie(), new BrowseListRequest()))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	public Single<GetBookListResponse> getBrowseList(Session session, String ref) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getBrowseList(session.getServerUrl(), session.getCookie(), new BrowseListRequest(ref)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Requests the available book lists through the common chain.
	 */
	public Single<GetBookListResponse> getBookLists(Session session) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getBookLists(session.getServerUrl(), session.getCookie(), new BookListsRequest()))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Fetches the contents of one book list selected by ref.
	 */
	public Single<GetBookListContentResponse> getBookListContent(Session session, String ref) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getBookListContent(session.getServerUrl(), session.getCookie(), new GetBookListContentRequest(ref)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Search suggestions for the given term, returned unmodified.
	 */
	public Single<GetSearchSuggestionsResponse> getSearchPredictions(Session session, String term) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getSearchPredictions(session.getServerUrl(), session.getCookie(), new SearchPredictionRequest(term)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Requests subscriptions; the reply is a GetQuestionsResponse returned as is.
	 */
	public Single<GetQuestionsResponse> getSubscriptions(Session session) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getSubscriptions(session.getServerUrl(), session.getCookie(), new SubscriptionsRequest()))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Requests the editions of the content at ref through the common chain.
	 */
	public Single<GetQuestionsResponse> getEditions(Session session, String ref) {
		return be.jalrato.daisyonlineandroid.app.core.rx.Single.retry(() -> daisyService.getEditions(session.getServerUrl(), session.getCookie(), new EditionsRequest(ref)))
				.map(SoapFaultException::tryParse)
				.with(new NoActiveSessionRecovery(session))
				.onErrorResumeNext(th -> {
					if (th instanceof LoginFailedException)
						RxBus.getInstance().post(new MainController.ForceLogout());
					return Single.error(th);
				})
				.subscribeOn(scheduler)
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Builds the shared HTTP stack once, from the constructor. Both Retrofit services use one
	 * OkHttpClient, so they share its connection pool, timeouts and interceptors.
	 */
	private void init() {
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
		// BASIC logs request and response lines only, without headers or bodies.
		interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);


		// Connecting and reading each wait up to 60 seconds before the call fails with a timeout.
		final OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(60, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.addInterceptor(chain -> {
					// This interceptor is added first, so the User-Agent is set before the logging
					// interceptor sees the request. header() replaces any existing value, and the
					// user agent is read from Application on each request, not at init.
					Request original = chain.request();

					Request.Builder requestBuilder = original.newBuilder()
							.header("User-Agent", Application.getInstance().getUserAgent().toString());

					Request request = requestBuilder.build();
					return chain.proceed(request);
				})
				.addInterceptor(interceptor);

		// add support for cleartext traffic
		builder.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));
		OkHttpClient client = builder.build();

		// JSON (Gson) service for the provider's token and key-set endpoints. Retrofit.Builder
		// requires a base URL; every call made from this class passes its server or endpoint URL
		// as an argument.
		authenticationService = new Retrofit.Builder()
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.client(client)
				.baseUrl("http://localhost/")
				.build()
				.create(AuthenticationService.class);

		// XML service for the DAISY SOAP calls; AnnotationStrategy lets Simple XML honour
		// converter annotations on the model classes.
		daisyService = new Retrofit.Builder()
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(SimpleXmlConverterFactory.create(new Persister(new AnnotationStrategy())))
				.client(client)
				.baseUrl("http://localhost/")
				.build()
				.create(DaisyService.class);

		// Fixed pool of one thread per available processor plus one, e.g. 5 threads on a 4-core
		// device; the subscribeOn calls in the request methods use it.
		scheduler = Schedulers.from(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1));
	}
}
