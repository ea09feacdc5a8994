/*
 * Bridges a native engine to Android through one singleton whose shared state native code receives
 * as arrays in nativeInit: elapsed time, a 512 by 32 text pixel buffer and gyro values. Lifecycle
 * callbacks only set flags; each call to run consumes them, then drains queued events into
 * nativeEvent, passes pending user input, fires at most one due timer through nativeRender, and
 * ends with nativeReDraw. Text goes left to right into an offscreen bitmap through DrawText, and
 * GetPixelData copies it into the shared buffer and clears it. Activity, display, telephony
 * manager, vibrator, gyro array and text view should be set before initialize and before the
 * static helpers that use them.
 */
package com.daldavel.caligofree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

public class WrapperManager {
	
	/**
	 * Eagerly created when the class loads, so getInstance never returns null and every caller
	 * shares the same timers, flags and buffers.
	 */
	private static WrapperManager			    manager 		= new WrapperManager();
	private WrapperEventHandler 			    wrapperEventHandler; 
	
	/**
	 * Size of the offscreen text bitmap and of the pixel buffer: 512 by 32 gives 16384 ints in
	 * pixel.
	 */
	public static final int TEXTVIEW_WIDTH = 512;
	public static final int TEXTVIEW_HEIGHT = 32;
	public static TextView 									textView 		= null;
	private static Bitmap 									bitmap 			= null;
	private static Canvas 								    canvas 			= null;
	private static Paint 									paint 			= new Paint();
	private static Display 									display;
	/**
	 * X position in pixels where the next DrawText string starts; GetPixelData resets it to 0.
	 */
	private static int                                      g_curPosX       = 0;
	
	/**
	 * Handed to native code in nativeInit, so GetPixelData fills this same array in place instead
	 * of replacing it.
	 */
	private static int[]									pixel 			= new int[TEXTVIEW_WIDTH * TEXTVIEW_HEIGHT];
	/**
	 * One-element array so native code, holding the reference from nativeInit, sees each new value
	 * that updateTime writes to index 0.
	 */
	private static long[]									systemTime 		= new long[1];	
	/**
	 * Negative until the first updateTime call, which records the base time; systemTime then
	 * counts milliseconds from that moment.
	 */
	private static long                                     initialTime     = -1;
	/**
	 * Parallel to firetimeList: slot i holds a timer ID and its fire time, and an ID of 0 marks a
	 * free slot.
	 */
	private static int[]									timerList 		= new int[128];
	private static long[]                                   firetimeList    = new long[128];
	/**
	 * Highest slot index that may hold a timer; -1 when none has been used, and loops over the
	 * timer slots stop here.
	 */
	private static int 										maxIndex 		= -1;
	/**
	 * Decides in onPause whether the process pauses normally or exits.
	 */
	private static boolean                                  texStoreEnable  = true;
	
	private static TelephonyManager 						telephonyManager = null;
    private static Vibrator									vibrator = null;
    private static SoundManager								soundManager = SoundManager.getInstance();
    
    private static HashMap<String, String> 					localeMap = new HashMap<String, String>();

    // User Input
    public static boolean                           		showControls = false;
    /**
     * Last visibility posted to the UI thread, so showControls posts only when the requested state
     * changes.
     */
    public static boolean                           		oldShowControls = false;
    /**
     * Set when user input is ready; run then passes cbUserInput and userInputString to native code
     * and clears both.
     */
    public static boolean                           		callUserInputCB = false;
    public static int                               		cbUserInput = 0;
    
    // GyroScope
    private float                    						gyro[];
    /**
     * Background music ID paused in onPause and resumed in onResume.
     */
    private int                                             pauseBGMID;

    // for menu
    
    public static WrapperActivity                 		    activity;
    private static String                                   DALDAVEL_URI = "http://publisher.example";
    private static String                                   BUY_URI = "market://details?id=com.example.fullgame";
    
    public ViewGroup.LayoutParams                           layout;
    
    // JNI CALL param;
    public static String                                    userInputString = null;
    
    /**
     * Guards the one-time setup in initialize and keeps onResume from acting before it.
     */
    private static boolean                                  isInitiated = false;
    
    /**
     * Set on the UI side and consumed by run, so nativePause and nativeResume run on whatever
     * thread calls run.
     */
    private static boolean                                  callPause = false;
    private static boolean                                  callResume = false;
    /**
     * Set by onDestroy; run then calls finalize once, when destroyed is still false, and does
     * nothing more after that.
     */
    public boolean                                          destroyMe = false;
    public boolean                                          destroyed = false;
    
    public static WrapperManager getInstance() {
		return manager;
	}

    private WrapperManager() {
    	// Keeps the event handler singleton so run can drain its queue without looking it up each
    	// time.
    	wrapperEventHandler = WrapperEventHandler.getInstance();
    }
    
    /**
     * Opens the URI with an ACTION_VIEW intent from the stored activity, so setActivity must have
     * been called first.
     */
    public static void GotoMoreGames() {
    	Uri marketUri = Uri.parse(DALDAVEL_URI);
    	Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
    	activity.startActivity(marketIntent);	
    }
    
    public static void GotoBuyGames() {
    	Uri marketUri = Uri.parse(BUY_URI);
    	Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
    	activity.startActivity(marketIntent);    	
    }
    
    /**
     * Fills localeMap from three-letter ISO 3166 country codes to two-letter ones, then starts
     * native code; repeat calls do nothing.
     */
    public void initialize() {
    	if(isInitiated == false) {
    		localeMap.put("ALA", "AX");
    		localeMap.put("AFG", "AF");
    		localeMap.put("ALB", "AL");
    		localeMap.put("DZA", "DZ");
    		localeMap.put("ASM", "AS");
    		localeMap.put("AND", "AD");
    		localeMap.put("AGO", "AO");
    		localeMap.put("AIA", "AI");
    		localeMap.put("ATA", "AQ");
    		localeMap.put("ATG", "AG");
    		localeMap.put("ARG", "AR");
    		localeMap.put("ARM", "AM");
    		localeMap.put("ABW", "AW");
    		localeMap.put("AUS", "AU");
    		localeMap.put("AUT", "AT");
    		localeMap.put("AZE", "AZ");
    		localeMap.put("BHS", "BS");
    		localeMap.put("BHR", "BH");
    		localeMap.put("BGD", "BD");
    		localeMap.put("BRB", "BB");
    		localeMap.put("BLR", "BY");
    		localeMap.put("BEL", "BE");
    		localeMap.put("BLZ", "BZ");
    		localeMap.put("BEN", "BJ");
    		localeMap.put("BMU", "BM");
    		localeMap.put("BTN", "BT");
    		localeMap.put("BOL", "BO");
    		localeMap.put("BIH", "BA");
    		localeMap.put("BWA", "BW");
    		localeMap.put("BVT", "BV");
    		localeMap.put("BRA", "BR");
    		localeMap.put("IOT", "IO");
    		localeMap.put("BRN", "BN");
    		localeMap.put("BGR", "BG");
    		localeMap.put("BFA", "BF");
    		localeMap.put("BDI", "BI");
    		localeMap.put("KHM", "KH");
    		localeMap.put("CMR", "CM");
    		localeMap.put("CAN", "CA");
    		localeMap.put("CPV", "CV");
    		localeMap.put("CYM", "KY");
    		localeMap.put("CAF", "CF");
    		localeMap.put("TCD", "TD");
    		localeMap.put("CHL", "CL");
    		localeMap.put("CHN", "CN");
    		localeMap.put("CXR", "CX");
    		localeMap.put("CCK", "CC");
    		localeMap.put("COL", "CO");
    		localeMap.put("COM", "KM");
    		localeMap.put("COD", "CD");
    		localeMap.put("COG", "CG");
    		localeMap.put("COK", "CK");
    		localeMap.put("CRI", "CR");
    		localeMap.put("CIV", "CI");
    		localeMap.put("HRV", "HR");
    		localeMap.put("CUB", "CU");
    		localeMap.put("CYP", "CY");
    		localeMap.put("CZE", "CZ");
    		localeMap.put("DNK", "DK");
    		localeMap.put("DJI", "DJ");
    		localeMap.put("DMA", "DM");
    		localeMap.put("DOM", "DO");
    		localeMap.put("ECU", "EC");
    		localeMap.put("EGY", "EG");
    		localeMap.put("SLV", "SV");
    		localeMap.put("GNQ", "GQ");
    		localeMap.put("ERI", "ER");
    		localeMap.put("EST", "EE");
    		localeMap.put("ETH", "ET");
    		localeMap.put("FLK", "FK");
    		localeMap.put("FRO", "FO");
    		localeMap.put("FJI", "FJ");
    		localeMap.put("FIN", "FI");
    		localeMap.put("FRA", "FR");
    		localeMap.put("GUF", "GF");
    		localeMap.put("PYF", "PF");
    		localeMap.put("ATF", "TF");
    		localeMap.put("GAB", "GA");
    		localeMap.put("GMB", "GM");
    		localeMap.put("GEO", "GE");
    		localeMap.put("DEU", "DE");
    		localeMap.put("GHA", "GH");
    		localeMap.put("GIB", "GI");
    		localeMap.put("GRC", "GR");
    		localeMap.put("GRL", "GL");
    		localeMap.put("GRD", "GD");
    		localeMap.put("GLP", "GP");
    		localeMap.put("GUM", "GU");
    		localeMap.put("GTM", "GT");
    		localeMap.put("GIN", "GN");
    		localeMap.put("GNB", "GW");
    		localeMap.put("GUY", "GY");
    		localeMap.put("HTI", "HT");
    		localeMap.put("HMD", "HM");
    		localeMap.put("HND", "HN");
    		localeMap.put("HKG", "HK");
    		localeMap.put("HUN", "HU");
    		localeMap.put("ISL", "IS");
    		localeMap.put("IND", "IN");
    		localeMap.put("IDN", "ID");
    		localeMap.put("IRN", "IR");
    		localeMap.put("IRQ", "IQ");
    		localeMap.put("IRL", "IE");
    		localeMap.put("ISR", "IL");
    		localeMap.put("ITA", "IT");
    		localeMap.put("JAM", "JM");
    		localeMap.put("JPN", "JP");
    		localeMap.put("JOR", "JO");
    		localeMap.put("KAZ", "KZ");
    		localeMap.put("KEN", "KE");
    		localeMap.put("KIR", "KI");
    		localeMap.put("PRK", "KP");
    		localeMap.put("KOR", "KR");
    		localeMap.put("KWT", "KW");
    		localeMap.put("KGZ", "KG");
    		localeMap.put("LAO", "LA");
    		localeMap.put("LVA", "LV");
    		localeMap.put("LBN", "LB");
    		localeMap.put("LSO", "LS");
    		localeMap.put("LBR", "LR");
    		localeMap.put("LBY", "LY");
    		localeMap.put("LIE", "LI");
    		localeMap.put("LTU", "LT");
    		localeMap.put("LUX", "LU");
    		localeMap.put("MAC", "MO");
    		localeMap.put("MKD", "MK");
    		localeMap.put("MDG", "MG");
    		localeMap.put("MWI", "MW");
    		localeMap.put("MYS", "MY");
    		localeMap.put("MDV", "MV");
    		localeMap.put("MLI", "ML");
    		localeMap.put("MLT", "MT");
    		localeMap.put("MHL", "MH");
    		localeMap.put("MTQ", "MQ");
    		localeMap.put("MRT", "MR");
    		localeMap.put("MUS", "MU");
    		localeMap.put("MYT", "YT");
    		localeMap.put("MEX", "MX");
    		localeMap.put("FSM", "FM");
    		localeMap.put("MDA", "MD");
    		localeMap.put("MCO", "MC");
    		localeMap.put("MNG", "MN");
    		localeMap.put("MSR", "MS");
    		localeMap.put("MAR", "MA");
    		localeMap.put("MOZ", "MZ");
    		localeMap.put("MMR", "MM");
    		localeMap.put("NAM", "NA");
    		localeMap.put("NRU", "NR");
    		localeMap.put("NPL", "NP");
    		localeMap.put("NLD", "NL");
    		localeMap.put("ANT", "AN");
    		localeMap.put("NCL", "NC");
    		localeMap.put("NZL", "NZ");
    		localeMap.put("NIC", "NI");
    		localeMap.put("NER", "NE");
    		localeMap.put("NGA", "NG");
    		localeMap.put("NIU", "NU");
    		localeMap.put("NFK", "NF");
    		localeMap.put("MNP", "MP");
    		localeMap.put("NOR", "NO");
    		localeMap.put("OMN", "OM");
    		localeMap.put("PAK", "PK");
    		localeMap.put("PLW", "PW");
    		localeMap.put("PSE", "PS");
    		localeMap.put("PAN", "PA");
    		localeMap.put("PNG", "PG");
    		localeMap.put("PRY", "PY");
    		localeMap.put("PER", "PE");
    		localeMap.put("PHL", "PH");
    		localeMap.put("PCN", "PN");
    		localeMap.put("POL", "PL");
    		localeMap.put("PRT", "PT");
    		localeMap.put("PRI", "PR");
    		localeMap.put("QAT", "QA");
    		localeMap.put("REU", "RE");
    		localeMap.put("ROU", "RO");
    		localeMap.put("RUS", "RU");
    		localeMap.put("RWA", "RW");
    		localeMap.put("SHN", "SH");
    		localeMap.put("KNA", "KN");
    		localeMap.put("LCA", "LC");
    		localeMap.put("SPM", "PM");
    		localeMap.put("VCT", "VC");
    		localeMap.put("WSM", "WS");
    		localeMap.put("SMR", "SM");
    		localeMap.put("STP", "ST");
    		localeMap.put("SAU", "SA");
    		localeMap.put("SEN", "SN");
    		localeMap.put("SCG", "CS");
    		localeMap.put("SYC", "SC");
    		localeMap.put("SLE", "SL");
    		localeMap.put("SGP", "SG");
    		localeMap.put("SVK", "SK");
    		localeMap.put("SVN", "SI");
    		localeMap.put("SLB", "SB");
    		localeMap.put("SOM", "SO");
    		localeMap.put("ZAF", "ZA");
    		localeMap.put("SGS", "GS");
    		localeMap.put("ESP", "ES");
    		localeMap.put("LKA", "LK");
    		localeMap.put("SDN", "SD");
    		localeMap.put("SUR", "SR");
    		localeMap.put("SJM", "SJ");
    		localeMap.put("SWZ", "SZ");
    		localeMap.put("SWE", "SE");
    		localeMap.put("CHE", "CH");
    		localeMap.put("SYR", "SY");
    		localeMap.put("TWN", "TW");
    		localeMap.put("TJK", "TJ");
    		localeMap.put("TZA", "TZ");
    		localeMap.put("THA", "TH");
    		localeMap.put("TLS", "TL");
    		localeMap.put("TGO", "TG");
    		localeMap.put("TKL", "TK");
    		localeMap.put("TON", "TO");
    		localeMap.put("TTO", "TT");
    		localeMap.put("TUN", "TN");
    		localeMap.put("TUR", "TR");
    		localeMap.put("TKM", "TM");
    		localeMap.put("TCA", "TC");
    		localeMap.put("TUV", "TV");
    		localeMap.put("UGA", "UG");
    		localeMap.put("UKR", "UA");
    		localeMap.put("ARE", "AE");
    		localeMap.put("GBR", "GB");
    		localeMap.put("USA", "US");
    		localeMap.put("UMI", "UM");
    		localeMap.put("URY", "UY");
    		localeMap.put("UZB", "UZ");
    		localeMap.put("VUT", "VU");
    		localeMap.put("VAT", "VA");
    		localeMap.put("VEN", "VE");
    		localeMap.put("VNM", "VN");
    		localeMap.put("VGB", "VG");
    		localeMap.put("VIR", "VI");
    		localeMap.put("WLF", "WF");
    		localeMap.put("ESH", "EH");
    		localeMap.put("YEM", "YE");
    		localeMap.put("ZMB", "ZM");
    		localeMap.put("ZWE", "ZW");

    		// Set before nativeInit, so a second call skips setup; gyro is passed as it is now,
    		// and a later setGyro does not reach native code, which already holds the earlier
    		// reference.
    		isInitiated = true;
    		nativeInit(systemTime, pixel, gyro);
    	}
	}
    
    /**
     * Runs one step: a pending destroy, pause or resume returns early, so that step skips events,
     * input, timers and redraw.
     */
    public void run() {
    	if (destroyMe) {
    		if (destroyed == false) {
    			finalize();
			}
    		return;
    	}
    	
    	if (callPause) {
    		callPause = false;
    		nativePause();
    		return;
    	}
    	
    	if (callResume) {
    		callResume = false;
    		nativeResume();
    		return;
    	}
    	
		// All queued events are delivered before user input and timers, in queue order.
		while (wrapperEventHandler.isEventEmpty() == false) {
			EventItem event = wrapperEventHandler.getEvent();
			nativeEvent(event.getType(), event.getParam1(), event.getParam2());
		}
		
		if (callUserInputCB) {
			// userInputString must be non-null whenever callUserInputCB is set, since its length
			// is read here.
			nativeUserInput(cbUserInput, userInputString, userInputString.length());
			callUserInputCB = false;
			userInputString = null;
		}
		
		// Fires at most one due timer per call, the lowest due slot first; timers due at the same
		// time fire on later calls.
		for (int i = 0; i <= maxIndex; i++) {
			if (timerList[i] != 0 && systemTime[0] >= firetimeList[i]) {
				// maxIndex shrinks only when the top slot fires, and only by one, so freed lower
				// slots never shrink it.
				if (maxIndex == i) {
					maxIndex--;
				}
				
				// If nativeRender re-arms this ID through Add, the stored fire time changes and
				// the slot is kept. For example, timer 7 due at 1000 with time 1200 fires, and
				// Add(7, 1500) during render changes 1000 to 1500.
				long fireTime = firetimeList[i];
				nativeRender(timerList[i]);
				
				// a timer that was not re-armed during rendering is released
				if (fireTime == firetimeList[i]) {
					timerList[i] = 0;
				}
				
				break;
			}
		}
		
        nativeReDraw();
    }

    /**
     * Shuts down native code and marks the manager destroyed so run calls nativeDone only once.
     */
    public void finalize() {
    	nativeDone();
    	destroyed = true;
    }
    
    /**
     * Returns the first free slot, raising maxIndex if that slot lies above it, or -1 when all 128
     * slots hold timers.
     */
    private static int getAvailableIndex() {
    	for (int i = 0; i < 128; i++) {
    		if (timerList[i] == 0) {
    			if (maxIndex < i) {
					maxIndex = i;
				}
    			
    			return i;
    		}
    	}
    	return -1;
    }
        
    /**
     * Re-arms a timer that already has a slot among slots 0 to maxIndex by updating its fire time;
     * otherwise it takes the first free slot. Fire times are compared against systemTime, which
     * counts from the first updateTime call.
     */
    public static void Add(int timerID, long firetime) {
    	for (int i = 0; i <= maxIndex; i++) {
    		if (timerList[i] == timerID) {
    			firetimeList[i] = firetime;
    			return;
    		}
    	}
    	
    	int index = getAvailableIndex();
    	timerList[index]    = timerID;
    	firetimeList[index] = firetime;
    }
    
    /**
     * Frees every slot holding this ID among slots 0 to maxIndex; maxIndex itself stays unchanged.
     */
    public static void UnsetTimer(int timerID) {
    	Log.i("JAVA", "UnsetTimer " + timerID);
    	for (int i = 0; i <= maxIndex; i++) {
    		if (timerList[i] == timerID) {
    			Log.i("JAVA", "removing " + i);
    			timerList[i]    = 0;
    			firetimeList[i] = 0;
    		} else {
    			Log.e("JAVA", "diff timer " + i);
    		}
    	}
    }
    
    /**
     * When false, onPause exits the process instead of pausing.
     */
    public static void SetTexStoreEnable(boolean flag) {
    	texStoreEnable = flag;
    }
       
    //-------------------------------------------------------------------------
	// SOUND
    //-------------------------------------------------------------------------
    public static int SoundCreate(String filename, boolean bgm) {
    	// Each sound method here forwards to the SoundManager singleton and returns its result
    	// unchanged.
    	return soundManager.SoundCreate(filename, bgm);
    }
    
    public static int SoundDestroy(int soundID) {
    	return soundManager.SoundDestroy(soundID);
    }
    
    public static int SoundPlay(int soundID, boolean bRepeat) {
    	return soundManager.SoundPlay(soundID, bRepeat);
    }
    
    public static int SoundPause(int soundID) {
    	return soundManager.SoundPause(soundID);
    }
    
    public static int SoundResume(int soundID) {
    	return soundManager.SoundResume(soundID);
    }
    
    public static int SoundStop(int soundID) {
    	return soundManager.SoundStop(soundID);
    }
       
    public static int GetCurrentPlaying(boolean bgm) {
    	return soundManager.GetCurrentPlaying(bgm);
    }
        
    public static void StopCurrent(boolean bgm) {
    	soundManager.StopCurrent(bgm);
    }
    
    public static void StopAll(boolean bgm) {
    	soundManager.StopAll(bgm);
    }
    
    public static int GetVolume(boolean bgm) {
    	return soundManager.GetVolume(bgm);
    }
    
    public static int SetVolume(int vol, boolean bgm) {
    	return soundManager.SetVolume(vol, bgm);
    }
    
    public static int SoundGetVolume(int soundID) {
    	return soundManager.SoundGetVolume(soundID);
    }
    
    public static int SoundSetVolume(int soundID, int vol) {
    	return soundManager.SoundSetVolume(soundID, vol);
    }
    
    public static int SoundPrepare(int soundID) {
    	return soundManager.SoundPrepare(soundID);
    }
        
    //-------------------------------------------------------------------------
	// SYSTEM INFORMATION
    //-------------------------------------------------------------------------
  
    public static Object GetPhoneNumber() {
    	// Returns the telephony device ID, so setTelephonyManager must have been called first.
    	return telephonyManager.getDeviceId();
    }
    
    public static Object GetModel() {
    	return Build.MODEL;
    }

    /**
     * Adds a release name for SDK levels 1 to 6; for example, SDK level 4 gives "Android 1.6".
     */
    public static Object GetSystemversion() {
    	String swversion = "Android ";
    	switch (Build.VERSION.SDK_INT) {
    		case 1:
    			swversion += "1.0";
    			break;
    		case 2:
    			swversion += "1.1";
    			break;
    		case 3:
    			swversion += "1.5";
    			break;
    		case 4:
    			swversion += "1.6";
    			break;
    		case 5:
    			swversion += "2.0";
    			break;
    		case 6:
    			swversion += "2.0.1";
    			break;
    	}
    	return swversion;
    }

    public static Object GetLocale() {
    	// Maps the default locale's three-letter country to two letters, for example "DEU" to
    	// "DE", and falls back to "US" when the code is unmapped or empty.
    	String code = localeMap.get(Locale.getDefault().getISO3Country());
    	if (code == null || code.length() == 0) {
			code = "US";
		}
    	return code;
    }

    public static int GetScreenWidth() {
    	// Both screen size getters read the display given to setDisplay.
    	return display.getWidth();
    }

    public static int GetScreenHeight() {
    	return display.getHeight();
    }
    
    /**
     * Changes the shared paint's text size, so the next drawing call must set its own size again.
     */
    public static int GetStringWidth(String str, int size) {
    	paint.setTextSize(size);
    	return (int)paint.measureText(str);
    }
    
    /**
     * Creates the bitmap on first use, which needs initTextView first. It draws white text with
     * its baseline at y = size and returns the measured width.
     */
    public static int DrawText(String str, int size) {
    	if (bitmap == null) {
    		initTexture();
		}
    	
    	int length = GetStringWidth(str, size);
    	// The cursor advances even when a string does not fit. For example, at cursor 400 a
    	// 150-pixel string is not drawn and the cursor moves to 550, so later strings are skipped
    	// too until GetPixelData resets it.
    	if (g_curPosX + length <= TEXTVIEW_WIDTH) {
    		paint.setARGB(0xFF, 0xFF , 0xFF , 0xFF);
    		paint.setTextSize(size);
    		canvas.drawText(str, g_curPosX, size, paint);
		}
    	
    	g_curPosX += length;
    	
    	return length;
    }

    /**
     * Needs a bitmap, which only DrawText creates. The copy comes before the black fill, since
     * filling first would return an empty image.
     */
    public static void GetPixelData() {
    	for (int i = 0; i < pixel.length; i++) {
    		pixel[i] = 0x00000000;
    	}
    	// Copies all 512 by 32 ARGB pixels with a row stride of 512, matching the size of the
    	// buffer.
    	bitmap.getPixels(pixel, 0, TEXTVIEW_WIDTH, 0, 0, TEXTVIEW_WIDTH, TEXTVIEW_HEIGHT);
    	paint.setARGB(0xFF, 0x00 , 0x00 , 0x00);
    	canvas.drawRect(0, 0, TEXTVIEW_WIDTH, TEXTVIEW_HEIGHT, paint);
    	g_curPosX = 0;
    }
    
    /**
     * The first call sets the base. For example, first call 5000 gives 0 and a later call 5250
     * gives 250.
     */
    public static void updateTime(long currentTime) {
    	if (initialTime < 0) {
    		initialTime = currentTime;
    	}
    	
    	systemTime[0] = currentTime - initialTime;
    }
    
    public static long GetCurTime() {
    	updateTime(System.currentTimeMillis());
    	return systemTime[0];
    }
        
    public void onDestroy() {
    	destroyMe = true;
    }
    
    /**
     * Pauses the current music and stops the current effect here, but leaves the native pause to
     * the next run call.
     */
    public void onPause() {
    	if (texStoreEnable) {
			// sound pause
			pauseBGMID = soundManager.GetCurrentPlaying(true);
			soundManager.SoundPause(pauseBGMID);
			soundManager.StopCurrent(false);
			callPause = true;		
		}else {
			System.exit(1);
		}
    }
    
    public void onResume() {
        // Skipped before initialize, so resuming never calls native code before nativeInit.
        if( isInitiated ) {
	    	// sound resume
	    	soundManager.SoundResume(pauseBGMID);
	    	callResume = true;		
        }
    }
    
    public void setTelephonyManager( TelephonyManager tm ) {
    	telephonyManager = tm;
    }
    
    public void setVibrator(Vibrator v) {
    	vibrator = v;
    }
    
    public void setDisplay(Display d) {
    	display = d;
    }
    
    /**
     * Only a reference is stored; the array reaches native code when initialize runs.
     */
    public void setGyro( float[] gyro ) {
    	this.gyro = gyro;
    }
    
    /**
     * Must run before the first DrawText, since initTexture reads the bitmap config from this
     * view's drawing cache.
     */
    public void initTextView( Context context ) {
    	textView = new TextView(context);
    	textView.setDrawingCacheEnabled(true);
    	textView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
    	layout = new ViewGroup.LayoutParams(TEXTVIEW_WIDTH, TEXTVIEW_HEIGHT);
    }
    
    private static void initTexture() {
    	// Bitmap and canvas are created once and reused; GetPixelData clears the canvas between
    	// uses.
    	bitmap = Bitmap.createBitmap(TEXTVIEW_WIDTH, TEXTVIEW_HEIGHT, textView.getDrawingCache().getConfig());
    	canvas = new Canvas(bitmap);
    	canvas.setDensity( DisplayMetrics.DENSITY_DEFAULT );
    }
    
    /**
     * Vibrator.vibrate takes milliseconds, so the argument is a duration in milliseconds.
     */
    public static void vibrate(long milliseconds) {
    	vibrator.vibrate(milliseconds);
    }
    
    /**
     * The cast requires a WrapperActivity, or it throws ClassCastException.
     */
    public void setActivity(Activity _activity) {
    	activity = (WrapperActivity)_activity;
    }
    
    // User Input method
    public static void CreateUserInput(int cb) {
    	cbUserInput = cb;
    	showControls = true;
    	showControls();
    }
    
    public static void DestroyUserInput() {
    	showControls = false;
    	showControls();    	
    }
    
    /**
     * Posts to the UI thread only when showControls differs from oldShowControls; the Runnable
     * reads showControls when it runs, not when it is posted.
     */
    public static void showControls() {
    	if (showControls) {
    		if (!oldShowControls) {
    			oldShowControls = true;
    			activity.runOnUiThread(new Runnable() {
    				public void run() {
    					activity.showControls(showControls);
    				}
    			});
    		}
    	} else if (oldShowControls) {
    		oldShowControls = false;
    		activity.runOnUiThread(new Runnable() {
    			public void run() {
    				activity.showControls(showControls);
    			}
    		});
    	}
    }
    
    
    /**
     * Finishes the activity and then ends the process at once.
     */
    public static void Finish() {
    	activity.finish();
    	System.exit(0);
    }
    
    //-------------------------------------------------------------------------
	// Flurry Event
    //-------------------------------------------------------------------------
    public static void FlurryEvent (String eventName, String paramName, String paramValue)
    {
    	// Logs a single named parameter with the event through FlurryHandler.
    	FlurryHandler.FLURRY_LOG_PARAM(eventName, paramName, paramValue);
    }

    
    //-------------------------------------------------------------------------
	//  NATIVE FUNCTIONS
    //-------------------------------------------------------------------------
    private static native void nativeInit(long[] time, int[] pixel, float[] gyro);
    private static native void nativeDone();
    public  static native void nativePause();
    public  static native void nativeResume();
    private static native void nativeEvent(int type, int param1, int param2);
    /**
     * Receives the ID of the timer that came due; native code may call Add during this call to
     * re-arm it.
     */
    private static native void nativeRender(int timerId);
    private static native void nativeReDraw();
    public  static native void nativeUserInput(int callback, String inputmsg, int length);

}
