package com.ralvavan.stats;

/**
 * Xiti stat settings to track activities and report data with Android XiTi SDK.
 *
 */
public class XitiStatSettings extends StatSettings {
    private String subDomain;
    private String siteId;
    private String subSiteId;

    /**
     * Create a stat settings for Xiti.
     *
     * @param subDomain {@link String}. The sub-domain you use to calculate data.
     * @param siteId {@link String}. The site identifier you use to setup data calculation on xiti.
     * @param subSiteId {@link String}. The sub-site identifier you use to setup data calculation on xiti.
     * @param pagePattern {@link String}. A pattern to identify the page you want to track.
     */
    public XitiStatSettings(String subDomain, String siteId, String subSiteId, String pagePattern) {
        super(pagePattern);

        // Null ids and sub-domain are turned into empty strings so equals() can call equals() on
        // every field without a null check.
        if(siteId == null)
            siteId = "";
        if(subSiteId == null)
            subSiteId = "";
        if(subDomain == null)
            subDomain = "";

        this.subDomain = subDomain;
        this.siteId = siteId;
        this.subSiteId = subSiteId;
    }

    /**
     * @return the subDomain
     */
    public String getSubDomain() {
        return subDomain;
    }

    /**
     * @return the siteId
     */
    public String getSiteId() {
        return siteId;
    }

    /**
     * @return the subSiteId
     */
    public String getSubSiteId() {
        return subSiteId;
    }

    @Override
    StatsType getType() {
        return StatsType.XITI;
    }

    @Override
    public boolean equals(Object o) {
        // Only the three Xiti fields are compared; the page pattern held by the superclass plays
        // no part in equality.
        Boolean res = false;
        if (o instanceof XitiStatSettings) {
            XitiStatSettings statSettings = (XitiStatSettings) o;
            res = statSettings.subDomain.equals(this.subDomain) && statSettings.siteId.equals(this.siteId) && statSettings.subSiteId.equals(this.subSiteId);
        }
        return res;
    }

}
