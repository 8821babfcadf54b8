/*
 * Base for background tasks that send one stat event, built either from a live StatEvent with its
 * settings or from a map saved earlier. Subclasses extend restoredData so a saved map can later go
 * to StatOperationFactory.create, which picks the factory from its "statsType" entry.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;

import java.util.HashMap;

public abstract class StatOperation extends Task<String, SimpleProgress, Boolean> {
    protected StatEvent currentEvent;
    protected StatsType currentStatsType;
    protected StatSettings currentSettings;
    protected Context _context;

    protected HashMap<String, Object> restoredEvent;

    public StatOperation(Context context, StatEvent event, StatsType type, StatSettings settings) {
        super();
        this.currentEvent = event;
        this.currentStatsType = type;
        this.currentSettings = settings;
        this._context = context;
    }

    /**
     * Leaves currentEvent and currentSettings null; only restoredEvent carries the event data.
     */
    public StatOperation(Context context, StatsType type, HashMap<String, Object> restoredEvent) {
        super();
        this.currentStatsType = type;
        this.restoredEvent = restoredEvent;
        this._context = context;
    }

    protected HashMap<String, Object> restoredData() {
        HashMap<String, Object> restoredData = new HashMap<String, Object>();
        restoredData.put("statsType", currentStatsType);
        return restoredData;
    }

    public boolean restoreIfNoService() {
        return false;
    }

}
