/*
 * A Retrofit API whose callers pass full endpoint URLs. One method is a form-encoded POST that
 * sends the given fields and parses Tokens, the other a GET that fetches a JWKS, both returned as
 * RxJava Singles.
 */
package be.jalrato.daisyonlineandroid.app.core.service.authentication;

import be.jalrato.daisyonlineandroid.app.core.model.token.Tokens;
import be.jalrato.daisyonlineandroid.app.core.service.authentication.model.JWKS;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface AuthenticationService {
    @FormUrlEncoded
    @POST
    Single<Tokens> requestTokens(@Url String endpoint, @FieldMap Map<String, String> queries);

    @GET
    Single<JWKS> requestJWKS(@Url String endpoint);
}
