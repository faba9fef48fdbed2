/*
 * Drives MainActivity under Robolectric through setup, button clicks, key events, overlay touches
 * and surface callbacks. After each action it checks the camera's shadow state (flash mode,
 * preview, release), the "flash_on" preference, the drawables, window brightness, screen flags and
 * toasts. The helpers set the camera-flash feature before the activity is built. They also read
 * its private camera field by reflection and compare background drawables by the resource id each
 * was created from. ShadowBusyCamera replaces Camera.open so that it throws, which lets the tests
 * cover a camera that cannot be reached.
 */
package bridavex.flashlight.extreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The feature flag must be set before setup(), since setup runs the activity's
	 * create/start/resume and the toast in withoutFlashButtonShowsWhiteOverlay is already present
	 * when start(false) returns.
	 */
	private MainActivity start(boolean flash) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Camera camera(MainActivity activity) {
		return ReflectionHelpers.getField(activity, "camera");
	}

	private static boolean flashOn() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("torch flash data", Context.MODE_PRIVATE).getBoolean("flash_on", false);
	}

	/**
	 * Compares the resource ids the two backgrounds were inflated from, so on/off state is checked
	 * through both the button and the full layout.
	 */
	private static void assertImages(MainActivity activity, int button, int background) {
		assertEquals(button, shadowOf(activity.findViewById(R.id.bFlash).getBackground()).getCreatedFromResId());
		assertEquals(background, shadowOf(activity.findViewById(R.id.layout).getBackground()).getCreatedFromResId());
	}

	private static float brightness(MainActivity activity) {
		return activity.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void startSetsUpScreenAndCamera() throws Exception {
		// Brightness mode is forced to automatic first, so the assertion below proves the activity
		// itself switched it to manual.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		MainActivity activity = start(true);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.top_layout).getVisibility());
		assertImages(activity, R.drawable.button_off, R.drawable.bg_off);
		SurfaceView preview = activity.findViewById(R.id.PREVIEW);
		// The camera's preview display must be the holder of the PREVIEW SurfaceView, which shows
		// that startup bound the camera to that surface.
		assertSame(preview.getHolder(), shadowOf(camera(activity)).getPreviewDisplay());
		// With flash present, startup shows no toast at all.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startPicksLayoutByDisplayWidth() {
		// The mdpi qualifier makes one dp equal one pixel, so for example w380dp must yield a 160
		// px button and w379dp a 120 px one; the 380/379 pair probes the exact width where the
		// layout changes.
		String[] widths = {"w500dp", "w380dp", "w379dp"};
		int[] buttonSizes = {200, 160, 120};
		for (int i = 0; i < widths.length; i++) {
			RuntimeEnvironment.setQualifiers(widths[i] + "-mdpi");
			View button = start(true).findViewById(R.id.bFlash);
			assertEquals(widths[i], buttonSizes[i], button.getLayoutParams().width);
		}
	}

	@Test
	public void flashButtonSwitchesTorch() {
		MainActivity activity = start(true);
		Camera camera = camera(activity);
		View button = activity.findViewById(R.id.bFlash);

		// The first click turns the torch on, and the second sets FLASH_MODE_OFF and stops the
		// preview without releasing the camera.
		button.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertTrue(flashOn());
		assertImages(activity, R.drawable.button_on, R.drawable.bg_on);

		button.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).isPreviewing());
		assertFalse(flashOn());
		assertImages(activity, R.drawable.button_off, R.drawable.bg_off);
	}

	@Test
	public void flashButtonToastsWhenCameraFails() {
		MainActivity activity = start(true);
		// Clearing the field makes the activity act as if it has no camera; the click must then
		// toast and leave the flag false and the off images shown.
		ReflectionHelpers.setField(activity, "camera", null);
		activity.findViewById(R.id.bFlash).performClick();
		assertEquals("No Flash Light", ShadowToast.getTextOfLatestToast());
		assertFalse(flashOn());
		assertImages(activity, R.drawable.button_off, R.drawable.bg_off);
	}

	@Test
	public void withoutFlashButtonShowsWhiteOverlay() {
		// Without the flash feature the button shows a white overlay at full brightness (1.0), and
		// touching the overlay hides it and drops brightness to 0.1.
		MainActivity activity = start(false);
		assertEquals("Don't have flash Light", ShadowToast.getTextOfLatestToast());
		View overlay = activity.findViewById(R.id.top_layout);

		activity.findViewById(R.id.bFlash).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(1.0f, brightness(activity), 0.001f);

		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10) with meta state 0 is enough to dismiss the overlay; no
		// ACTION_UP is sent.
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertEquals(0.1f, brightness(activity), 0.001f);
	}

	@Test
	public void startShowsBannerAd() {
		// The banner must be present in the inflated layout as an AdView and visible on screen.
		View adView = start(true).findViewById(R.id.adView);
		assertTrue(adView instanceof AdView);
		assertTrue(adView.isShown());
	}

	@Test
	public void backKeyReleasesCameraAndCloses() {
		MainActivity activity = start(true);
		Camera camera = camera(activity);
		activity.findViewById(R.id.bFlash).performClick();

		// Both down and up are dispatched so the full back-key handling runs; it must clear the
		// flag, stop the preview, release the camera and finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(flashOn());
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cameraIsLeftAloneOnceReleased() {
		// With an interstitial shown, the back key releases the camera and the activity stays open;
		// a later tap must not use the released camera.
		MainActivity activity = start(true);
		Camera camera = camera(activity);
		View button = activity.findViewById(R.id.bFlash);
		button.performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		button.performClick();
		// Torch mode surviving the second tap shows that the click did not change the released
		// camera's parameters.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
	}

	@Test
	public void destroyReleasesCamera() {
		// Destroying through the controller runs the activity's onDestroy, which must release the
		// camera taken during setup.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Camera camera = camera(controller.get());
		controller.destroy();
		assertTrue(shadowOf(camera).isReleased());
	}

	/**
	 * Makes every Camera.open throw, as it does when the camera service refuses a connection, so
	 * startup and surface creation run without a usable camera.
	 */
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void startWithCameraHeldElsewhereToastsOnTap() {
		MainActivity activity = start(true);
		SurfaceView preview = activity.findViewById(R.id.PREVIEW);
		// The fake holder only records callbacks, so surfaceCreated is fired by hand; the activity
		// must survive the failing open there and still toast on tap.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		activity.findViewById(R.id.bFlash).performClick();
		assertEquals("No Flash Light", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewSurfaceCallbacks() {
		MainActivity activity = start(true);
		Camera camera = camera(activity);
		SurfaceView preview = activity.findViewById(R.id.PREVIEW);
		// A holder from a fresh SurfaceView lets assertSame tell the re-attached surface apart
		// from the original one.
		SurfaceHolder newSurface = new SurfaceView(activity).getHolder();

		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(newSurface);
		}
		assertSame(newSurface, shadowOf(camera).getPreviewDisplay());

		// The torch is switched on first, so the check after surfaceDestroyed shows that a running
		// preview is stopped.
		activity.findViewById(R.id.bFlash).performClick();
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(newSurface);
		}
		assertFalse(shadowOf(camera).isPreviewing());
	}
}
