package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.crypto.MD5;

import java.util.List;
import java.util.UUID;

/**
 * Provide utility functions to get device information such as wifi addresses,
 * device IDs, etc...
 */
public class DeviceUtils
{
	// /////////////////////OPEN UDID ///////////////

	/**
	 * Data for getOpenUDID()
	 */
	private static final String PREF_NAME = "AFDeviceUtilsData";
	/**
	 * getHardwareDeviceID and getRandomUUID store under this same key and share universalDeviceID,
	 * so whichever runs first fixes the value the other returns.
	 */
	private static final String PREF_DEVICE_ID_KEY = "deviceID";
	private static String universalDeviceID = null; // used to keep the device
													// id in memory for fast
													// access

	/**
	 * Different device's type
	 * 
	 */
	public static enum DeviceType
	{
		/**
		 * TWENNER_TABLET has no case in toString(), so it reads as "None", the same text as NONE.
		 */
		NONE(-1), PHONE(0), TABLET(1), TWENNER_TABLET(2);

		private int _type;

		private DeviceType(int type)
		{
			_type = type;
		}

		@Override
		public String toString()
		{
			String res = "None";
			switch (_type)
			{
			case 0:
				res = "Phone";
				break;
			case 1:
				res = "Tablet";
				break;
			default:
				break;
			}
			return res;
		}
	};

	/**
	 * Return the device density.
	 * 
	 * @return The density of the device, represented as a DisplayMetrics
	 *         constant.
	 * @param c
	 *            The application context
	 */
	public static int getDensity(Context c)
	{
		// Return the density
		return c.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Return the Display Size of the device
	 * 
	 * @param c
	 *            The application context
	 * @return A point whose x/y are width and height of the current display
	 *         Note*** : Prefer referring to smallestScreenWidthDp instead of
	 *         getDisplaySize !
	 */
	public static Point getDisplaySize(Context c)
	{
		Point pScreenSize = new Point();
		Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// If old API : GetWidth and GetHeight from display. Else use Size.
		if (Build.VERSION.SDK_INT < 13)
		{
			// Below API 13 there is no Display.getSize, so the older getWidth/getHeight are used.
			pScreenSize.x = display.getWidth();
			pScreenSize.y = display.getHeight();
		}
		else
		{
			display.getSize(pScreenSize);
		}

		return pScreenSize;
	}

	/**
	 * Attempts to return the absolute screen size in Pixels, read from the
	 * display metrics of the resources.
	 * 
	 * @param c
	 *            The application context
	 * @return A Rect (top left Coordinate is (0,0), bottom right coordinate is
	 *         real screen dimension i.e width/height)
	 */
	@Deprecated
	public static Rect getScreenPixelSize(Context c)
	{
		return new Rect(0, 0, c.getResources().getDisplayMetrics().widthPixels, c.getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * Attempts to get the MAC address of the device
	 * 
	 * 
	 * @param c
	 *            The application context
	 * @return The MAC Address as a String
	 */
	public static String getWifiMacAdress(Context c)
	{
		WifiManager wifiMan = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		// Can be null or empty; getHardwareDeviceID checks both before using it.
		return wifiInf.getMacAddress();
	}

	/**
	 * Return the Unique device ID (as provided by telephony framework. Require
	 * permission READ_PHONE_STATE)
	 * 
	 * 
	 * @param c
	 *            The application context
	 * @return The IMEI or MEID code as String
	 */
	public static String getTelephonyDeviceID(Context c)
	{
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Returns a Unique ID for this device. Prefer this method to
	 * getTelephonyDeviceID().
	 * 
	 * The function tries to get an identifier from hardware in the following
	 * order:
	 * 
	 * - Telephony Framework ID (IMEI) - Wifi MAC Address
	 * 
	 * @return Unique device ID as a String
	 */
	public static String getHardwareDeviceID(Context c)
	{

		// The first id found, in memory or in preferences, wins for the whole process; the
		// hardware is not queried again once an id exists.
		if (universalDeviceID == null)
		{
			// Search in shared preferences if already saved
			universalDeviceID = c.getSharedPreferences(PREF_NAME, 0).getString(PREF_DEVICE_ID_KEY, null);

			// Not saved, get Hardware code
			if (universalDeviceID == null)
			{
				// Try to get IMEI
				String imei = getTelephonyDeviceID(c);
				// The IMEI is hashed rather than stored raw; an empty or null IMEI falls through
				// to the MAC address.
				if (imei != null && !imei.contentEquals(""))
					universalDeviceID = new String(MD5.getHashString(imei));

				// Try to get globalMac
				if (universalDeviceID == null)
				{
					String macAdress = getWifiMacAdress(c);
					if (macAdress != null && !macAdress.contentEquals("") && !macAdress.contentEquals("02:00:00:00:00:00"))
						universalDeviceID = new String(MD5.getHashString(macAdress));
					else
						universalDeviceID = null;
				}

				// If we found an id, save it for further usage
				if (universalDeviceID != null)
				{
					// Stored only when an id was found, so a device with neither IMEI nor MAC
					// returns null and retries on the next call.
					SharedPreferences prefsWritable = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = prefsWritable.edit();
					prefsEditor.putString(PREF_DEVICE_ID_KEY, universalDeviceID);
					prefsEditor.commit();
				}
			}
		}

		return universalDeviceID;
	}

	/**
	 * Get a Random UUID.
	 * 
	 * If the UUID has been saved for this application, return it.
	 * 
	 * @param c
	 *            application context
	 * @return A String reprensenting the UUID
	 */
	public static String getRandomUUID(Context c)
	{
		// If getHardwareDeviceID has already set an id, that id is returned here instead of a
		// random UUID.
		if (universalDeviceID == null)
		{
			// Search in shared preferences if already saved
			universalDeviceID = c.getSharedPreferences(PREF_NAME, 0).getString(PREF_DEVICE_ID_KEY, null);

			// Not saved, generate a new one
			if (universalDeviceID == null)
			{
				// Generated only when nothing is stored under the shared key; it is persisted so
				// it stays the same across restarts.
				universalDeviceID = UUID.randomUUID().toString();
				SharedPreferences prefsWritable = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = prefsWritable.edit();
				prefsEditor.putString(PREF_DEVICE_ID_KEY, universalDeviceID);
				prefsEditor.commit();
			}
		}
		return universalDeviceID;
	}

	/**
	 * return a UDID using either getHardwareDeviceID, or getRandomUUID in case
	 * hardwareDevice ID fails to provide an ID.
	 * 
	 * @param c
	 * @return a valid UDID as a String
	 */
	public static String getOpenUDID(Context c)
	{
		// A null here means neither IMEI nor MAC was usable, so a random UUID is generated and
		// stored under the same key.
		String id = DeviceUtils.getHardwareDeviceID(c);
		if (id == null)
			id = DeviceUtils.getRandomUUID(c);

		return id;
	}

	/**
	 * Returns the SharedPreferences of the first installed
	 * application whose package name starts with the given prefix. Use this if
	 * you want to access the same shared preferences across different
	 * applications.
	 * 
	 * @param c
	 *            The application context
	 * @param packagePrefix
	 *            The package name of prefix used to access the shared
	 *            preferences
	 * @param pref_name
	 *            The shared preference file name for which you want to access
	 *            from an external application
	 * @return the shared preferences, or null if no matching package was found
	 */

	public static SharedPreferences getReadableSharedPrefs(Context c, String packagePrefix, String pref_name)
	{
		SharedPreferences prefs = null;
		List<ApplicationInfo> appList = c.getPackageManager().getInstalledApplications(0);

		// The loop stops at the first matching package whose context could be created; a package
		// that throws is skipped.
		for (int i = 0; prefs == null && i < appList.size(); i++)
		{
			if (appList.get(i).packageName.startsWith(packagePrefix))
			{
				try
				{
					Context ctx = c.createPackageContext(appList.get(i).packageName, Context.CONTEXT_INCLUDE_CODE);
					prefs = ctx.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}

			}
		}
		return prefs;
	}

	@SuppressLint("NewApi")
	public static DeviceType getDeviceType(Context context)
	{
		DeviceType res = DeviceType.PHONE;
		// Below 11 always PHONE; 11 to 13 always TABLET; from 14 on the smallest screen width
		// decides.
		if (android.os.Build.VERSION.SDK_INT < 11)
		{
			// Less than 11 honeycomb
			res = DeviceType.PHONE;
		}
		else if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT < 14)
		{
			// > 11 honeycomb AND < 14 (Ice cream sandwich) = TABLET
			res = DeviceType.TABLET;
		}
		else
		{
			// 14 (Ice cream sandwich) and above : decide from the smallest
			// screen width
			Configuration config = context.getResources().getConfiguration();
			// At least 600dp gives TABLET, 480 to 599 TWENNER_TABLET, below 480 PHONE.
			if (config.smallestScreenWidthDp >= 600)
			{
				res = DeviceType.TABLET;
			}
			else if (config.smallestScreenWidthDp >= 480)
			{
				res = DeviceType.TWENNER_TABLET;
			}
			else
			{
				res = DeviceType.PHONE;
			}
		}

		return res;
	}

	/**
	 * Returns the DP size of the smallest width for the application screen.
	 * 
	 * @param c
	 *            a {@link Context} to access resources / device capabilities.
	 * @return the smallest width as an {@link Integer} in dp.
	 */
	public static int getSmallestScreenWithDP(Context c)
	{
		int smallestScreenWidthDp;

		// If old API : compute it from the display size,
		// else use provided field of API >= 13
		if (Build.VERSION.SDK_INT < 13)
		{
			// Takes the shorter side in pixels and converts it to dp, assuming the same density on
			// both axes.
			Point screenSize = DeviceUtils.getDisplaySize(c);

			// ASSUMING DENSITY FACTOR ISOTROPIC ?!!
			int smallestWidth = Math.min(screenSize.x, screenSize.y);

			smallestScreenWidthDp = Pixels.convertPixelsToDips(c, smallestWidth);
		}
		else
		{
			Configuration config = c.getResources().getConfiguration();
			smallestScreenWidthDp = config.smallestScreenWidthDp;
		}

		return smallestScreenWidthDp;
	}
}
