/*
 * Turns a network response body into a JSONArray by decoding its bytes with the charset named in
 * the headers and parsing the text. The result carries cache metadata built from the same headers,
 * and any decoding or JSON failure becomes a ParseError result.
 */
package com.norvirel.app.base.volley.toolbox;

import com.norvirel.app.base.volley.NetworkResponse;
import com.norvirel.app.base.volley.ParseError;
import com.norvirel.app.base.volley.Response;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * 对JSONArray的解析
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // 0: GET
        super(0, url, null, listener, errorListener);
    }

    /**
     * Failures are returned as error results rather than thrown, so the caller always gets a
     * Response back.
     */
    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
    	Response<JSONArray> result;
    	try {
            // The charset comes from the response headers, so a body whose real encoding differs
            // from the header will decode to the wrong text.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry is built only after the array parses, so an unparseable body never
            // produces cache metadata.
            result = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
        	// An unsupported charset name lands here; malformed JSON lands in the next catch, and
        	// both become ParseError.
        	result = Response.error(new ParseError(e));
        } catch (JSONException je) {
        	result = Response.error(new ParseError(je));
        }
    	return result;
    }
}
