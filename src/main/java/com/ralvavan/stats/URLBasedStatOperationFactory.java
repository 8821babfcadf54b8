/*
 * Builds URL-based operations for StatsType.URL, which StatsController registers statically: one
 * method wraps a fresh event and its settings, the other rebuilds from a restored map.
 */
package com.ralvavan.stats;

import android.content.Context;

import java.util.HashMap;

public class URLBasedStatOperationFactory extends StatOperationFactory {

    @Override
    protected StatOperation createOperation(Context context, StatsType type, StatEvent event, StatSettings settings) {
        return new URLBasedStatOperation(context, event, type, settings);
    }

    @Override
    protected StatOperation createOperation(Context context, StatsType type, HashMap<String, Object> restoredInfo) {
        return new URLBasedStatOperation(context, type, restoredInfo);
    }
}
