/*
 * Statistics backends a settings object can select; DISABLED makes registration unregister.
 */
package com.ralvavan.stats;

public enum StatsType {
    DISABLED,RALVAVAN,XITI,ATXITI, GOOGLE, URL;
}
