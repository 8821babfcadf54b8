/*
 * Creates ATXitiStatOperation instances, either for a new event with its settings or from a saved
 * map so the event can be resent later.
 */
package com.ralvavan.stats;

import android.content.Context;

import java.util.HashMap;

public class ATXitiStatOperationFactory extends StatOperationFactory  {

    @Override
    protected StatOperation createOperation(Context context,
            StatsType statsType, StatEvent statEvent, StatSettings settings) {
        // The constructor takes the event before the stats type, the reverse of this method's
        // parameters.
        return new ATXitiStatOperation(context, statEvent, statsType, settings);
    }

    @Override
    protected StatOperation createOperation(Context context,
            StatsType statsType, HashMap<String, Object> restoredDatas) {
        return new ATXitiStatOperation(context, statsType, restoredDatas);
    }

}
