/*
 * Part of the kiosk server stand-in (stubs/kiosk-server): stands in for the statistics collect
 * servers that the stats libraries send their hits to (Xiti and AT Internet:
 * http://<subdomain>.xiti.com/hit.xiti; Google Analytics v1: http://www.google-analytics.com/__utm.gif;
 * stubs/hosts maps those hosts here). KioskServer records each hit with its host and decoded
 * parameters (hits("/hit.xiti"), hits("/__utm.gif")); the collector answers it as those servers do,
 * with a transparent 1x1 GIF, or refuses it with 503 while it is set unavailable.
 */
package kioskserver;

import java.util.Base64;

public final class StatsCollector {

	/** A transparent 1x1 GIF. */
	static final byte[] PIXEL = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

	private static volatile boolean sAvailable = true;

	private StatsCollector() {
	}

	/** Whether a path is that of a collect server. */
	static boolean collects(String path) {
		return path.equals("/hit.xiti") || path.equals("/__utm.gif");
	}

	/** The status of the answer to a hit. */
	static int status() {
		return sAvailable ? 200 : 503;
	}

	/** While unavailable, every hit gets 503 Service Unavailable. */
	public static void setAvailable(boolean available) {
		sAvailable = available;
	}
}
