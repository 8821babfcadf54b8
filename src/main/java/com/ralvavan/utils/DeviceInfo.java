/*
 * Gathers device facts once at construction (pixel screen size, display language, SDK level,
 * device type, hardware id, model and manufacturer) into a string-keyed map, then refreshes the
 * connection entry each time the map is requested. getInstance keeps one shared instance, so only
 * the first context passed is used, and toDictionary returns that same map object on every call.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.net.ConnectionType;
import com.ralvavan.utils.net.NetworkUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

/**
 * Store the information about the device (Screen size, current language,
 * connection status, ...
 * 
 */
public class DeviceInfo
{
	private Context _context;
	private static DeviceInfo _deviceInfo;

	private int _displayHeight;
	private int _displayWidth;

	private String _screenSize;

	HashMap<String, Object> _deviceInfoDictionary;

	public DeviceInfo(Context context)
	{
		_context = context;

		WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		_displayHeight = metrics.heightPixels;
		_displayWidth = metrics.widthPixels;

		// Width comes first, so a 1080-wide, 1920-high display gives "1080x1920".
		_screenSize = _displayWidth + "x" + _displayHeight;

		_deviceInfoDictionary = new HashMap<String, Object>();
		_deviceInfoDictionary.put("screenSize", _screenSize);
		_deviceInfoDictionary.put("lng", Locale.getDefault().getDisplayLanguage());
		_deviceInfoDictionary.put("os", Build.VERSION.SDK_INT);

		DeviceUtils.DeviceType type = DeviceUtils.getDeviceType(_context);
		_deviceInfoDictionary.put("deviceType", type.toString());

		// May store null when neither a telephony id nor a usable Wi-Fi MAC is found.
		_deviceInfoDictionary.put("idclient", DeviceUtils.getHardwareDeviceID(_context));
		_deviceInfoDictionary.put("mdl", android.os.Build.DEVICE);
		_deviceInfoDictionary.put("manufact", android.os.Build.MANUFACTURER);
	}

	private void computeAvailableConnection()
	{
		EnumSet<ConnectionType> connections = NetworkUtils.getAvailableConnection(_context);
		String connectionType = "";
		for (ConnectionType type : connections)
		{
			switch (type)
			{
			case MOBILE:
				connectionType += "gsm;";
				break;
			case WIFI:
				connectionType += "wifi;";
				break;
			case ETHERNET:
				connectionType += "ethernet;";
				break;
			case WIMAX:
				connectionType += "wimax;";
				break;

			default:
				break;
			}
		}
		if (connectionType.equals(""))
		{
			connectionType = "offline";
		}
		else
		{
			// Drops the trailing separator, so "gsm;wifi;" becomes "gsm;wifi".
			connectionType = connectionType.substring(0, connectionType.length() - 1);
		}

		_deviceInfoDictionary.put("cn", connectionType);
	}

	public static DeviceInfo getInstance(Context context)
	{
		// Once an instance exists, later context arguments are ignored.
		if (_deviceInfo == null)
			_deviceInfo = new DeviceInfo(context);

		return _deviceInfo;
	}

	public HashMap<String, Object> toDictionary()
	{
		// Recomputed on each call, so "cn" reflects connectivity at call time.
		computeAvailableConnection();

		return _deviceInfoDictionary;
	}
}
