/*
 * Sends a statistics event to the app's own stats endpoint through WebStatOperation.
 * createUrlRequest turns the event plus device information into JSON, encodes it as Base64 and
 * passes it as the data parameter to ConnectionHelper to build the request URL. The JSON is kept
 * in rawData so it can be saved and resent from the restore map.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.util.Base64;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.utils.DeviceInfo;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.web.HTTPRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class RalvavanStatOperation extends WebStatOperation {

    /**
     * Set by createUrlRequest; before that call it is null, and restoredData saves no rawData key.
     */
    private String rawData;

    public RalvavanStatOperation(Context context, StatsType statsType,
            HashMap<String, Object> restoredDatas) {
        super(context, statsType, restoredDatas);
    }

    public RalvavanStatOperation(Context context, StatEvent statEvent,
            StatsType statsType, StatSettings settings) {
        super(context, statEvent, statsType, settings);
    }

    @Override
    protected void processResponse(HTTPRequest connection) {
        // On n'a pas de traitement supplementaire à faire sur la réponse
    }

    protected String createUrlRequest() {
        String urlRequest = "";

        if (restoredEvent != null) {
            rawData = (String) restoredEvent.get("rawData");
        } else if (currentEvent != null && !StringUtils.isNullOrEmpty(currentEvent.getIssueId())) {
            HashMap<String, Object> dataDict = currentEvent.toDictionnary();
            // Device keys overwrite event keys of the same name.
            dataDict.putAll(DeviceInfo.getInstance(_context).toDictionary());
            Gson jsonParser = new Gson();
            rawData = jsonParser.toJson(dataDict);
        }

        if (!StringUtils.isNullOrEmpty(rawData)) {
            byte[] rawDataUTF8;
            try {
                rawDataUTF8 = rawData.getBytes("UTF-8");
                HashMap<String, Object> requestDict = new HashMap<String, Object>();
                // For example, rawData "{}" becomes "e30=". NO_WRAP keeps the encoded value free
                // of line breaks.
                requestDict.put("data", Base64.encodeToString(rawDataUTF8, Base64.NO_WRAP));

                urlRequest = ConnectionHelper.getInstance(_context).buildURLRequest(
                        ConnectionHelper.AFDPConnectionRequest.AFDPConnectionRequestStats, requestDict);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return urlRequest;
    }

    @Override
    public boolean restoreIfNoService() {
        return true;
    }

    @Override
    protected HashMap<String, Object> restoredData() {
        HashMap<String, Object> dict = new HashMap<String, Object>();
        // Copies the parent's entries into a new map, then adds rawData only when it is not empty.
        dict.putAll(super.restoredData());

        if (!StringUtils.isNullOrEmpty(rawData)) {
            dict.put("rawData", rawData);
        }

        return dict;
    }
}
