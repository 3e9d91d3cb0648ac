package com.norvirel.app.base.utils;

import org.apache.http.NameValuePair;

import java.util.ArrayList;

/**
 * The name-value pairs of one request.
 */
public class TArrayList extends ArrayList<NameValuePair> {
    /**
     * A plain ArrayList of pairs; the type only names its use.
     */
    private static final long serialVersionUID = 1L;
}
