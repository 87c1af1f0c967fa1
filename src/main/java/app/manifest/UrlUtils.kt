package app.manifest

import android.net.Uri
import app.encryption.EncryptionException
import app.navigation.KeyValuePair
import java.net.URI

object UrlUtils {
    /**
     * Throws InvalidBaseUrlException when a relative url has no absolute base.
     */
    fun resolveUrl(url: String, baseUrl: Uri?): Uri {
        val parsed = Uri.parse(url)
        val result: Uri

        // If the URL is absolute, we can simply normalize it
        if (parsed.isAbsolute) {
            result = normalizePath(parsed)
        } else {
            // If the base URL is not absolute, this is an error
            if (baseUrl == null || !baseUrl.isAbsolute) {
                throw EncryptionException.InvalidBaseUrlException()
            }

            // If the baseUrl is opaque, we can simply replace the scheme part of
            // the url with the one from the baseUrl. This supports handling an url such as
            // "#abc" which should resolve to "urn:example#abc" when the baseUrl is "urn:example"
            if (baseUrl.isOpaque) {
                // We only support opaque URIs that start with "#"
                if (!url.startsWith("#")) {
                    throw EncryptionException.InvalidBaseUrlException()
                }
                // Keeps the url's fragment and takes scheme and opaque part from the base, so
                // "#abc" against "urn:example" gives "urn:example#abc".
                result = parsed.buildUpon().scheme(baseUrl.scheme).encodedOpaquePart(baseUrl.encodedSchemeSpecificPart).build()
            } else {
                // If not, we expect both the url and the baseUrl to be hierarchical URIs
                val normalizedBase = normalizePath(baseUrl)

                // Split of a path like "/a/b.html" is ["", "a", "b.html"]; the leading "" and the
                // file name are removed below.
                val basePath = normalizedBase.encodedPath?.split("/")?.toMutableList() ?: mutableListOf()
                val parsedWithBaseScheme = parsed.buildUpon().scheme(normalizedBase.scheme).build()

                // If the URL contains an authority part, we can discard the path part of the
                // baseUrl and simply use the normalized URL
                if (!parsedWithBaseScheme.encodedAuthority.isNullOrBlank()) {
                    result = normalizePath(parsedWithBaseScheme)
                } else {
                    // No authority in the url, so scheme and authority both come from the base.
                    val parsedWithAuth = parsedWithBaseScheme.buildUpon().encodedAuthority(normalizedBase.encodedAuthority).build()

                    // If the URL does not contain an authority part, it might still start with a slash. If
                    // this is the case we still only reuse the scheme and authority parts of the base URL.
                    if (url.startsWith("/")) {
                        result = normalizePath(parsedWithAuth)
                    } else if (!parsedWithAuth.encodedPath.isNullOrBlank()) {
                        // If the URL path is not empty, we should combine the path part of the base URL with the
                        // relative url
                        val relativePath = parsedWithAuth.encodedPath!!.split("/").toMutableList()

                        // Remove the first part which is always empty
                        relativePath.removeFirstOrNull()

                        // Remove the last part to remove the filename portion in the path (e.g. foo/index.html -> foo/)
                        basePath.removeLastOrNull()

                        // Remove the leading empty part of the base path
                        basePath.removeFirstOrNull()

                        // Dot segments are matched after decoding, so "%2E%2E" also climbs one
                        // level, but other segments keep their encoded form.
                        for ((i, segment) in relativePath.withIndex()) {
                            val decoded = percentDecode(segment)
                            if (decoded == "..") {
                                basePath.removeLastOrNull()

                                // If this is the last segment, add a trailing ""
                                if (i == relativePath.lastIndex) {
                                    basePath.add("")
                                }
                            } else if (decoded == ".") {
                                // If this is the last segment, add a trailing ""
                                if (i == relativePath.lastIndex) {
                                    basePath.add("")
                                }
                            } else {
                                basePath.add(segment)
                            }
                        }
                        // Example: base "/a/b/c.html" with "../d" gives "/a/d".
                        if (basePath.isEmpty()) {
                            result = parsedWithAuth.buildUpon().encodedPath("").build()
                        } else {
                            result = parsedWithAuth.buildUpon().encodedPath("/${basePath.joinToString("/")}").build()
                        }
                    } else {
                        // An empty url path reuses the base path; the url's query wins if present,
                        // otherwise the base's query is kept too.
                        val parsedWithPath = parsedWithAuth.buildUpon().encodedPath(normalizedBase.encodedPath).build()

                        // If the URL path is empty, but the query is not, we reuse the path of the baseUrl
                        // and keep the query of the URL
                        if (!parsedWithPath.encodedQuery.isNullOrBlank()) {
                            result = normalizePath(parsedWithPath)
                        } else {
                            // If both the URL path and query are empty, reuse the path and query of the baseUrl
                            val parsedWithQuery = parsedWithPath.buildUpon().encodedQuery(normalizedBase.encodedQuery).build()
                            result = normalizePath(parsedWithQuery)
                        }
                    }
                }
            }
        }

        // Only the http(s) scheme and authority are checked; an invalid host or port throws
        // URISyntaxException from this call.
        if (result.scheme == "http" || result.scheme == "https") {
            // Throws if the scheme and authority do not form a valid URI
            URI(Uri.Builder().scheme(result.scheme).encodedAuthority(result.encodedAuthority).build().toString())
        }

        return result
    }

    /**
     * "#t=1,2&x" gives [("t", "1,2"), ("x", null)]. A part with more than one "=" is kept whole as
     * a key with a null value.
     */
    fun parseQuery(fragment: String): ArrayList<KeyValuePair> {
        val result = arrayListOf<KeyValuePair>()
        var fragment = fragment
        if (fragment.startsWith("#")) {
            fragment = fragment.substring(1)
        }

        val parts = fragment.split("&").filter { it.isNotBlank() }

        for (part in parts) {
            val keyValue = part.split("=")
            if (keyValue.size == 2) {
                val key = percentDecode(keyValue[0])
                val value = percentDecode(keyValue[1])
                result.add(KeyValuePair(key, value))
            } else {
                val key = percentDecode(part)
                result.add(KeyValuePair(key, null))
            }
        }

        return result
    }

    /**
     * Collapses dot segments: "/a/b/../c/./" becomes "/a/c/", and "/a/.." becomes "/".
     */
    fun normalizePath(url: Uri): Uri {
        if (url.isOpaque) { 
            // Support non-hierarchical URIs such as urn:example#abc
            return url
        }
        
        val segments = mutableListOf<String>()
        val urlPath = url.encodedPath?.split("/")?.toMutableList() ?: mutableListOf()

        // It will always be split by an initial / causing the first elements to be empty
        urlPath.removeFirstOrNull()

        for ((i, segment) in urlPath.withIndex()) {
            var decoded = percentDecode(segment)
            
            if (decoded == "..") {
                segments.removeLastOrNull()

                // If this is the last segment, add a trailing ""
                if (i == urlPath.lastIndex) {
                    segments.add("")
                }
            } else if (decoded == ".") {
                
                // If this is the last segment, add a trailing ""
                if (i == urlPath.lastIndex) {
                    segments.add("")
                }
            } else {
                segments.add(segment)
            }
        }
        
        if (segments.isEmpty()) {
            return url.buildUpon().encodedPath("").build()
        }
        
        return url.buildUpon().encodedPath("/${segments.joinToString("/")}").build()
    }

    /**
     * Accepts ASCII hex digits only, upper or lower case.
     */
    fun isHexDigit(b: Byte): Boolean {
        return b >= '0'.code.toByte() && b <= '9'.code.toByte() ||
               b >= 'A'.code.toByte() && b <= 'F'.code.toByte() ||
               b >= 'a'.code.toByte() && b <= 'f'.code.toByte()
    }

    /**
     * Decodes at byte level so multi-byte sequences like "%C3%A9" rebuild one character; a "%" not
     * followed by two hex digits is kept as is.
     */
    fun percentDecode(input: String): String {
        val utf8Bytes = input.toByteArray(Charsets.UTF_8)  // Convert to UTF-8 bytes
        val length = utf8Bytes.size
        val bytes = mutableListOf<Byte>()
        
        var i = 0
        while (i < length) {
            val byte = utf8Bytes[i]
            
            if (byte == '%'.code.toByte()) {
                // If there's enough room for '%' and two hex digits,
                // parse and decode the value
                if (length - i > 2 && isHexDigit(utf8Bytes[i + 1]) && isHexDigit(utf8Bytes[i + 2])) {
                    val high = Character.digit(utf8Bytes[i + 1].toInt().toChar(), 16)
                    val low = Character.digit(utf8Bytes[i + 2].toInt().toChar(), 16)
                    bytes.add(((high * 16) + low).toByte())
                    i += 2 // Skip the next two hex digits
                } else {
                    bytes.add(byte)
                }
            } else {
                bytes.add(byte)
            }
            i++
        }

        return String(bytes.toByteArray(), Charsets.UTF_8)  // Convert back to String
    }

    fun stripFragment(url: Uri): String {
        var urlString = url.toString()
        // With no fragment, or an empty one, the string is returned unchanged.
        if (url.fragment == null || url.fragment!!.isEmpty()) {
            return urlString
        }

        return urlString.substring(0, urlString.indexOf('#'))
    }

    /**
     * True when url's path lies under baseUrl's directory; a relative baseUrl throws, and any
     * other failure gives false.
     */
    @Throws(EncryptionException.InvalidBaseUrlException::class)
    fun isWithinBase(url: Uri, baseUrl: Uri): Boolean {
        if (baseUrl.isRelative) {
            throw EncryptionException.InvalidBaseUrlException()
        }

        try {
            var url = url
            if (url.isRelative) {
                url = UrlUtils.resolveUrl(url.toString(), baseUrl)
            }
            url = UrlUtils.normalizePath(url)

            if (baseUrl.scheme != url.scheme || baseUrl.host != url.host || baseUrl.port != url.port || url.isOpaque || baseUrl.isOpaque) {
                // Short-circuit
                return false
            }
            
            // A trailing slash adds an empty segment, so "/a/" gives [a, ""] and "/a" gives [a].
            val segments = url.pathSegments + if (url.toString().endsWith("/")) listOf("") else listOf()
            val basePathSegments = baseUrl.pathSegments + if (baseUrl.toString().endsWith("/")) listOf("") else listOf()
            
            if (basePathSegments.size > segments.size) {
                return false
            }
            
            // The last base segment is skipped, so base "/a/b.html" accepts anything under "/a/",
            // and base "/a/" does too.
            for ((i, segment) in basePathSegments.dropLast(1).withIndex()) {
                if (segment != segments[i]) {
                    return false
                }
            }
            return true
        } catch(ex: Exception) {
            return false
        }
    }

    /**
     * Each segment is decoded then re-encoded, so "a b%20c" becomes "a%20b%20c" without
     * double-encoding; the "/" separators are kept.
     */
    fun encodePathSegments(url: Uri): Uri {
        var segments = url.encodedPath?.split("/") ?: emptyList()
        val recoded = segments.map { Uri.encode(percentDecode(it)) }
        return url.buildUpon().encodedPath(recoded.joinToString("/")).build()
    }
}
