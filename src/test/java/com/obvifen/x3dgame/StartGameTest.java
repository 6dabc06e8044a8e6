/*
 * Follows the launch path. The package's launch intent must name SplashActivity, and the splash
 * must start MainActivity and finish itself within two seconds of looper time. MainActivity must
 * then send OnStart and then OnResume to the game and forward onResume to the data SDK. Every
 * received message is printed as object.method(argument) for reading in the test output.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.datasdk.Sdk;
import com.obvifen.platform.SplashActivity;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The README's start command: the launcher from the manifest, the splash, then the game. */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
	@Test
	public void launcherShowsSplashThenStartsTheGame() {
		// The list is static, so clearing it makes index 0 the first message of this launch.
		UnityPlayer.messages.clear();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Advances the main looper's clock by two seconds, so that a start the splash delays up to
		// then has run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Robolectric.buildActivity(MainActivity.class, next).setup();
		System.out.println("The game received:");
		for (String[] m : UnityPlayer.messages)
			System.out.println("  " + m[0] + "." + m[1] + "(" + m[2] + ")");
		assertEquals("OnStart", UnityPlayer.messages.get(0)[1]);
		assertEquals("OnResume", UnityPlayer.messages.get(1)[1]);
		assertTrue(Sdk.getInstance().lifecycleCalls.contains("onResume"));
	}
}
