/*
 * Hosts the game: it loads the native library, builds the GL view with its renderer and touch
 * handler, and hands platform services to WrapperManager. Those services are the accelerometer
 * data, the display, telephony, the vibrator and this activity. It also gives the sound registry
 * its context. Key presses and releases become game key codes that go into the shared event queue
 * of WrapperEventHandler. A text field and button leave the typed text in static fields of
 * WrapperManager. Lifecycle calls are passed on to the GL view and WrapperManager, and the sensor
 * listener is removed on destroy.
 */
package com.daldavel.caligofree;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;

public class WrapperActivity extends Activity 
{
	private GLSurfaceView wrapperView;
	
	private GyroManager gyroManager = GyroManager.getInstance();
	private WrapperManager wrapperManager = WrapperManager.getInstance();
	private WrapperEventHandler handler = WrapperEventHandler.getInstance();
	
	public static String packageName;
	
	private boolean showControls = false;
	
	
	static 
	{
        // Runs when the class is first initialized, so the native code is loaded before onCreate.
        System.loadLibrary("game");
    }
	
    public void onCreate(Bundle savedInstanceState) 
    {	
    	// Set first because SoundManager.SoundCreate builds effect paths from this static field.
    	packageName = getClass().getPackage().getName();
    	
        super.onCreate(savedInstanceState);
        
        Log.i("JAVA", "onCreate");     
               
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // gyro(1)
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// GyroManager smooths the readings into its own array and writes that same array in place,
		// and that array is what is handed to WrapperManager here.
		sensorManager.registerListener(gyroManager, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);		
		wrapperManager.setGyro(gyroManager.getGyro());
		
        // text view
        wrapperManager.initTextView(this); 

        // gl view
        setContentView(R.layout.main);
        wrapperView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
        wrapperView.setOnTouchListener(handler);
        // GLSurfaceView needs setRenderer to be called exactly once; the shared singleton renderer
        // is used.
        wrapperView.setRenderer(WrapperRenderer.getInstance());       
        
        // display
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		wrapperManager.setDisplay(wm.getDefaultDisplay());
		
		// telephony
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		wrapperManager.setTelephonyManager(tm);		
		
		// sound
		SoundManager soundManager = SoundManager.getInstance();
		// AudioClip creation in SoundCreate uses this context, so sound tracks can only be created
		// after this line.
		soundManager.setContext(this);		
		
		// vibrator
		Vibrator viber = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		wrapperManager.setVibrator(viber);
		
        // Lays the text view over the GL layout with WrapperManager's layout parameters.
        addContentView(WrapperManager.textView, wrapperManager.layout);
        
        wrapperManager.setActivity(this);
        
        EditText editText = (EditText)findViewById(R.id.userinput);
        // Makes the input field 25% of the display width, e.g. 200 px on an 800 px wide display.
        setControlWidth(editText, 25);
        setEditTextOnKeyListener();
        setButtonOnClickListener();
    }
    
    
	protected void onStart()
    {
        super.onStart();
        
        // Starts the FlurryAgent session in onStart and ends it in onStop, so it spans the time
        // the activity is visible.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    protected void onStop()
    {
        super.onStop();
        
        FlurryAgent.onEndSession(this);
    }
    
    
    protected void onPause()
    {
		Log.i("WrapperActivity", "onPause");            
    	super.onPause();
    	// GLSurfaceView needs the activity to pass on onPause and onResume so that its render
    	// thread pauses and resumes.
    	wrapperView.onPause();
    	
    	wrapperManager.onPause();
    }
    
    protected void onResume()
    {
		Log.i("WrapperActivity", "onResume");      
    	super.onResume();
    	wrapperView.onResume();
    	wrapperManager.onResume();
    }
    
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    	
    	// gyro(2)
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Matches the registerListener in onCreate; without it GyroManager would keep getting
		// events after the activity is gone.
		sensorManager.unregisterListener(gyroManager);
		
		wrapperManager.onDestroy();
    }
    
    
    public void showControls(boolean show)
    {
    	showControls = show;
    	FrameLayout group = (FrameLayout)findViewById(R.id.hideContainer);
    	group.setVisibility(showControls ? View.VISIBLE:View.GONE);
    	// 컨트롤 표시 여부에 따라 포커스를 GL 뷰 또는 입력 버튼으로 옮긴다
    	if (!showControls ) 
    	{
    		wrapperView.requestFocus();
    	}
    	else
    	{
    		Button button = (Button)findViewById(R.id.enter);
    		button.requestFocus();
    	}
    }
    
    private void setControlWidth(View ctrl, int widthPercent)
    {		
		Display disp = getWindowManager().getDefaultDisplay();		
		
    	ViewGroup.LayoutParams params = ctrl.getLayoutParams();
    	params.width = (disp.getWidth() * widthPercent) / 100;
    	ctrl.setLayoutParams(params);
    }
    
    private void setEditTextOnKeyListener()
    {
    	EditText editText = (EditText)findViewById(R.id.userinput);
    	// Only the Enter key-down is swallowed; the key-up and all other keys still reach the
    	// EditText.
    	editText.setOnKeyListener(new View.OnKeyListener()
		{
			// consume the enter key press
			public boolean onKey(View view, int keyCode, KeyEvent evt) 
			{
		       if((evt.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_ENTER == keyCode)) 
		       {	
		          return true;
		       }
		       
		       return false;
		    }
		});
    }
    
    private void setButtonOnClickListener()
    {
		Button enterButton = (Button)findViewById(R.id.enter);
		enterButton.setOnClickListener(new View.OnClickListener() 
		{
	        public void onClick(View v) 
	        {
	        	// get text and set null text
	        	EditText editText = (EditText)findViewById(R.id.userinput);
	        	// The text is read before the field is cleared, then handed over through static
	        	// fields that the game side polls using callUserInputCB.
	        	String result = editText.getText().toString();
	        	editText.setText(null);
	        	
	        	WrapperManager.callUserInputCB = true;
	        	WrapperManager.userInputString = result;
	        }
	    });
    }
    
    @Override
    public void onBackPressed()
    {
    	// back key is ignored
    }
    
    /**
     * Translates Android key codes into the game's codes; several keys share a code (both 2 and W
     * give 51), and any key not listed returns -1.
     */
    public int getGameKeyCode(int aKey)
    {
		int keyCode = -1;
		switch(aKey)
		{
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_DEL:
				keyCode = 73;
				break;
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_P:
			case KeyEvent.KEYCODE_SEMICOLON:
				keyCode = 10000;
				break;
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_Q:
				keyCode = 49;
				break;
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_W:
				keyCode = 51;
				break;
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_E:
				keyCode = 55;
				break;
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_R:
				keyCode = 57;
				break;
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_T:
				keyCode = 48;
				break;
			case KeyEvent.KEYCODE_C:
				keyCode = 61;
				break;
			case KeyEvent.KEYCODE_D:
			case KeyEvent.KEYCODE_F:
			case KeyEvent.KEYCODE_S:
				keyCode = 58;
				break;
			case KeyEvent.KEYCODE_I:
				keyCode = 10003;
				break;
			case KeyEvent.KEYCODE_X:
			case KeyEvent.KEYCODE_ALT_LEFT:
			case KeyEvent.KEYCODE_AT:
			case KeyEvent.KEYCODE_SEARCH:
				keyCode = 59;
				break;
			case KeyEvent.KEYCODE_Z:
				keyCode = 60;
				break;
			case KeyEvent.KEYCODE_SPACE:
				keyCode = 10001;
				break;
			case KeyEvent.KEYCODE_ENTER:
				keyCode = 62;	// 엔터	
				break;
			case KeyEvent.KEYCODE_MENU:
				keyCode = 10001;
				break;
		}
		
		
		return keyCode;
    }
    
    /**
     * Every key except the volume keys is reported as handled, even one with no mapping, so only
     * the volume keys reach the system.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
      	boolean processed = false;
    	
		if( !((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) )
		{
			processed = true;
			
			int inputKeyCode = getGameKeyCode(keyCode);

			if(inputKeyCode != -1)
			{
				// Key events reuse EventItem with the game key code in the first slot and -1 in
				// the second.
				WrapperEventHandler.eventQueue.add(new EventItem(WrapperEventHandler.CS_KEY_PRESSEVENT, inputKeyCode, -1));
			}
			
		}
	
        return processed;
    }
    
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {
		boolean processed = false;
		
		if( !((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) )
		{	
			processed = true;
			
			int inputKeyCode = getGameKeyCode(keyCode);

			if(inputKeyCode != -1)
			{
				// Release events use the same mapping as presses, so a press and its release carry
				// the same game code.
				WrapperEventHandler.eventQueue.add(new EventItem(WrapperEventHandler.CS_KEY_RELEASEEVENT, inputKeyCode, -1));
			}
		}
	
        return processed;
    }	

}
