package com.norvirel.app.base.volley;

/** Indicates that the response body could not be parsed. */
@SuppressWarnings("serial")
public class ParseError extends VolleyError {
    /**
     * Wraps the parser's exception; no response is kept with it.
     */
    public ParseError(Throwable cause) {
        super(cause);
    }
}
