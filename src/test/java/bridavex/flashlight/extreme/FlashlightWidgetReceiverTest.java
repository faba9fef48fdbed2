/*
 * Checks the flashlight widget's broadcast receiver by sending its action twice through the
 * application. The first broadcast must leave the receiver's static camera in torch mode with
 * preview running, and must set "flash_on" in the "torch flash data" preferences. The second must
 * release that same camera and clear the flag.
 */
package bridavex.flashlight.extreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashlightWidgetReceiverTest {

	@Test
	public void broadcastsSwitchTorchOnAndOff() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("torch flash data", Context.MODE_PRIVATE);
		Intent intent = new Intent("bridavex.flashlight.extreme.FLASHLIGHT");

		app.sendBroadcast(intent);
		// Idling the main looper delivers the queued broadcast, so the receiver has run before
		// anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
		// The private static field is read once, and the same Camera object is checked again after
		// the second broadcast.
		Camera camera = ReflectionHelpers.getStaticField(FlashlightWidgetReceiver.class, "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		// Each default is the opposite of the expected value, so a key that was never written
		// fails the assertion.
		assertTrue(prefs.getBoolean("flash_on", false));

		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(prefs.getBoolean("flash_on", true));
	}
}
