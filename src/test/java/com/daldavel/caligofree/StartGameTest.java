/*
 * Sets up the Robolectric host the game needs and plays the GL thread's part on the test thread;
 * the other tests reuse start, frame and field from here. start registers hardware and media and
 * builds the activity through its whole setup. It then creates the surface and runs one frame, so
 * a test finds the engine initialized and resumed.
 */
package com.daldavel.caligofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the game on Robolectric as the Android host: `mvn -B test -Dtest=StartGameTest`. The
 * host is given what a device has, then the GL thread's part is done by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest
{
	/**
	 * Every raw clip the game may load; each gets media info so Robolectric's MediaPlayer can
	 * create and prepare it.
	 */
	static final int[] CLIPS = { R.raw.cave, R.raw.desert, R.raw.ending, R.raw.forest, R.raw.map,
			R.raw.openning, R.raw.title, R.raw.town };
	
	/**
	 * Gives the host an accelerometer and media info for the raw clips, then starts the activity
	 * and lets the GL thread create its surface and run a frame, which takes a pending resume.
	 */
	static ActivityController<WrapperActivity> start()
	{
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without this the host has no accelerometer for GyroManager to listen to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		for (int clip : CLIPS)
		{
			// The key is the resource URI of the clip's ID, and the info gives a 400 ms duration
			// and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ app.getPackageName() + "/" + clip), new ShadowMediaPlayer.MediaInfo(400, 0));
		}
		ActivityController<WrapperActivity> controller = Robolectric.buildActivity(WrapperActivity.class).setup();
		WrapperRenderer.getInstance().onSurfaceCreated(null, null);
		frame();
		return controller;
	}
	
	/**
	 * One frame of the GL thread.
	 */
	static void frame()
	{
		WrapperRenderer.getInstance().onDrawFrame(null);
	}
	
	/**
	 * A private static field of the app, such as the arrays the engine holds.
	 */
	static Object field(Class<?> owner, String name) throws Exception
	{
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		// The null receiver works only for static fields.
		return f.get(null);
	}
	
	@Test
	public void startsTheGame()
	{
		WrapperActivity activity = start().get();
		// onSurfaceChanged does nothing, but it is called with the screen size as a device would
		// call it.
		WrapperRenderer.getInstance().onSurfaceChanged(null, WrapperManager.GetScreenWidth(),
				WrapperManager.GetScreenHeight());
		frame();
		frame();
		
		assertTrue(activity.findViewById(R.id.glsurfaceview) instanceof GLSurfaceView);
		assertEquals(View.GONE, activity.findViewById(R.id.hideContainer).getVisibility());
		// The text view is laid out at TEXTVIEW_WIDTH and hangs in the activity's own window.
		assertSame(activity.getWindow().getDecorView(), WrapperManager.textView.getRootView());
		assertEquals(WrapperManager.TEXTVIEW_WIDTH, WrapperManager.textView.getWidth());
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(GyroManager.getInstance()));
		assertSame(activity, WrapperManager.activity);
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), WrapperManager.GetScreenWidth());
	}
}
