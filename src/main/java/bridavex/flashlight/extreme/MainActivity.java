package bridavex.flashlight.extreme;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;

/**
 * Uses the camera preview so torch mode takes effect. When the device has no flash, the button
 * shows a white overlay at full screen brightness instead.
 */
public class MainActivity extends Activity implements SurfaceHolder.Callback{

	private Camera camera;
	boolean isFlashOn = false; //checks flash is on or not  
	private Button bFlash;		//Switch On/Off button
	private PackageManager pm;
	RelativeLayout layout;
	Camera.Parameters para;
	RelativeLayout top_layout;
	int i = 0;
	
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor myPreferencesEditor;
	
	Timer timer;
	
	 
	private InterstitialAd interstitial;
    
    
    
    // SurfaceView to display live preview
    SurfaceView preview=null;
    // Surface holder to get UI
    SurfaceHolder mHolder=null;
    
    boolean checkFlash = true;
	

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		
		// Picks the layout by raw display width in pixels. For example, 420 picks the medium
		// layout and 379 picks the low one. The three ranges cover every width, so a layout is
		// always set.
		if(width >= 500){
			setContentView(R.layout.activity_main);
		}else if(width < 500 && width >= 380){
			setContentView(R.layout.activity_main_medium);
		}else if(width < 380){
			setContentView(R.layout.activity_main_low);
		}
		
		// keep the screen on all the time
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    
		
		
		AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
	    
	    // Writes the system-wide brightness mode as 0 (manual). This is a global setting, so it
	    // affects other apps too.
	    Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	    
		init();
		
	}

	void init(){
		
		mySharedPreferences = getSharedPreferences("torch flash data",Activity.MODE_PRIVATE);
		myPreferencesEditor=mySharedPreferences.edit();
		
		
		bFlash = findViewById(R.id.bFlash);
		layout = findViewById(R.id.layout);
		top_layout = findViewById(R.id.top_layout);
		top_layout.setVisibility(View.INVISIBLE);
		// First check if device is supporting flashlight or not 
		pm = getPackageManager();
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			//device doesn't support flash
			// Show alert message
			Toast.makeText(getApplicationContext(),"Don't have flash Light", Toast.LENGTH_SHORT).show();
			checkFlash= false;
		}
		
		
			// set the switch image for the current state
		if(isFlashOn)
		{
			bFlash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_on));
			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_on));
		}
		else
		{
			bFlash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_off));
			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_off));
		
		
	        // Get a surface
			preview=findViewById(R.id.PREVIEW);
	        mHolder=preview.getHolder();
	        mHolder.addCallback(this);
			
			
			// Camera.open() takes the back camera and holds it exclusively until release. It
			// throws if another app is using it and returns null without a back camera; then
			// camera or para stays null and a tap shows the "No Flash Light" toast.
	        try {
				camera = Camera.open();
				para = camera.getParameters();
	    		camera.setPreviewDisplay(mHolder);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
		}
		    
		// Switch button click event to toggle flash on/off
		bFlash.setOnClickListener(new View.OnClickListener() {
					
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {

					if(checkFlash){
						
						// Only the off path checks camera for null. The on path relies on the
						// catch below, which then shows a toast and leaves isFlashOn unchanged.
						if (isFlashOn) {
							if(camera!=null)
							{
								para.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
								camera.setParameters(para);
								camera.stopPreview();
								isFlashOn = false;
							}
							// Changing button image to switch off image
							bFlash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_off));
							layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_off));
							
						}else{
							try {
								para.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
								camera.setParameters(para);
								camera.startPreview();
								isFlashOn = true;
								
								bFlash.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_on));
								layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_on));
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(),"No Flash Light", Toast.LENGTH_SHORT).show();
							}
						}
						// clear() drops every other key in the file before the flag is written, so
						// "flash_on" is the only entry kept.
						myPreferencesEditor.clear();
						myPreferencesEditor.putBoolean("flash_on", isFlashOn);
						myPreferencesEditor.commit();
					}else{
						// On devices without a flash, the overlay acts as the light. Passing 100
						// maps to screenBrightness 1.0, which is full brightness.
						top_layout.setVisibility(View.VISIBLE);
						setBrightness(100);
					}
				}
			}
		);
		
		top_layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch hides the overlay and dims the window to 0.1. Returning false leaves
				// the event unconsumed.
				top_layout.setVisibility(View.INVISIBLE);
				setBrightness(10);
				return false;
			}
		});
		
		
		
	}
	
	  @Override
	  protected void onStart() 
	  {
	    super.onStart();
	    AdView adView = findViewById(R.id.adView);
	    
	    AdRequest adRequest = new AdRequest.Builder().build();
	    
	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);
	  }
	  
	@Override
	protected void onDestroy() {
		// Releases the camera when the activity goes other than by the back key.
		if(camera != null){
			camera.release();
		}
		super.onDestroy();
	}
	  
	  public void displayInterstitial() 
	  {
		    // If Ads are loaded, show Interstitial else show nothing.
		    if (interstitial.isLoaded()) 
		    {
		      interstitial.show();
		    }
	  }
	
	
	/**
	 * Uses para and camera without null checks, so it must only run after init opened the camera.
	 */
	private void setFlash(){
		para.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(para);
		camera.startPreview();
		
		isFlashOn =  true;
		
		myPreferencesEditor.clear();
		myPreferencesEditor.putBoolean("flash_on", isFlashOn);
		myPreferencesEditor.commit();
		

	}
	
	// Setting Brightness
	private void setBrightness(int brightness) {
	    WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
	    // Maps a 0–100 percentage onto the window's 0.0–1.0 brightness range. For example, 10
	    // becomes 0.1f.
	    layoutpars.screenBrightness =  (float)brightness / 100;
	    getWindow().setAttributes(layoutpars);
 	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
			
			// The flag is reset first so "flash_on" reads false even if releasing the camera
			// fails.
			myPreferencesEditor.clear();
			myPreferencesEditor.putBoolean("flash_on", false);
			myPreferencesEditor.commit();
			
			try {
				if(camera != null){
					camera.stopPreview();
		   			camera.release();
		   			camera = null;
				}
			} catch (Exception e) {
			}
			try {
				// timer is never assigned in this class, so this catch absorbs the null dereference.
				timer.cancel();
			} catch (Exception e) {
			}
			if (interstitial.isLoaded()) 
		    {
		      displayInterstitial();
		      // Returning false while an ad is shown keeps the key from reaching the default
		      // handler, so the activity is not closed then.
		      return false;
		    }
			
		}
		
		
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
    	try {
			// Re-attaches the preview once the surface exists. Setting the display in init can
			// happen before the surface is ready. The catch covers a camera that is null.
			camera.setPreviewDisplay(mHolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// The catch covers a camera that is null or already released.
			camera.stopPreview();
		} catch (Exception e) {
		}
		mHolder = null;
	}

	
	 
	

}
