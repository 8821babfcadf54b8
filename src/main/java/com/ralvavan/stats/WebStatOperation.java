/*
 * Base for statistics sent as one HTTP GET: process asks the subclass for a URL, connects
 * synchronously, lets the subclass read the response, and reports success as a Boolean.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

public abstract class WebStatOperation extends StatOperation {

    @Override
    protected Boolean process(String params) throws Exception {

        HTTPRequest result = null;

        String url = this.createUrlRequest();
        // A null or empty URL skips the request entirely, so result stays null and process returns
        // false without any network call.
        if (!StringUtils.isNullOrEmpty(url)) {
            result = new HTTPRequest(url, AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
            result.connect();
            this.processResponse(result);
        }

        return (result != null && result.isSuccess());
    }

    protected abstract String createUrlRequest();
    protected abstract void processResponse(HTTPRequest response);

    public WebStatOperation(Context context, StatsType type, HashMap<String, Object> restoredEvent) {
        super(context, type, restoredEvent);
    }

    public WebStatOperation(Context context, StatEvent event, StatsType type, StatSettings settings) {
        super(context, event, type, settings);
    }
}
