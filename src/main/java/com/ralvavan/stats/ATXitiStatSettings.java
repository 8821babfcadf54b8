/*
 * Extends the Xiti settings with the tags used for launch pages, download clicks and read clicks,
 * and reports itself as the ATXITI stats type.
 */
package com.ralvavan.stats;

public class ATXitiStatSettings extends XitiStatSettings {
    
    private String _launchTag = "";
    private String _dowloadTag = "";
    private String _readTag = "";
    
    public ATXitiStatSettings(String subDomainId, String siteId,
            String subSiteId, String pattern) {
        super(subDomainId, siteId, subSiteId, pattern);
    }

    public ATXitiStatSettings(String subDomainId, String siteId,
            String subSiteId, String pattern, 
            String launchTag, String downloadTag, String readerTag) {
        super(subDomainId, siteId, subSiteId, pattern);
        
        // A null tag keeps the empty default, so the getters never return null. The four-argument
        // constructor leaves all three tags empty.
        if(launchTag != null)
            _launchTag = launchTag;
        
        if(downloadTag != null)
            _dowloadTag = downloadTag;
        
        if(readerTag != null)
            _readTag = readerTag;
    }
    
    public String getLaunchTag() {
        return _launchTag;
    }


    public String getDowloadTag() {
        return _dowloadTag;
    }


    public String getReadTag() {
        return _readTag;
    }


    @Override
    StatsType getType() {
        return StatsType.ATXITI;
    }
    



}
