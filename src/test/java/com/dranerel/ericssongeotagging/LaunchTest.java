/*
 * Starts MainActivity with no one signed in, checks that it passes control to LoginActivity, then
 * builds that screen from the intent and renders it to a PNG. NATIVE graphics mode makes drawing
 * produce real pixels, which the screenshot needs.
 */
package com.dranerel.ericssongeotagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The launcher, signed out, hands over to the login screen; the first screen is saved as a PNG. */
@RunWith(HttpClientRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void signedOutLauncherShowsLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The redirect is only recorded, so the login screen is built from the recorded intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("Sign In", ((Button) login.findViewById(R.id.login_btn_sign_in)).getText().toString());
		assertNotNull(login.findViewById(R.id.login_username));
		assertNotNull(login.findViewById(R.id.login_password));
		screenshot(login, new File("target/screenshots/first-screen.png"));
	}

	/** Lays the window out at phone size and writes what it draws. */
	static void screenshot(Activity activity, File png) throws Exception {
		View v = activity.getWindow().getDecorView();
		// EXACTLY specs force a 480 by 800 size whatever the layout asks for, and layout places
		// the view at the origin before it is drawn.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// Creates target/screenshots if it is missing, so the stream can be opened.
		png.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
