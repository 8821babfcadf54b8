/*
 * Holds the Google Analytics account id plus the page pattern kept by StatSettings, and reports
 * itself as the GOOGLE type.
 */
package com.ralvavan.stats;

public class GoogleStatSettings extends StatSettings {

    private String _accountID;

    public GoogleStatSettings(String accountId, String pagePattern) {
        super(pagePattern);
        _accountID = accountId;
    }

    public String getAccountID() {
        return _accountID;
    }

    @Override
    StatsType getType() {
        return StatsType.GOOGLE;
    }

    @Override
    public boolean equals(Object o) {
        Boolean res = false;
        if (o instanceof GoogleStatSettings) {
            GoogleStatSettings settings = (GoogleStatSettings) o;
            res = settings._accountID.equals(_accountID);
        }
        return res;
    }
}
