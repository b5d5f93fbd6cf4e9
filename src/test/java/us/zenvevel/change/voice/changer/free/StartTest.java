/*
 * Robolectric tests of the Start activity: its fullscreen window, the route to MainActivity, store
 * and share intents, promoted-app buttons, their bounce animations and restartable shake thread,
 * the menu, and the back press. Ads are detected by the lines logged under the tag Ads, which the
 * ad classes write when they show.
 */
package us.zenvevel.change.voice.changer.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.WindowManager;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * A fresh controller per test, so a test can arrange state such as installed packages before
	 * calling setup.
	 */
	ActivityController<Start> controller = Robolectric.buildActivity(Start.class);

	static boolean logged(String text) {
		// A prefix match, because some lines carry an id after the text.
		return ShadowLog.getLogsForTag("Ads").stream().anyMatch(item -> item.msg.startsWith(text));
	}

	static boolean adShown() {
		// An ad from either network counts as shown.
		return logged("StartApp interstitial shown") || logged("Appnext interstitial shown");
	}

	Intent next(Start start) {
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void opensFullscreenWithAdsAndSplash() {
		Start start = controller.setup().get();
		assertTrue((start.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNotNull(start.findViewById(R.id.ads));
		assertTrue(logged("StartApp initialised") && logged("StartApp splash shown"));
	}

	@Test
	public void recordOpensMainActivity() {
		Start start = controller.setup().get();
		start.start.performClick();
		assertEquals(MainActivity.class.getName(), next(start).getComponent().getClassName());
	}

	@Test
	public void storeButtonOpensNoAdsPageOrShowsAd() {
		Start start = controller.setup().get();
		start.info.performClick();
		assertEquals("market://details?id=us.zenvevel.change.voice.changer.noads", next(start).getDataString());
		assertFalse(adShown());
		// With checkActivities on, starting an activity that nothing resolves fails, so the second
		// click finds no store handler and an ad is expected instead.
		shadowOf(start.getApplication()).checkActivities(true);
		start.info.performClick();
		assertTrue(adShown());
	}

	@Test
	public void shareOffersStoreLink() {
		Start start = controller.setup().get();
		start.send.performClick();
		Intent share = next(start).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://play.google.com/store/apps/details?id=us.zenvevel.change.voice.changer.free",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	static void bounce(Animation animation) throws InterruptedException {
		// Waits up to 700 × 10 ms (7 s) of real time, idling the main looper so posted animation
		// starts can run.
		for (int wait = 0; wait < 700 && !animation.hasStarted(); wait++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void promotedAppsSkipInstalledOpenOwnPagesAndBounce() throws Exception {
		// get() comes before setup() so the packages are installed before onCreate builds the
		// promotion buttons.
		Start start = controller.get();
		// Installs the first 13 promoted packages; only 3 buttons are expected afterwards, so
		// installed apps are left out.
		for (int i = 0; i < 13; i++) {
			PackageInfo info = new PackageInfo();
			info.packageName = start.adPackages[i];
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		controller.setup();
		assertEquals(3, start.ads.getChildCount());
		assertEquals(R.drawable.milk, shadowOf(start.imageAds[0].getDrawable()).getCreatedFromResId());
		start.imageAds[0].performClick();
		assertEquals("market://details?id=us.zenvevel.free.virtual.milk.drink.milky", next(start).getDataString());

		Animation bounce = ReflectionHelpers.getField(start, "bounce");
		Animation bounce2 = ReflectionHelpers.getField(start, "bounce2");
		bounce(bounce);
		// bounce must start first, and bounce2 only later.
		assertTrue(bounce.hasStarted() && !bounce2.hasStarted());
		bounce(bounce2);
		assertTrue(bounce2.hasStarted());
		// After a pause and resume, the old shakeThread must end within 6 s and a live new thread
		// must replace it.
		controller.pause();
		Thread loop = ReflectionHelpers.getStaticField(Start.class, "shakeThread");
		controller.resume();
		loop.join(6000);
		assertFalse(loop.isAlive());
		Thread restarted = ReflectionHelpers.getStaticField(Start.class, "shakeThread");
		assertTrue(restarted != loop && restarted.isAlive());
		controller.pause();
	}

	@Test
	public void menuOpensPublisherSearchAndInfo() {
		Start start = controller.setup().get();
		shadowOf(start).clickMenuItem(R.id.action_settings);
		assertEquals("market://search?q=pub:ExamplePublisher", next(start).getDataString());
		shadowOf(start).clickMenuItem(R.id.action_settings2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog can't be cancelled, and an ad is expected only after its positive button is
		// clicked and the looper idles.
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(adShown());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adShown());
	}

	@Test
	public void backGoesThroughStartAppAndCloses() {
		Start start = controller.setup().get();
		start.onBackPressed();
		// Back must show the back ad and finish the activity.
		assertTrue(logged("StartApp back ad shown") && start.isFinishing());
	}
}
