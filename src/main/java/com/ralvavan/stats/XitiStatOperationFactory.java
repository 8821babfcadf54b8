/*
 * Builds Xiti operations for StatsType.XITI, registered by StatsController's static block: one
 * method wraps a fresh event and its settings, the other rebuilds from a restored map.
 */
package com.ralvavan.stats;

import android.content.Context;

import java.util.HashMap;

public class XitiStatOperationFactory extends StatOperationFactory {

    @Override
    protected StatOperation createOperation(Context context, StatsType type, StatEvent event, StatSettings settings) {
        return new XitiStatOperation(context, event, type, settings);
    }

    @Override
    protected StatOperation createOperation(Context context, StatsType type, HashMap<String, Object> restoredInfo) {
        return new XitiStatOperation(context, type, restoredInfo);
    }
}
