/*
 * Drives WrapperManager.run through StartGameTest.frame on the shared singleton and inspects its
 * static timer and time arrays by reflection. Events, user-input callbacks, pause, resume and
 * destroy are set up from the test thread, which here also plays the GL thread. Each is checked
 * after the frame that should take it.
 */
package com.daldavel.caligofree;

import static com.daldavel.caligofree.StartGameTest.field;
import static com.daldavel.caligofree.StartGameTest.frame;
import static com.daldavel.caligofree.StartGameTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The GL thread's loop: what run() delivers to the engine, the timers, pause, resume and destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLoopTest
{
	private final WrapperManager manager = WrapperManager.getInstance();
	
	@After
	public void clear()
	{
		// The queue is static and outlives each test, so leftovers would reach the next one.
		WrapperEventHandler.eventQueue.clear();
	}
	
	/**
	 * How many timer slots hold this ID.
	 */
	private static int slots(int timerID) throws Exception
	{
		int n = 0;
		for (int id : (int[]) field(WrapperManager.class, "timerList"))
		{
			n += (id == timerID) ? 1 : 0;
		}
		return n;
	}
	
	@Test
	public void eachFrameDeliversEventsTextAndADueTimer() throws Exception
	{
		start();
		Locale.setDefault(Locale.GERMANY);
		assertEquals("DE", WrapperManager.GetLocale());
		
		WrapperEventHandler.eventQueue.add(new EventItem(WrapperEventHandler.CS_KEY_PRESSEVENT, 49, -1));
		WrapperManager.cbUserInput = 9;
		WrapperManager.userInputString = "abc";
		WrapperManager.callUserInputCB = true;
		// A due time of 0 is already past, so this timer fires on the next frame and its slot
		// empties.
		WrapperManager.Add(401, 0);
		frame();
		
		assertTrue(WrapperEventHandler.eventQueue.isEmpty());
		assertFalse(WrapperManager.callUserInputCB);
		// run delivers the pending text callback and clears both the flag and the string.
		assertNull(WrapperManager.userInputString);
		assertEquals(0, slots(401));
		assertTrue(((long[]) field(WrapperManager.class, "systemTime"))[0] >= 0);
	}
	
	@Test
	public void timersFireWhenDueOnePerRun() throws Exception
	{
		start();
		long now = WrapperManager.GetCurTime();
		assertTrue(now >= 0 && WrapperManager.GetCurTime() >= now);
		
		WrapperManager.Add(411, now + 600000);
		WrapperManager.Add(411, now + 900000);
		// A second Add with the same ID still leaves only one slot.
		assertEquals(1, slots(411));
		WrapperManager.Add(412, 0);
		WrapperManager.Add(413, 0);
		frame();
		// Two timers are due, but one run fires only one of them; the next run fires the other.
		assertEquals(1, slots(412) + slots(413));
		frame();
		assertEquals(0, slots(412) + slots(413));
		assertEquals(1, slots(411));
		
		WrapperManager.UnsetTimer(411);
		assertEquals(0, slots(411));
	}
	
	@Test
	public void pauseAndResumeReachTheSoundAndTheEngineOnTheNextRun()
	{
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<WrapperActivity> controller = start();
		int music = WrapperManager.SoundCreate("town.ogg", true);
		int effect = WrapperManager.SoundCreate("step", false);
		WrapperManager.SoundPlay(music, true);
		WrapperManager.SoundPlay(effect, false);
		try
		{
			controller.pause();
			assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
			// Pause acts on sound at once on the UI thread: the music player pauses and no effect
			// stays current.
			assertEquals(-1, WrapperManager.GetCurrentPlaying(false));
			
			// A pending pause, then a pending resume, each takes a whole run() of its own.
			WrapperEventHandler.eventQueue.add(new EventItem(WrapperEventHandler.CS_KEY_PRESSEVENT, 49, -1));
			frame();
			assertFalse(WrapperEventHandler.eventQueue.isEmpty());
			controller.resume();
			// Resume restarts the music at once; only the engine's part waits for run.
			assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
			frame();
			assertFalse(WrapperEventHandler.eventQueue.isEmpty());
			frame();
			assertTrue(WrapperEventHandler.eventQueue.isEmpty());
		}
		finally
		{
			// Destroying the sounds in finally keeps their players out of later tests.
			WrapperManager.SoundDestroy(music);
			WrapperManager.SoundDestroy(effect);
		}
	}
	
	@Test
	public void destroyEndsTheEngineOnceOnTheNextRun()
	{
		ActivityController<WrapperActivity> controller = start();
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		try
		{
			controller.destroy();
			// Destroy drops the tilt listener at once, but the engine is ended only by the next
			// run.
			assertFalse(shadowOf(sensors).hasListener(GyroManager.getInstance()));
			assertFalse(manager.destroyed);
			frame();
			assertTrue(manager.destroyed);
			
			// Nothing more reaches the engine.
			WrapperEventHandler.eventQueue.add(new EventItem(WrapperEventHandler.CS_KEY_PRESSEVENT, 49, -1));
			frame();
			assertFalse(WrapperEventHandler.eventQueue.isEmpty());
		}
		finally
		{
			// The manager is one shared instance, so both flags are reset for the tests that
			// follow.
			manager.destroyMe = false;
			manager.destroyed = false;
		}
	}
}
