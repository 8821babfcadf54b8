/*
 * Sends statistics through XitiTagger, which builds the tracking URL that WebStatOperation then
 * requests. A live event first configures the shared tagger from its XitiStatSettings, then tags a
 * page for READ events or an action for every other type; the built URL is kept in xitiUrl so
 * restoredData can save it. A restored operation skips the tagger and replays the saved "xitiUrl".
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.web.HTTPRequest;
import com.backelite.stats.xiti.XitiTagger;

import java.util.HashMap;

public class XitiStatOperation extends WebStatOperation {
    private static XitiStatSettings xitiSettings;
    private String xitiUrl;

    private void initialize(Context context, StatSettings settings)
    {
        // Reinitializes the singleton tagger only when the settings differ by equals from those
        // kept in the static field shared by every instance; settings must be XitiStatSettings or
        // the cast fails.
        if(xitiSettings == null || !xitiSettings.equals(settings))
        {
            xitiSettings = (XitiStatSettings)settings;
            if(xitiSettings != null)
                XitiTagger.getInstance().initialize(context, xitiSettings.getSubDomain(), xitiSettings.getSiteId(),
                        xitiSettings.getSubSiteId(), false);
        }
    }

    /**
     * Constructor.
     *
     * @see StatOperation#StatOperation(Context, StatEvent, StatsType, StatSettings)
     */
    public XitiStatOperation(Context context, StatEvent statEvent, StatsType statsType, StatSettings settings) {
        super(context, statEvent, statsType, settings);
    }

    /**
     * Restoration constructor.
     *
     * @see StatOperation#StatOperation(Context, StatsType, HashMap)
     */
    public XitiStatOperation(Context context, StatsType type, HashMap<String, Object> restoredInfo) {
        super(context, type, restoredInfo);
    }

    @Override
    protected void processResponse(HTTPRequest response) {

    }

    @Override
    protected String createUrlRequest() {

        String result = "";

        if (this.restoredEvent != null) { //Restoration case
            if (this.restoredEvent.containsKey("xitiUrl")) {
                result = (String) this.restoredEvent.get("xitiUrl");
            }
        }
        else { //Normal case
            initialize(_context, currentSettings);

            if(this.currentEvent.getType() == StatEventType.READ) {

                String pageName = this.currentEvent.getStatsInfo();

                // The page name falls back from stats info to the settings' page pattern, then to
                // an empty string.
                if(StringUtils.isNullOrEmpty(pageName))
                    pageName = currentEvent.getPageName(currentSettings.getPagePattern());

                if(pageName == null)
                    pageName = "";

                result = XitiTagger.getInstance().tagPage(pageName);
            }
            else {
                result = XitiTagger.getInstance().tagAction(XitiTagger.ActionType.ACTION, this.currentEvent.getStatsInfo());
            }

            xitiUrl = result;
        }

        return result;
    }

    @Override
    protected HashMap<String, Object> restoredData() {
        HashMap<String, Object> map = super.restoredData();
        // xitiUrl is set only after createUrlRequest ran on a live event; otherwise null is
        // stored.
        map.put("xitiUrl", xitiUrl);
        return map;
    }

    @Override
    public boolean restoreIfNoService() {
        return true;
    }
}
