/*
 * Sends a statistic as one HTTP GET to a URL taken from the live event's stats info, or from the
 * "url" entry of a restored map. WebStatOperation.process requests that URL, and the response is
 * handed to ConnectionHelper. When sending fails or throws, StatsController's listeners check
 * restoreIfNoService, always true here, and queue restoredData so the URL can be replayed on a
 * later launch.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

public class URLBasedStatOperation extends WebStatOperation {

    @Override
    protected String createUrlRequest() {
        String resultPerformed = null;

        // A restored map takes priority over the live event; a missing "url" key yields null, so
        // no request is sent.
        if(this.restoredEvent != null){
            resultPerformed = (String)this.restoredEvent.get("url");
        }
        else {
            if(this.currentEvent != null) {
                if(this.currentEvent.getStatsInfo() != null && this.currentEvent.getStatsInfo().length() > 0) {
                    // Turns HTML-escaped ampersands back into query separators, e.g. "a=1&amp;b=2"
                    // becomes "a=1&b=2".
                    String cleanURL = this.currentEvent.getStatsInfo().replaceAll("&amp;", "&");

                    resultPerformed = cleanURL;
                }
            }
        }
        return resultPerformed;
    }

    @Override
    protected void processResponse(HTTPRequest connection) {
        ConnectionHelper.getInstance(this._context).parseResponse(connection);
    }

    @Override
    protected HashMap<String, Object> restoredData() {
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.putAll(super.restoredData());

        // Empty stats info adds no "url" key, so a replayed operation finds no URL and sends
        // nothing.
        if(!StringUtils.isNullOrEmpty(this.currentEvent.getStatsInfo()))
            dict.put("url", this.currentEvent.getStatsInfo());
        return dict;

    }

    @Override
    public boolean restoreIfNoService() {
        return true;
    }


    public URLBasedStatOperation(Context context, StatsType type, HashMap<String, Object> restoredInfo) {
        super(context, type, restoredInfo);
    }

    public URLBasedStatOperation(Context context, StatEvent event, StatsType type, StatSettings settings) {
        super(context, event, type, settings);
    }
}
