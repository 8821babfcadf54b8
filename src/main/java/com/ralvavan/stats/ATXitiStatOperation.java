/*
 * Sends one statistics event to the AT Internet (Xiti) tracker. An operation is built either from
 * a live event and its settings or from a saved map. process rebuilds both from the map when
 * present, sets up the shared tracker for these settings, fills ATParams according to the event
 * type and sends the tag at once. restoredData writes the same keys that process reads, so the two
 * must be kept in step.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.utils.StringUtils;
import com.at.ATParams;
import com.at.ATTag;

import java.util.HashMap;

public class ATXitiStatOperation extends StatOperation {

    /**
     * Shared by all instances, so the tracker is set up again only when the settings change.
     */
    private static ATTag attag = null;
    private static ATXitiStatSettings atXitiSettings = null;

    public ATXitiStatOperation(Context context, StatEvent statEvent,
            StatsType statsType, StatSettings settings) {
        super(context, statEvent, statsType, settings);
    }

    public ATXitiStatOperation(Context context, StatsType statsType,
            HashMap<String, Object> restoredDatas) {
        super(context, statsType, restoredDatas);
    }

    private void initialize(Context context, StatSettings settings) {
        if (attag == null || atXitiSettings == null || !atXitiSettings.equals(settings)) {
            // The settings must be ATXitiStatSettings, otherwise the cast throws
            // ClassCastException.
            atXitiSettings = (ATXitiStatSettings) settings;
            attag = ATTag.init(context, atXitiSettings.getSubDomain(),
                    atXitiSettings.getSiteId(), atXitiSettings.getSubSiteId());
        }
    }

    @Override
    protected Boolean process(String response) throws Exception {
        ATParams atp = new ATParams();

        if (restoredEvent != null) {
            // These keys match the ones written by restoredData.
            currentSettings = new ATXitiStatSettings((String) restoredEvent.get("subDomainId"),
                    (String) restoredEvent.get("siteId"), (String) restoredEvent.get("subSiteId"),
                    (String) restoredEvent.get("pagePattern"), (String) restoredEvent.get("launchTag"),
                    (String) restoredEvent.get("downloadTag"), (String) restoredEvent.get("readerTag"));
            currentEvent = (StatEvent) restoredEvent.get("statEvent");
        }

        // The later branches read their tags from the static atXitiSettings set here.
        initialize(_context, currentSettings);

        if (currentEvent.getType() == StatEventType.READ) {
            atp.setPage(currentEvent.getStatsInfo());
        } else if (currentEvent.getType() == StatEventType.ORDERCREATED) {
            atp.setOrderId(currentEvent.getOrderId());
            atp.setCartId(currentEvent.getCartId());
            atp.setNewCustomer(false);
            atp.setDelivery("");
            atp.setShippingCostWithoutTaxe("0", "0");
            atp.setPaymentMethod("androidInapp");
            atp.setPromotionCode("");
            String price = currentEvent.getPrice();
            if (price != null) {
                atp.setOrderPriceWithTaxes(price);
                atp.setOrderPriceWithoutTaxes(price);
                atp.setOrderPrice(price);
            }
            if (currentEvent.getTaxe() != null) {
                atp.setTaxes(currentEvent.getTaxe());
            }
            atp.setDiscountWithTaxes("0", "0");
            atp.setStatus("1");
            atp.setLevel2("8");
            atp.put("tp", "pre1");

        } else if (currentEvent.getType() == StatEventType.ORDERCANCELED) {
            // Status 2 marks a cancellation; status 3 marks a validation, which also uses page
            // type conf1.
            atp.setOrderId(currentEvent.getOrderId());
            atp.setCartId(currentEvent.getCartId());
            atp.setStatus("2");
        } else if (currentEvent.getType() == StatEventType.ORDERVALIDATED) {

            atp.put("tp", "conf1");
            atp.setLevel2("8");
            atp.setOrderId(currentEvent.getOrderId());
            atp.setCartId(currentEvent.getCartId());

            atp.setStatus("3");
        } else if (currentEvent.getType() == StatEventType.DOWNLOADISSUE) {

            // The click label is the download tag and issue name joined by "::"; for example, tag
            // "dl" and issue "N12" give "dl::N12".
            atp.xt_click(
                    "",
                    atXitiSettings.getDowloadTag() + "::" + currentEvent.getIssueName(),
                    ATParams.clicType.download);
        } else if (currentEvent.getType() == StatEventType.READISSUE) {
            atp.xt_click(
                    "",
                    atXitiSettings.getReadTag() + "::" + currentEvent.getIssueName(),
                    ATParams.clicType.action);

        } else if (currentEvent.getType() == StatEventType.LAUNCHAPP) {
            // The launch tag defaults to an empty string, so without one the app id is used as the
            // page name.
            if (StringUtils.isNullOrEmpty(atXitiSettings.getLaunchTag())) {
                atp.setPage(currentEvent.getAppId());
            } else {
                atp.setPage(atXitiSettings.getLaunchTag());
            }
        } else {
            // Any other event type is sent as an action click named by its stats info.
            atp.xt_click("", currentEvent.getStatsInfo(), ATParams.clicType.action);

        }

        atp.xt_sendTag();

        // Sends immediately. process then returns true, and any error from the tracker propagates
        // as an exception.
        ATTag.sendNow();

        return true;
    }

    @Override
    protected HashMap<String, Object> restoredData() {
        HashMap<String, Object> dict = super.restoredData();

        // currentSettings must be ATXitiStatSettings for this cast to succeed.
        ATXitiStatSettings settings = (ATXitiStatSettings) currentSettings;
        dict.put("subDomainId", settings.getSubDomain());
        dict.put("siteId", settings.getSiteId());
        dict.put("subSiteId", settings.getSubSiteId());
        dict.put("statEvent", currentEvent);
        dict.put("pagePattern", settings.getPagePattern());
        dict.put("launchTag", settings.getLaunchTag());
        dict.put("downloadTag", settings.getDowloadTag());
        dict.put("readerTag", settings.getReadTag());
        return dict;
    }


}
