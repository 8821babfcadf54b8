/*
 * Pairs with RalvavanStatOperation, choosing its constructor by whether a live event or a saved
 * map is given.
 */
package com.ralvavan.stats;

import android.content.Context;

import java.util.HashMap;

/**
 * Creates Ralvavan web stat operations from a new event or from saved restore data.
 */
public class RalvavanStatOperationFactory extends StatOperationFactory {

    public RalvavanStatOperationFactory() {
        super();
    }

    @Override
    protected StatOperation createOperation(Context context, StatsType statsType, StatEvent statEvent, StatSettings settings) {
        return new RalvavanStatOperation(context, statEvent, statsType, settings);
    }

    @Override
    protected StatOperation createOperation(Context context, StatsType statsType,
            HashMap<String, Object> restoredDatas) {
        // Used when resending a saved operation; the JSON is taken from the map's rawData key,
        // which RalvavanStatOperation.restoredData writes.
        return new RalvavanStatOperation(context, statsType, restoredDatas);
    }
}
