/*
 * Feeds JsonArrayRequest.parseNetworkResponse hand-built responses with no network involved. It
 * checks the parsed array, the charset used to decode the body, and the cache entry built from the
 * headers.
 */
package com.norvirel.app.base.volley.toolbox;

import static org.junit.Assert.*;

import com.norvirel.app.base.volley.NetworkResponse;
import com.norvirel.app.base.volley.ParseError;
import com.norvirel.app.base.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

public class JsonArrayRequestTest {
    /**
     * The listeners are null because only parsing is exercised.
     */
    private final JsonArrayRequest request = new JsonArrayRequest("http://localhost/list", null, null);

    private Response<JSONArray> parse(String body, String... headers) {
        Map<String, String> map = new HashMap<String, String>();
        // Headers come as name, value pairs; an odd count would throw.
        for (int i = 0; i < headers.length; i += 2) map.put(headers[i], headers[i + 1]);
        return request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8), map));
    }

    @Test
    public void arrayBodyParsesWithItsCacheEntry() throws Exception {
        // The UTF-8 body with a matching charset keeps the two-byte character intact.
        Response<JSONArray> r = parse("[{\"n\":\"\u00e9\"},2]", "content-type", "application/json; charset=UTF-8",
                "Cache-Control", "public, max-age=60", "ETag", "\"v1\"");
        assertTrue(r.isSuccess());
        assertEquals("\u00e9", r.result.getJSONObject(0).getString("n"));
        assertEquals(2, r.result.getInt(1));
        assertEquals("\"v1\"", r.cacheEntry.etag);
        assertEquals("[{\"n\":\"\u00e9\"},2]", new String(r.cacheEntry.data, StandardCharsets.UTF_8));
        // max-age=60 leaves the entry fresh right after parsing.
        assertFalse(r.cacheEntry.isExpired());
    }

    @Test
    public void brokenBodyOrUnknownCharsetGivesParseError() {
        // Each case fails in its own way: an object instead of an array, a truncated array, and an
        // unknown charset name.
        assertTrue(parse("{\"a\":1}").error instanceof ParseError);
        assertTrue(parse("[1,", "Content-Type", "application/json").error instanceof ParseError);
        assertTrue(parse("[1]", "Content-Type", "application/json; charset=nope").error instanceof ParseError);
    }

    @Test
    public void cacheHeadersSetLifetimeOrForbidCaching() {
        // Without a charset the body is read as ISO-8859-1.
        Response<JSONArray> r = parse("[\"\u00e9\"]", "Date", "Mon, 01 Jan 2024 00:00:00 GMT",
                "Expires", "Mon, 01 Jan 2024 00:10:00 GMT");
        // The two UTF-8 bytes of the character, read as ISO-8859-1, become two characters.
        assertEquals("\u00c3\u00a9", r.result.optString(0));
        long left = r.cacheEntry.softTtl - System.currentTimeMillis();
        // Expires minus Date is 600000 ms, added to the current time; the lower bound allows for
        // time spent in the test.
        assertTrue(left > 590000 && left <= 600000);
        // The Date header, parsed to epoch milliseconds.
        assertEquals(1704067200000L, r.cacheEntry.serverDate);
        // With no cache headers the entry must be refreshed at once; no-store yields no entry at
        // all.
        assertTrue(parse("[]").cacheEntry.refreshNeeded());
        assertNull(parse("[]", "Cache-Control", "no-store").cacheEntry);
    }
}
