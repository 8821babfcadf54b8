/*
 * Creates GoogleAnalyticsStatOperation instances, for a new event or from saved data. The event
 * constructor takes the event before the stats type.
 */
package com.ralvavan.stats;

import android.content.Context;

import java.util.HashMap;

public class GoogleAnalyticsStatOperationFactory extends StatOperationFactory   {
    @Override
    protected StatOperation createOperation(Context context,
            StatsType statsType, StatEvent statEvent, StatSettings settings) {
        return new GoogleAnalyticsStatOperation(context, statEvent, statsType, settings);
    }

    @Override
    protected StatOperation createOperation(Context context,
            StatsType statsType, HashMap<String, Object> restoredDatas) {
        return new GoogleAnalyticsStatOperation(context, statsType, restoredDatas);
    }
}
