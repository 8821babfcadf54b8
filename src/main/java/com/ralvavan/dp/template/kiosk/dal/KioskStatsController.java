/*
 * Turns kiosk events into analytics calls on the StatsController returned by getInstance. When the
 * stat type resource reads "ATXiti", the constructor first registers XiTi settings built from
 * string resources. For any other type nothing is registered here, but events are still passed to
 * the controller. Purchase and subscription events build an order key from a device id, and each
 * falls back to a random UUID when no hardware id is returned.
 */
package com.ralvavan.dp.template.kiosk.dal;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stats.ATXitiStatSettings;
import com.ralvavan.stats.StatSettings;
import com.ralvavan.stats.StatsController;
import com.ralvavan.utils.DeviceUtils;
import com.ruizimag.ruizi2013.R;

public class KioskStatsController
        implements KioskListener
{
    private StatsController _controller;
    private Context _context;

    public KioskStatsController(Context context)
    {
        _controller = StatsController.getInstance(context);

        if (context.getResources().getString(R.string.afdptek_public_stat_type).equals("ATXiti"))
        {
            String subdomain = context.getResources().getString(R.string.afdptek_public_stat_xiti_subdomain);
            String siteId = context.getResources().getString(R.string.afdptek_public_stat_xiti_site_id);
            String subsiteId = context.getResources().getString(R.string.afdptek_public_stat_xiti_subsite_id);
            String launchtag = context.getResources().getString(R.string.afdptek_public_stat_xiti_launch_tag);
            // The local launch tag is always empty, and it is passed ahead of the launch tag read
            // from resources.
            String localLaunchtag = "";
            String downloadTag = context.getResources().getString(R.string.afdptek_public_stat_xiti_download_tag);
            String readTag = context.getResources().getString(R.string.afdptek_public_stat_xiti_read_tag);

            StatSettings kioskStatSettings = new ATXitiStatSettings(subdomain, siteId, subsiteId, localLaunchtag,
                    launchtag, downloadTag, readTag);

            _controller.register("kioskStatController", kioskStatSettings);
        }

        _context = context;
    }

    @Override
    public void onDownload(Issue issue)
    {
        _controller.downloadIssue(issue.getId(), issue.getName());
    }

    @Override
    public void onRead(Issue issue)
    {
        _controller.readIssue(issue.getId(), issue.getName());
    }

    @Override
    public void onBuy(String sku, String transactionId, Issue issue)
    {

        // Falls back to a random UUID when no hardware id is returned; whether that UUID stays the
        // same across calls depends on DeviceUtils.
        String deviceId = DeviceUtils.getHardwareDeviceID(_context);
        if (deviceId == null)
        {
            deviceId = DeviceUtils.getRandomUUID(_context);
        }

        if (issue != null)
        {
            // The order key joins device id and issue id; for example device "abc" and issue "42"
            // give "abc42". The issue's product price is sent with the fixed values "0" and "" for
            // the last two fields.
            _controller.createOrder(issue.getId(), deviceId + issue.getId(), transactionId, issue.getProduct().getPrice(), "0", "");
        }
        else
        {
            // With no issue, the SKU takes the place of the item id and of the key suffix, and the
            // price is empty.
            _controller.createOrder(sku, deviceId + sku, transactionId, "", "0", "");
        }
    }

    @Override
    public void onInitialized()
    {
        _controller.launchApp(_context.getPackageName());
    }

    @Override
    public void onSubscription(String productId)
    {
        String deviceId = DeviceUtils.getHardwareDeviceID(_context);
        if (deviceId == null)
        {
            deviceId = DeviceUtils.getRandomUUID(_context);
        }

        // Subscriptions use the literal item id "subscription" and the bare device id as key, with
        // productId in the argument slot where onBuy passes transactionId.
        _controller.createOrder("subscription", deviceId, productId, "", "0", "");
    }

    @Override
    public void onIssueBought(Issue issue, String requestId)
    {
        String deviceId = DeviceUtils.getHardwareDeviceID(_context);
        if (deviceId == null)
        {
            deviceId = DeviceUtils.getRandomUUID(_context);
        }

        // Uses the same deviceId + issueId key form as onBuy; with no issue, the item id is empty
        // and the key is just the device id.
        if (issue != null)
        {
            _controller.validateOrder(issue.getId(), deviceId + issue.getId(), requestId);
        }
        else
        {
            _controller.validateOrder("", deviceId, requestId);
        }
    }

    @Override
    public void onSubscriptionBought(String requestId)
    {
        String deviceId = DeviceUtils.getHardwareDeviceID(_context);
        if (deviceId == null)
        {
            deviceId = DeviceUtils.getRandomUUID(_context);
        }

        _controller.validateOrder("subscription", deviceId, requestId);
    }
}
