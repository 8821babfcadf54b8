/*
 * Sends one statistics event to Google Analytics. Like the Xiti operation, it rebuilds its
 * settings and event from a saved map when one is present and keeps a single tracker session for
 * the current account. It then records a page view for READ events, or a "Media" event for every
 * other type, and dispatches.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.HashMap;

public class GoogleAnalyticsStatOperation extends StatOperation {

    /**
     * Shared across instances. GoogleStatSettings.equals compares account ids only, so a different
     * page pattern alone does not restart the session.
     */
    private static GoogleStatSettings googleSettings = null;

    public GoogleAnalyticsStatOperation(Context context, StatEvent statEvent,
            StatsType statsType, StatSettings settings) {
        super(context, statEvent, statsType, settings);
    }

    public GoogleAnalyticsStatOperation(Context context, StatsType statsType,
            HashMap<String, Object> restoredDatas) {
        super(context, statsType, restoredDatas);
    }

    private void initialize(Context context, StatSettings settings) {
        if (googleSettings == null || !googleSettings.equals(settings)) {
            // The old session is stopped before a session for the new account starts.
            if (googleSettings != null)
                GoogleAnalyticsTracker.getInstance().stopSession();
            googleSettings = (GoogleStatSettings) settings;
            GoogleAnalyticsTracker.getInstance().startNewSession(googleSettings.getAccountID(), context);
        }
    }

    @Override
    protected Boolean process(String response) throws Exception {
        if (restoredEvent != null) {
            currentSettings = new GoogleStatSettings((String) restoredEvent.get("accountId"),
                    (String) restoredEvent.get("pagePattern"));
            currentEvent = (StatEvent) restoredEvent.get("statEvent");
        }

        initialize(_context, currentSettings);

        if (currentEvent.getType() == StatEventType.READ) {
            GoogleAnalyticsTracker.getInstance().trackPageView(currentEvent.getStatsInfo());
        } else {
            int duration = 0;
            // The "dur" extra must be a Long; it is narrowed to int, so 90L becomes 90.
            if (currentEvent.getExtraInfos() != null && currentEvent.getExtraInfos().containsKey("dur")) {
                duration = ((Long) currentEvent.getExtraInfos().get("dur")).intValue();
            }
            GoogleAnalyticsTracker.getInstance().trackEvent("Media",
                    currentEvent.getType().toString(), currentEvent.getStatsInfo(), duration);
        }

        // Pushes the queued hits to Google Analytics immediately.
        GoogleAnalyticsTracker.getInstance().dispatch();

        return true;
    }

    @Override
    protected HashMap<String, Object> restoredData() {
        HashMap<String, Object> dict = super.restoredData();
        // These keys match the ones read back in process.
        dict.put("accountId", ((GoogleStatSettings) currentSettings).getAccountID());
        dict.put("pagePattern", ((GoogleStatSettings) currentSettings).getPagePattern());
        dict.put("statEvent", currentEvent);
        return dict;
    }
}
