package bridavex.flashlight.extreme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;

/**
 * Writes "flash_on" as true on every broadcast. It neither opens the camera nor reads the two
 * static fields, so the flag can claim the light is on while it is off.
 */
public class FlashlightWidgetReceiver extends BroadcastReceiver 
{
	private static boolean isLightOn = false;
	private static Camera camera;
	
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor myPreferencesEditor;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{	
		mySharedPreferences = context.getSharedPreferences("torch flash data",Context.MODE_PRIVATE);
		myPreferencesEditor = mySharedPreferences.edit();
		myPreferencesEditor.clear();
		myPreferencesEditor.putBoolean("flash_on", true);
		myPreferencesEditor.commit();
		
	}


		


}
