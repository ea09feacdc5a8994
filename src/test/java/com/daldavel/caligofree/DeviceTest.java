/*
 * Drives WrapperManager's device-facing calls on a started game and checks the results through
 * Robolectric shadows and reflection. Text tests read the engine's static pixel array after
 * GetPixelData. Tilt tests send accelerometer events and read GyroManager's shared array. Link,
 * vibration and analytics tests read what reached the activity, the vibrator and the FlurryAgent
 * log.
 */
package com.daldavel.caligofree;

import static com.daldavel.caligofree.StartGameTest.field;
import static com.daldavel.caligofree.StartGameTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.lang.reflect.Constructor;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * What the engine asks of the device: the text strip, device info, tilt, vibration, links and
 * analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
	/**
	 * How many pixels of the engine's array hold white text.
	 */
	private static int litPixels() throws Exception
	{
		int n = 0;
		for (int p : (int[]) field(WrapperManager.class, "pixel"))
		{
			// Reads only the low byte: white text makes it 0xFF and counts, while the cleared
			// background 0xFF000000 gives 0 and does not.
			n += ((p & 0xFF) > 0x80) ? 1 : 0;
		}
		return n;
	}
	
	@Test
	public void textIsDrawnIntoTheStripAndHandedOverOnce() throws Exception
	{
		start();
		// Drawing empty text and taking the pixels once first gives a strip this test controls.
		WrapperManager.DrawText("", 10);
		WrapperManager.GetPixelData();
		int width = WrapperManager.GetStringWidth("Hello", 20);
		// Five letters at size 20 must measure between 20 and 100 pixels, and DrawText must then
		// return that same width.
		assertTrue(width > 20 && width < 100);
		assertEquals(width, WrapperManager.DrawText("Hello", 20));
		WrapperManager.GetPixelData();
		assertTrue(litPixels() > 20);
		WrapperManager.GetPixelData();
		// A second hand-over with nothing drawn in between finds the strip cleared, with its first
		// pixel opaque black.
		assertEquals(0, litPixels());
		assertEquals(0xFF000000, ((int[]) field(WrapperManager.class, "pixel"))[0]);
	}
	
	@Test
	public void textThatDoesNotFitIsSkippedButAdvances() throws Exception
	{
		start();
		WrapperManager.DrawText("", 10);
		WrapperManager.GetPixelData();
		String wide = "The quick brown fox jumps over the lazy dog, twice over";
		assertTrue(WrapperManager.DrawText(wide, 24) > WrapperManager.TEXTVIEW_WIDTH);
		WrapperManager.DrawText("A", 24);
		WrapperManager.GetPixelData();
		// The too-wide text was not drawn, yet it moved the pen past the strip, so the A after it
		// falls outside too and nothing lights.
		assertEquals(0, litPixels());
		WrapperManager.DrawText("A", 24);
		WrapperManager.GetPixelData();
		// After the hand-over the pen starts again, so the same A now lands in the strip.
		assertTrue(litPixels() > 0);
	}
	
	@Test
	public void deviceInfoComesFromTheHost()
	{
		Context app = start().get();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		// GetPhoneNumber gives the device ID the telephony shadow was set to.
		assertEquals("356938035643809", WrapperManager.GetPhoneNumber());
		assertEquals(Build.MODEL, WrapperManager.GetModel());
		assertEquals("Android ", WrapperManager.GetSystemversion());
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, WrapperManager.GetScreenHeight());
		
		Locale.setDefault(Locale.KOREA);
		assertEquals("KR", WrapperManager.GetLocale());
		Locale.setDefault(new Locale("ko"));
		// A locale with a language but no country falls back to US.
		assertEquals("US", WrapperManager.GetLocale());
	}
	
	@Test
	public void tiltIsSmoothedIntoTheEnginesArray() throws Exception
	{
		Context app = start().get();
		float[] gyro = GyroManager.getInstance().getGyro();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		long start = System.currentTimeMillis();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 5, 0, -5 }).build());
		float before = gyro[0];
		Thread.sleep(40);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
				new float[] { 10, 0, -10 }).build());
		long elapsed = System.currentTimeMillis() - start;
		
		// The reading's weight is 0.007 per ms since the previous event.
		float weight = (gyro[0] - before) / (10 - before);
		// The gap between events was at least the 40 ms slept and at most the time since start. At
		// 0.007 per ms the weight therefore lies between 0.28 and 0.007 times elapsed, with 0.001
		// allowed for rounding.
		assertTrue(weight >= 0.007f * 40 - 0.001f && weight <= 0.007f * elapsed + 0.001f);
		// Both events gave z the negative of x, so one shared weight keeps the two smoothed
		// channels mirrored.
		assertEquals(-gyro[0], gyro[2], 0.001f);
	}
	
	@Test
	public void theFirstTiltReadingIsWeightedByTheTimeSinceTheManagerWasMade() throws Exception
	{
		Constructor<GyroManager> make = GyroManager.class.getDeclaredConstructor();
		make.setAccessible(true);
		GyroManager manager = make.newInstance();
		manager.onSensorChanged(SensorEventBuilder.newBuilder(
				ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] { 1, 2, 3 }).build());
		// Only a few milliseconds pass since construction, so a weight of 0.007 per ms moves z
		// only part of the way toward the reading 3.
		assertTrue(Math.abs(manager.getGyro()[2]) < 3);
	}
	
	@Test
	public void vibrateRunsTheVibratorForTheGivenMilliseconds()
	{
		Context app = start().get();
		WrapperManager.vibrate(120);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(120, shadowOf(vibrator).getMilliseconds());
	}
	
	@Test
	public void linksOpenTheirPages()
	{
		WrapperActivity activity = start().get();
		WrapperManager.GotoMoreGames();
		Intent more = shadowOf(activity).getNextStartedActivity();
		WrapperManager.GotoBuyGames();
		Intent buy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Uri.parse("http://publisher.example"), more.getData());
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("market", buy.getData().getScheme());
	}
	
	@Test
	public void oneAnalyticsSessionSpansStartToStopAndEventsAreLogged()
	{
		ActivityController<WrapperActivity> controller = start();
		WrapperManager.FlurryEvent("stage", "level", "3");
		controller.pause().stop();
		
		String logged = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
		{
			// The stub's messages begin with its method's name, so the first words spell out the
			// call order.
			logged += item.msg.split(" ")[0] + " ";
		}
		assertEquals("onStartSession logEvent onEndSession ", logged);
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(1).msg.endsWith("stage {level=3}"));
	}
}
