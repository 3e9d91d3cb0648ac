package com.norvirel.app.base.volley.toolbox;

import com.norvirel.app.base.volley.Cache;
import com.norvirel.app.base.volley.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the charset and the cache metadata from response headers.
 */
public class HttpHeaderParser {
    /** HTTP/1.1 default charset for text bodies that name none. */
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    /**
     * Returns the charset named in the Content-Type header, or ISO-8859-1 when there is none.
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            // E.g. "text/html; charset=\"utf-8\"" gives utf-8 once the quotes are removed; case is
            // kept.
            for (String param : contentType.split(";")) {
                // A limit of 2 keeps any "=" inside the value.
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    /**
     * Builds the cache entry of a response from its Date, ETag, Cache-Control and Expires headers;
     * returns null when Cache-Control forbids storing it.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        // Missing or unreadable dates become 0, which the freshness rule below treats as absent.
        long serverDate = parseDate(header(headers, "Date"));
        long expires = parseDate(header(headers, "Expires"));
        // -1 means no max-age was given, since 0 is a valid max-age.
        long maxAge = -1;

        String cacheControl = header(headers, "Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim().toLowerCase(Locale.US);
                // Either directive stops caching at once, even when a max-age came first.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring(8).trim());
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        // Fresh for max-age seconds, else for the span between the server's Date and Expires.
        long softExpire = 0;
        if (maxAge >= 0) {
            // E.g. max-age=60 gives now + 60000 ms.
            softExpire = now + maxAge * 1000;
        } else if (serverDate > 0 && expires >= serverDate) {
            // The server's own span is added to local time, so clock skew doesn't matter: Date
            // 12:00 and Expires 12:10 give now + 10 minutes.
            softExpire = now + (expires - serverDate);
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = header(headers, "ETag");
        entry.serverDate = serverDate;
        // With neither max-age nor a usable Expires, both expiry times stay 0.
        entry.softTtl = softExpire;
        // Hard and soft expiry are the same moment here.
        entry.ttl = softExpire;
        // Null headers leave the entry's default headers in place.
        if (headers != null) {
            entry.responseHeaders = headers;
        }
        return entry;
    }

    /** Header names are case-insensitive. */
    private static String header(Map<String, String> headers, String name) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (name.equalsIgnoreCase(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    /** Parses an RFC 1123 date into epoch milliseconds, 0 when absent or unreadable. */
    private static long parseDate(String value) {
        if (value == null) {
            return 0;
        }
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US reads
        // English day and month names.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
