/*
 * Checks that the error banner's visibility follows its set of error types. Adding the first type
 * shows the banner and fades it to full opacity. Removing the last type keeps it visible while it
 * fades out, then sets it to GONE.
 */
package com.ralvavan.dp.template.kiosk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorViewTest {

	@Test
	public void bannerFadesInWithAnErrorAndIsGoneOnceTheLastErrorIsRemoved() {
		ErrorView errorView = new ErrorView(RuntimeEnvironment.getApplication());
		// Starts from a hidden banner so that the first addErrorType call has a change to make.
		errorView.getAnimatedLayoutController().hideWithoutAnimation();
		assertEquals(View.GONE, errorView.getVisibility());

		errorView.addErrorType(ErrorView.ErrorKioskType.INTERNET_UNVAILABLE);
		assertEquals(View.VISIBLE, errorView.getVisibility());
		// Advancing the main looper's clock by 500 ms lets the fade-in run to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1f, errorView.getAlpha(), 0f);

		errorView.removeErrorType(ErrorView.ErrorKioskType.INTERNET_UNVAILABLE);
		// Still fading out.
		assertEquals(View.VISIBLE, errorView.getVisibility());
		// The same 500 ms lets the fade-out finish, after which the banner is GONE rather than
		// just transparent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, errorView.getVisibility());
	}
}
