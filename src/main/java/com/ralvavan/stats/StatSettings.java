/*
 * Holds the page name pattern StatEvent.getPageName fills in; the default "%p" yields just the
 * page part of pageId.
 */
package com.ralvavan.stats;

public abstract class StatSettings {
    String pagePattern = "";

    public StatSettings() {
        pagePattern = "%p";
    }

    public StatSettings(String pagePattern) {
        this.pagePattern = pagePattern;
    }

    public void setPagePattern(String pagePattern) {
        this.pagePattern = pagePattern;
    }

    public String getPagePattern() {
        return this.pagePattern;
    }

    abstract StatsType getType();

}
