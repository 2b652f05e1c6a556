/*
 * Runs a torch screen that lights the camera flash or, when no flash is usable, switches to a
 * full-screen coloured panel, and shows battery level and temperature from battery broadcasts.
 * onCreate binds the views, prepares the click sound, probes the flash (opening the camera and
 * reading its parameters), restores the menu panel state from preferences and registers the
 * battery receiver. The on button goes through flashFunctionCalled, which either toggles the torch
 * or starts or stops a background thread that blinks it at the period picked in the blink dialog.
 * camera, params, is_FlashOn and interrupted are shared by the UI thread and that blink thread.
 */
package tk.pelrolio.mytorch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class MyTorchActivity extends Activity implements View.OnClickListener{

	ImageButton on,sound, menu,info,exit,flashExit;
	TextView battery,temperature,blinker;
	LinearLayout blink_layout,flashScreen_layout,mainScreen_layout,temperature_layout,info_layout,ll_menu;
	/**
	 * flashFound chooses between camera torch and screen light, is_FlashOn mirrors the torch
	 * state, and is_blinkOn is true while the blink thread runs.
	 */
	boolean flashFound = false,is_FlashOn,is_blinkOn;
	/**
	 * Volatile so that the blink thread sees writes made on the UI thread at its next loop check.
	 */
	volatile boolean interrupted;
	int music=0;
	SoundPool sp;
	float volume;
	boolean music_state=true;
	/**
	 * Flipped on every battery broadcast, so the temperature label alternates between Celsius and
	 * Fahrenheit.
	 */
	boolean temp_celsius = true;
	/**
	 * True means the info panel is hidden; the value is stored under "menuKey".
	 */
	boolean menu_counter = true;
	/**
	 * pickedValue 0 means no blink frequency is chosen and the on button toggles a steady torch; 1
	 * to 9 come from the picker. Duration is the blink half-period in milliseconds.
	 */
	int pickedValue=0,Duration;
	Button white;
	NumberPicker picker;
	/**
	 * Only taps after the first one change the flash screen colour, and the count is never reset.
	 */
	int colorCounter=0;
	float temp,Fahrenheit;
	private static String FILE_NAME = "menuPreference";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_torch);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        initializeVariable();
        loadMusic();
        checkFlash();  
        setInfoMenu();
        // The receiver is unregistered in onDestroy. Because battery-changed is a sticky
        // broadcast, the labels are filled as soon as it is registered.
        registerReceiver(batteryInfoReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));   
        on.setOnClickListener(this);
        sound.setOnClickListener(this);
        menu.setOnClickListener(this);
        info.setOnClickListener(this);
        exit.setOnClickListener(this);
        blink_layout.setOnClickListener(this);
        flashExit.setOnClickListener(this);
        white.setOnClickListener(this);
        flashScreen_layout.setOnClickListener(this);
    }

    private void setInfoMenu() {
    	SharedPreferences menuPref = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		// Defaults to true when the key is missing, so on a first launch the panel is hidden and
		// the arrow points down.
		menu_counter  = menuPref.getBoolean("menuKey", true);
		if(!menu_counter){
			info_layout.setVisibility(View.VISIBLE);
			menu.setImageResource(R.drawable.up);
			menu_counter = false;
		}else{
			info_layout.setVisibility(View.INVISIBLE);
			menu.setImageResource(R.drawable.down);
			menu_counter =true;
		}
		
	}
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
    	  int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); 
          int getTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
          battery.setText(level + "%");
          // EXTRA_TEMPERATURE is in tenths of a degree, and the integer division drops the
          // fraction. For example, 357 gives 35.0 °C and 35*9/5+32 = 95.0 °F.
          temp = getTemp/10;
          Fahrenheit = (temp * 9)/5 + 32;
          if(temp_celsius){
        	  temperature.setText(temp + " °C");
        	  temp_celsius=false;
          }else{
        	  temperature.setText( Fahrenheit + " °F");
        	  temp_celsius=true;
          }
        }
      };

      //Check Device has flash light or not
	private  void checkFlash() {
		try {
		boolean hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
		// Without a flash, the main screen stays and the blink option is removed, so pickedValue
		// stays 0.
		if(!hasFlash){
			flashFound = false;
			mainScreen_layout.setVisibility(View.VISIBLE);
			flashScreen_layout.setVisibility(View.INVISIBLE);
			blink_layout.setVisibility(View.GONE);
		}else{
			flashFound = true;		
			// The camera is held from here until onDestroy releases it, and params is reused by
			// every torch switch.
			camera = Camera.open();
			params = camera.getParameters();
		}
		} catch (Exception e) {
			// The camera is busy or missing: the screen light stands in, as on a device without flash.
			flashFound = false;
			blink_layout.setVisibility(View.GONE);
		 }
		
	}

		private void loadMusic() {
		sp = new SoundPool(1,AudioManager.STREAM_MUSIC,0);//Audio Manage
		try {
		music = sp.load(this, R.raw.onsound, 1);	
		} catch (Exception e) {
		}
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        float maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        // Ratio of the current to the maximum music volume, used for both channels. For example, 7
        // of 15 gives about 0.47.
        volume = actualVolume / maxVolume;
	}
	
	private void playMusic() {
		if(music_state){
		sp.play(music, volume, volume, 1, 0, 1f);
		}
	}

	//This method initializes the views used in this activity
	private  void initializeVariable() {
			on = findViewById(R.id.imageButton_on);
			sound = findViewById(R.id.imageButton_sound);
			exit = findViewById(R.id.imageButton_exit);
			info = findViewById(R.id.imageButton_info);
			menu = findViewById(R.id.imageButton_menu);
			battery = findViewById(R.id.tv_batterylevel);
			temperature = findViewById(R.id.tv_templevel);
			blinker = findViewById(R.id.tv_timer);
			blink_layout = findViewById(R.id.ll_blink);
			ll_menu = findViewById(R.id.ll_details);
			flashScreen_layout = findViewById(R.id.ll_flashScreen);
			mainScreen_layout = findViewById(R.id.ll_mainScreen);
			temperature_layout = findViewById(R.id.ll_batterytemp);
			info_layout = findViewById(R.id.ll_info);
			white = findViewById(R.id.button_white);
			flashExit = findViewById(R.id.imageButton_flashExit);
	}
    
	
	@Override
	public void onClick(View view) {
		//Camera Turn on and off
		if(view.getId()==R.id.imageButton_on){
			if(flashFound){
				flashFunctionCalled();
			}else{	
				screenFlashFunctionCalled();
			}
		}
		
		//music on and off
		else if(view.getId() ==R.id.imageButton_sound){
			// Only updates music_state, which playMusic checks before it plays anything.
			if(music_state){
				sound.setImageResource(R.drawable.musicoff);
				Toast.makeText(getApplicationContext(), "Silent Mode", Toast.LENGTH_SHORT).show();
				music_state=false;
			}
			else{
				sound.setImageResource(R.drawable.musicon);
				Toast.makeText(getApplicationContext(), "Normal Mode", Toast.LENGTH_SHORT).show();		
				music_state=true;
				}
		}
		//Menu will be hided or visible
		else if(view.getId() == R.id.imageButton_menu){
			if(menu_counter){
				info_layout.setVisibility(View.VISIBLE);
				menu.setImageResource(R.drawable.up);
				menu_counter = false;
				
			}else{
				info_layout.setVisibility(View.INVISIBLE);
				menu.setImageResource(R.drawable.down);
				menu_counter =true;
			}
			//menu state store
			
			try {
				// commit writes the new menu_counter synchronously, so setInfoMenu restores the
				// same panel state on the next launch.
				SharedPreferences menuPref = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = menuPref.edit();
				editor.putBoolean("menuKey", menu_counter);
				editor.commit();
			} catch (Exception e) {
			}
			
		}
		//developer info will be displays using another dialog box
		else if(view.getId() == R.id.imageButton_info){	 
	         Intent i = new Intent("tk.pelrolio.mytorch.DEVELOPER_DIALOG");
	         startActivity(i);
		}
		else if(view.getId() == R.id.imageButton_exit){	 
			this.finish();
			System.exit(0);		
		}
		
		//number picker will be shown using dialog box
		else if(view.getId() == R.id.ll_blink){
			View numberPickerView = getLayoutInflater().inflate(R.layout.blink_dialog,null);
			picker = numberPickerView.findViewById(R.id.numberPicker1);
			// The range 1 to 9 matches the cases handled in getPickerValue.
			picker.setMinValue(1);
			picker.setMaxValue(9);
			picker.setWrapSelectorWheel(false);
			// The torch is switched off first, so a later blink starts from is_FlashOn false.
			setFlashOff();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(numberPickerView);
			builder.setTitle("Set Signal Frequency");
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK only stores the frequency and clears interrupted; blinking begins on the
					// next press of the on button. Cancel leaves pickedValue unchanged.
					pickedValue = picker.getValue();
					interrupted = false;
					blinker.setText("Freq : " + pickedValue);
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		//It is used to changing color of the background
		else if(view.getId() == R.id.ll_flashScreen){
			colorCounter ++;
			Random r = new Random();
			if(colorCounter > 1){
				// Each colour component is drawn from 0 to 255, so every tap gives a new random
				// colour.
				flashScreen_layout.setBackgroundColor(Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
			}		
	    }
		
		//changing color to simple white
		else if(view.getId() == R.id.button_white){
			// Resets the colour, but the tap counter keeps its value, so the next panel tap picks
			// a random colour again.
			flashScreen_layout.setBackgroundColor(Color.WHITE);

		}
		
		//it is used to back button 
		else if(view.getId() == R.id.imageButton_flashExit){
			mainScreen_layout.setVisibility(View.VISIBLE);
			flashScreen_layout.setVisibility(View.INVISIBLE);
		}
	}

	//it execute, if the device does not have a flash device
	private  void screenFlashFunctionCalled() {
		if(music_state)
			playMusic();
		mainScreen_layout.setVisibility(View.INVISIBLE);
		flashScreen_layout.setVisibility(View.VISIBLE);
	}

	private void setFlashOff() {
	    playMusic();
		params.setFlashMode(Parameters.FLASH_MODE_OFF);
		camera.setParameters(params);
		camera.stopPreview();	
		is_FlashOn=false;
		on.setImageResource(R.drawable.on);
	}
	private void setFlashOn() {
		playMusic();
	    // Fresh parameters are read before switching to torch mode, replacing whatever the blink
	    // thread last left in params.
	    params = camera.getParameters();
		params.setFlashMode(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(params);
		camera.startPreview();
		is_FlashOn = true;
		on.setImageResource(R.drawable.off);
	}
	private  Camera camera;
	Camera.Parameters params;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the camera is released so that a running blink loop stops at its next check.
		interrupted = true;
		unregisterReceiver(batteryInfoReceiver);
		sp.release();
		if (camera != null) {
			camera.release();
			camera=null;
		}
	}
	
	// it execute, if the device has a flash device
	Thread myThread;
	/**
	 * Handles three cases: with no frequency chosen it toggles a steady torch, while blinking it
	 * stops the thread, and otherwise it starts a blink thread.
	 */
	private  void flashFunctionCalled() {
		if(pickedValue == 0){
			if(is_FlashOn){
				setFlashOff();
			}
			else{
				setFlashOn();
			}
		}else if(is_blinkOn){
			// The flag ends the loop, and interrupt wakes the thread from sleep so that it exits
			// without waiting out Duration.
			interrupted = true;
			myThread.interrupt();
			// The thread ends before params, the camera and is_FlashOn are touched here.
			try {
				myThread.join();
			} catch (InterruptedException e) {
			}
			on.setImageResource(R.drawable.on);
			is_blinkOn=false;
			// Resetting to 0 makes later presses toggle a steady torch until a new frequency is
			// picked.
			pickedValue = 0;
			blinker.setText(" OFF ");
			blink_layout.setClickable(true);
			params.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();	
			is_FlashOn=false;
		}
		else{
			getPickerValue();
			
			myThread = new Thread(){
				@Override
				public void run() {
					// Each pass flips the torch and then sleeps for Duration, so a full on-off
					// cycle takes twice Duration. For example, picked value 5 gives 250 ms on, 250
					// ms off.
					while(!interrupted){
					try {
						if(is_FlashOn){
							params.setFlashMode(Parameters.FLASH_MODE_OFF);
							camera.setParameters(params);
							camera.stopPreview();
							is_FlashOn=false;
						}else{
					        params = camera.getParameters();
							params.setFlashMode(Parameters.FLASH_MODE_TORCH);
							camera.setParameters(params);
							camera.startPreview();
							is_FlashOn = true;
						}	
						// Any exception, including the interrupt, is swallowed here; the loop ends
						// only through the interrupted check.
						Thread.sleep(Duration);
						} catch (Exception e) {
						}
					}}
			};is_blinkOn=true;
			on.setImageResource(R.drawable.off);
			// The blink dialog cannot be opened while the thread runs, so pickedValue stays fixed
			// until blinking is stopped.
			blink_layout.setClickable(false);
			myThread.start();
		}
	}
	
	//milliseconds through a variable paused a thread
	private  void getPickerValue() {
		// Maps 1 to 9 onto 10, 25, 50, 100, 250, 500, 1000, 1250 and 1500 ms, so a higher pick
		// blinks more slowly. Any other value leaves Duration unchanged.
		if(pickedValue==1){
			Duration = 10;
		}
		else if(pickedValue==2){
			Duration = 25;
		}
		else if(pickedValue==3){
			Duration = 50;
		}
		else if(pickedValue==4){
			Duration = 100;
		}
		else if(pickedValue==5){
			Duration = 250;
		}
		else if(pickedValue==6){
			Duration = 500;
		}
		else if(pickedValue==7){
			Duration = 1000;
		}
		else if(pickedValue==8){
			Duration = 1250;
		}
		else if(pickedValue==9){
			Duration = 1500;
	}}
	
}
