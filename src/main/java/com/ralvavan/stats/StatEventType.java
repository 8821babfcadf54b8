/*
 * Enumerates the kinds of stat event; toString gives each its lower-camel wire name, which
 * StatEvent.toDictionnary stores under key "t".
 */
package com.ralvavan.stats;

public enum StatEventType {
    READ, VIDEO, LINK, PODCAST, ORDERCREATED, ORDERVALIDATED, ORDERCANCELED, READISSUE, LAUNCHAPP, DOWNLOADISSUE;

    @Override
    public String toString() {
        // Stays null only for a constant without a case; each of the ten constants listed has one.
        String res = null;
        switch (this) {
            case READ:
                res = "read";
                break;
            case VIDEO:
                res = "video";
                break;
            case LINK:
                res = "link";
                break;
            case PODCAST:
                res = "podcast";
                break;
            case ORDERCREATED:
                res = "orderCreated";
                break;
            case ORDERVALIDATED:
                res = "orderValidated";
                break;
            case ORDERCANCELED:
                res = "orderCanceled";
                break;
            case READISSUE:
                res = "readIssue";
                break;
            case LAUNCHAPP:
                res = "launchApp";
                break;
            // DOWNLOADISSUE has no break of its own; it falls into default, whose break ends the
            // switch with res already set to "downloadIssue".
            case DOWNLOADISSUE:
                res = "downloadIssue";
            default:
                break;
        }
        return res;
    }

}
