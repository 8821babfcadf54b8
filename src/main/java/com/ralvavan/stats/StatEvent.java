package com.ralvavan.stats;

import com.ralvavan.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds one statistics event. toDictionnary turns it into the short-keyed map used for sending or
 * storing.
 */
public class StatEvent {
    private String appId;
    private String issueId;
    private String issueName;
    private String orderId;
    private String cartId;
    private String pageId;
    private String title;
    private StatEventType type;
    private String statsInfo;
    private String currency;
    private String price;
    private String taxePercent;
    private Date date;
    private HashMap<String, Object> extraInfos;

    /**
     * @return the appId
     */
    public String getAppId() {
        return appId;
    }

    /**
     * @param appId the appId to set
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @return the issueId
     */
    public String getIssueId() {
        return issueId;
    }

    /**
     * @param issueId the issueId to set
     */
    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    /**
     * @return the issueName
     */
    public String getIssueName() {
        return issueName;
    }

    /**
     * @param issueName the issueName to set
     */
    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    /**
     * @return the orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @param ordertId the orderId to set
     */
    public void setOrderId(String ordertId) {
        this.orderId = ordertId;
    }

    /**
     * @return the cartId
     */
    public String getCartId() {
        return cartId;
    }

    /**
     * @param cartId the cartId to set
     */
    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    /**
     * @return the pageId
     */
    public String getPageId() {
        return pageId;
    }

    /**
     * @param pageId the pageId to set
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTtitle(String title) {
        this.title = title;
    }

    /**
     * @return the type
     */
    public StatEventType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(StatEventType type) {
        this.type = type;
    }

    /**
     * @return the opt values
     */
    public String getStatsInfo() {
        return statsInfo;
    }

    /**
     * @param statsInfo the opt values to set
     */
    public void setStatsInfo(String statsInfo) {
        // A null value is stored as "", so after this call getStatsInfo never returns null.
        this.statsInfo = statsInfo != null ? statsInfo : "";

    }

    /**
     * @return the date
     */
    public Date getDate() {
        return date;
    }

    /**
     * @param taxe the taxe percent to set
     */
    public void setTaxe(String taxe) {
        this.taxePercent = taxe;
    }

    public String getTaxe() {
        return this.taxePercent;
    }

    /**
     * @param currency the currency to set
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return this.currency;
    }

    /**
     * @param price the price to set
     */
    public void setPrice(String price) {
        this.price = price;

    }

    public String getPrice() {
        return this.price;
    }

    /**
     * @param date the date to set
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public HashMap<String, Object> getExtraInfos() {
        return this.extraInfos;
    }

    public void setExtraInfos(HashMap<String, Object> extra) {
        this.extraInfos = extra;
    }

    /**
     * Returns null unless statsInfo is empty and both the pattern and pageId are non-empty. %a
     * becomes the article, %p the page and %t the title. For example, pageId "3-12" with pattern
     * "%a/%p" gives "3/12", and pageId "12" gives "/12".
     */
    public String getPageName(String pagePattern) {
        String pageName = null;
        if (StringUtils.isNullOrEmpty(statsInfo) && !StringUtils.isNullOrEmpty(pagePattern) && !StringUtils.isNullOrEmpty(this.pageId)) {
            pageName = pagePattern;
            String article = "";
            String page;

            // pageId is either "page" or "article-page"
            String[] res = pageId.split("-");
            // Only the first two parts are used, so "a-b-c" yields article "a" and page "b".
            if (res.length > 1) {
                article = res[0];
                page = res[1];
            } else {
                page = pageId;
            }

            pageName = pageName.replace("%a", article);
            pageName = pageName.replace("%p", page);
            pageName = pageName.replace("%t", this.title != null ? this.title : "");

        }
        return pageName;
    }

    /**
     * Always writes the keys t, i, p, o, dt and d. A missing or empty value is written as "". The
     * key tz is added only when a date is set.
     */
    public HashMap<String, Object> toDictionnary() {
        HashMap<String, Object> dictionary = new HashMap<String, Object>();
        dictionary.put("t", this.type.toString());
        if (StringUtils.isNullOrEmpty(this.issueId)) {
            dictionary.put("i", "");
        } else {
            dictionary.put("i", this.issueId);
        }

        if (StringUtils.isNullOrEmpty(this.pageId)) {
            dictionary.put("p", "");
        } else {
            dictionary.put("p", this.pageId);
        }
        if (StringUtils.isNullOrEmpty(this.statsInfo)) {
            dictionary.put("o", "");
        } else {
            dictionary.put("o", this.statsInfo);
        }
        if (extraInfos == null) {
            dictionary.put("dt", "");
        } else {
            dictionary.put("dt", extraInfos);
        }

        if (this.date == null) {
            dictionary.put("d", "");
        } else {
            // Whole seconds since the epoch, as a decimal string. For example, 1500000000123 ms
            // becomes "1500000000".
            dictionary.put(
                    "d",
                    Long.valueOf(this.date.getTime() / 1000L).toString());
            // Raw offset of the device's default time zone, in seconds, for the current time
            // rather than the event date. ZONE_OFFSET excludes daylight saving, so UTC+1 gives
            // 3600.
            Long longTimeTZ = (long) Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000;
            dictionary.put("tz", longTimeTZ);
        }

        return dictionary;
    }
}
