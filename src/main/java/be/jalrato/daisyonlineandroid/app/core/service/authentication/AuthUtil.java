/*
 * Builds OAuth request parameters and URLs from a server's Auth settings. Two methods give form
 * fields, one for an authorization-code exchange and one for a refresh. Two more append /authorize
 * or /authorize/v2 with query parameters to the auth base URL, and the v2 form adds a random state
 * value. loginUrl derives a logon address that sits next to a given URL.
 */
package be.jalrato.daisyonlineandroid.app.core.service.authentication;

import android.net.Uri;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthUtil {
    public static String INVALID_TOKEN_ERROR = "invalid_token";
    public static String FORBIDDEN_ERROR = "forbidden";

    /**
     * Both the code exchange and the authorize URLs take redirect_uri from the same Auth settings.
     */
    public static Map<String, String> tokensRequestParams(String code, Server.Auth auth) {
        Map<String, String> queries = new HashMap<>();
        queries.put("grant_type", "authorization_code");
        queries.put("client_id", auth.getClientId());
        queries.put("client_secret", auth.getClientSecret());
        queries.put("scope", "openid profile");
        queries.put("code", code);
        queries.put("redirect_uri", auth.getRedirectUri());
        return queries;
    }

    /**
     * Unlike the code exchange, no redirect_uri is sent.
     */
    public static Map<String, String> refreshTokensRequestParams(String refreshToken, Server.Auth auth) {
        Map<String, String> queries = new HashMap<>();
        queries.put("grant_type", "refresh_token");
        queries.put("client_id", auth.getClientId());
        queries.put("client_secret", auth.getClientSecret());
        queries.put("scope", "openid profile");
        queries.put("refresh_token", refreshToken);
        return queries;
    }

    /**
     * Replaces the last path segment, so "a/b/c" gives "a/b/logon". A URL ending in "/" just gets
     * "logon" added, and one with no "/" yields "logon", because lastIndexOf returns -1.
     */
    public static String loginUrl(String url) {
        int last = url.lastIndexOf("/");
        String baseUrl = url.substring(0, last + 1); //+1 to include "/"
        return baseUrl + "logon";
    }

    public static Uri externalAuthorizationUrl(Server.Auth auth) {
        String[] queryNames = {"response_type", "client_id", "scope", "redirect_uri"};
        // Only the scope is percent-encoded, with its space becoming %20; the client id and
        // redirect URI are inserted as given.
        String[] queryValues = {"code", auth.getClientId(), Uri.encode("openid profile"), auth.getRedirectUri()};
        StringBuilder builder = new StringBuilder(auth.getUrl());
        builder.append("/authorize?");
        for (int index = 0; index < queryNames.length; index++) {
            builder.append(queryNames[index])
                    .append("=")
                    .append(queryValues[index])
                    .append("&");
        }
        // Removes the "&" left over after the last parameter.
        builder.deleteCharAt(builder.length() - 1);
        return Uri.parse(builder.toString());
    }

    public static Uri extraExternalAuthorizationUrl(Server.Auth auth) {
        String[] queryNames = {"response_type", "client_id", "scope", "redirect_uri", "state"};
        // The state is a UUID without hyphens, 32 hex characters, made new on each call and not
        // kept here.
        String[] queryValues = {"code", auth.getClientId(), Uri.encode("openid profile"), auth.getRedirectUri(), UUID.randomUUID().toString().replace("-", "")};
        StringBuilder builder = new StringBuilder(auth.getUrl());
        builder.append("/authorize/v2?");
        for (int index = 0; index < queryNames.length; index++) {
            builder.append(queryNames[index])
                    .append("=")
                    .append(queryValues[index])
                    .append("&");
        }
        builder.deleteCharAt(builder.length() - 1);
        return Uri.parse(builder.toString());
    }
}
