/*
 * On each broadcast, toggles the back camera's torch: when off it opens the camera and starts a
 * torch-mode preview, and when on it turns the flash off, stops the preview and releases the
 * camera. It then stores the new state under the same preferences file and key that MainActivity
 * writes.
 */
package bridavex.flashlight.extreme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;

/**
 * Switches the torch on each broadcast, keeping its camera and state in the two static fields
 * between broadcasts, and writes "flash_on" as the new state.
 */
public class FlashlightWidgetReceiver extends BroadcastReceiver 
{
	/**
	 * Static so the state and the open camera outlive this receiver object between broadcasts.
	 */
	private static boolean isLightOn = false;
	private static Camera camera;
	
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor myPreferencesEditor;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		if (!isLightOn) {
			camera = Camera.open();
			Camera.Parameters para = camera.getParameters();
			para.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(para);
			camera.startPreview();
			isLightOn = true;
		} else {
			Camera.Parameters para = camera.getParameters();
			para.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(para);
			camera.stopPreview();
			camera.release();
			// Cleared after release so the next broadcast opens a fresh camera.
			camera = null;
			isLightOn = false;
		}
		
		mySharedPreferences = context.getSharedPreferences("torch flash data",Context.MODE_PRIVATE);
		myPreferencesEditor = mySharedPreferences.edit();
		// Clearing first leaves "flash_on" as the file's only key.
		myPreferencesEditor.clear();
		myPreferencesEditor.putBoolean("flash_on", isLightOn);
		myPreferencesEditor.commit();
		
	}


		


}
