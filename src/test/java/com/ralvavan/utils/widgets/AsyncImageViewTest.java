package com.ralvavan.utils.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.ralvavan.utils.greendroid.GDApplication;
import com.ralvavan.utils.greendroid.GDUtils;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A cover as the issue cells show it: loaded from its URL in the background, processed, cached
 * and shown; a second view with the same identifier takes it from the cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GDApplication.class)
public class AsyncImageViewTest {

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private HttpServer _server;
	private final AtomicInteger _requests = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		final byte[] png = png(20, 30);
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/cover.png", ex -> {
			_requests.incrementAndGet();
			ex.sendResponseHeaders(200, png.length);
			OutputStream out = ex.getResponseBody();
			out.write(png);
			out.close();
		});
		_server.start();
		ImageLoader.CACHE_SDCARD_DIR_PATH = _tmp.getRoot().getPath();
	}

	@After
	public void stopServer() {
		_server.stop(0);
		ImageLoader.CACHE_SDCARD_DIR_PATH = null;
	}

	@Test
	public void loadsProcessesCachesAndShowsTheImage() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		String url = "http://127.0.0.1:" + _server.getAddress().getPort() + "/cover.png";
		ShadowImageProcessor processor = new ShadowImageProcessor();
		processor.setShadowSize(4);

		FitBottomImageView view = new FitBottomImageView(c);
		view.setDefaultImageResource(android.R.drawable.ic_menu_gallery);
		view.setImageProcessor(processor);
		view.setUrl(url, "42*1*600800", false);
		Bitmap defaultImage = ((BitmapDrawable) view.getDrawable()).getBitmap();

		long end = System.currentTimeMillis() + 10000;
		while (((BitmapDrawable) view.getDrawable()).getBitmap() == defaultImage) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(28, shown.getWidth());
		assertEquals(38, shown.getHeight());

		String key = AsyncImageView.getBitmapIdentifier(url, "42*1*600800", new ShadowImageProcessor());
		assertSame(shown, GDUtils.getImageCache(c).get(key));
		assertEquals(1, _tmp.getRoot().list().length);

		AsyncImageView other = new AsyncImageView(c);
		other.setImageProcessor(processor);
		other.setUrl(url, "42*1*600800", false);
		assertNotNull(other.getDrawable());
		assertSame(shown, ((BitmapDrawable) other.getDrawable()).getBitmap());
		assertEquals(1, _requests.get());
	}

	private static byte[] png(int w, int h) throws Exception {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				image.setRGB(x, y, 0xFF3366CC);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
