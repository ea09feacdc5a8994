/*
 * Feeds touches through the GL view's dispatchTouchEvent, keys through the activity's key handlers
 * and text through the input panel. It then reads what landed in WrapperEventHandler's static
 * queue or in WrapperManager's input fields. The queue is filled on the UI thread and emptied only
 * by a frame. Tests therefore either poll it directly or run a frame and check that it is empty.
 */
package com.daldavel.caligofree;

import static com.daldavel.caligofree.StartGameTest.frame;
import static com.daldavel.caligofree.StartGameTest.start;
import static com.daldavel.caligofree.WrapperEventHandler.CS_APP_EVENT_DRAG;
import static com.daldavel.caligofree.WrapperEventHandler.CS_APP_EVENT_RELEASE;
import static com.daldavel.caligofree.WrapperEventHandler.CS_APP_EVENT_TOUCH;
import static com.daldavel.caligofree.WrapperEventHandler.CS_KEY_PRESSEVENT;
import static com.daldavel.caligofree.WrapperEventHandler.CS_KEY_RELEASEEVENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Touch, keys and text input, as the user gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTest
{
	@After
	public void clear()
	{
		WrapperEventHandler.eventQueue.clear();
	}
	
	private static void touch(View view, int action, float x, float y)
	{
		// Down and event times are both 0, so the drag timing these tests rely on comes from the
		// wall clock, as the sleeps show.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
	
	/**
	 * Takes the next queued event and checks it.
	 */
	private static void assertEvent(int type, int param1, int param2)
	{
		// poll gives null on an empty queue, so a missing event fails here with a
		// NullPointerException.
		EventItem item = WrapperEventHandler.eventQueue.poll();
		assertEquals(type, item.getType());
		assertEquals(param1, item.getParam1());
		assertEquals(param2, item.getParam2());
	}
	
	@Test
	public void touchesAreQueuedAndDeliveredByRun() throws Exception
	{
		View view = start().get().findViewById(R.id.glsurfaceview);
		touch(view, MotionEvent.ACTION_DOWN, 10.4f, 20.6f);
		Thread.sleep(160);
		touch(view, MotionEvent.ACTION_MOVE, 30, 20);
		touch(view, MotionEvent.ACTION_UP, 31, 20);
		// The down, the late move and the up each queue one event, and none is delivered before
		// run.
		assertEquals(3, WrapperEventHandler.eventQueue.size());
		frame();
		assertTrue(WrapperEventHandler.eventQueue.isEmpty());
	}
	
	@Test
	public void aMoveIsADragOnlyAfter150msAndMoreThan3px() throws Exception
	{
		View view = start().get().findViewById(R.id.glsurfaceview);
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_MOVE, 150, 150);
		Thread.sleep(160);
		touch(view, MotionEvent.ACTION_MOVE, 103, 97);
		touch(view, MotionEvent.ACTION_MOVE, 102, 104);
		Thread.sleep(160);
		touch(view, MotionEvent.ACTION_MOVE, 106, 101);
		touch(view, MotionEvent.ACTION_UP, 106, 101);
		
		assertEvent(CS_APP_EVENT_TOUCH, 100, 100);
		// 150,150 comes under 150 ms after the touch and is dropped. 103,97 is only 3 px off on
		// each axis and is also dropped. 102,104 is 4 px off in y and becomes the first drag.
		assertEvent(CS_APP_EVENT_DRAG, 102, 104);
		assertEvent(CS_APP_EVENT_DRAG, 106, 101);
		assertEvent(CS_APP_EVENT_RELEASE, 106, 101);
		assertTrue(WrapperEventHandler.eventQueue.isEmpty());
		
		touch(view, MotionEvent.ACTION_DOWN, 50, 60);
		touch(view, MotionEvent.ACTION_CANCEL, 55, 60);
		assertEvent(CS_APP_EVENT_TOUCH, 50, 60);
		// A cancel ends the touch just as a release does.
		assertEvent(CS_APP_EVENT_RELEASE, 55, 60);
	}
	
	@Test
	public void keysAreMappedAndQueuedButVolumeAndBackAreNot()
	{
		WrapperActivity activity = start().get();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_1, null));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_Q, null));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_G, null));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, null));
		
		assertEvent(CS_KEY_PRESSEVENT, 49, -1);
		assertEvent(CS_KEY_RELEASEEVENT, 49, -1);
		assertEvent(CS_KEY_PRESSEVENT, 73, -1);
		// KEYCODE_1 and KEYCODE_Q both map to 49, and G maps to 73. Back is consumed without an
		// event, and the volume keys return false so the system keeps them.
		assertTrue(WrapperEventHandler.eventQueue.isEmpty());
		assertEquals(58, activity.getGameKeyCode(KeyEvent.KEYCODE_S));
		assertEquals(10001, activity.getGameKeyCode(KeyEvent.KEYCODE_MENU));
		
		activity.onBackPressed();
		// The back key does not close the activity.
		assertFalse(activity.isFinishing());
	}
	
	@Test
	public void typedTextReachesTheEngineOnce()
	{
		// A device driven by keys, not touch, so that focus can move to the button.
		new Instrumentation().setInTouchMode(false);
		WrapperActivity activity = start().get();
		View container = activity.findViewById(R.id.hideContainer);
		EditText field = (EditText) activity.findViewById(R.id.userinput);
		try
		{
			WrapperManager.CreateUserInput(5);
			// The panel shows only after the main looper runs what was posted to it.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, container.getVisibility());
			assertTrue(activity.findViewById(R.id.enter).isFocused());
			
			field.setText("Kim");
			assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
			// Enter in the field is consumed but hands nothing over; only the button does.
			assertFalse(WrapperManager.callUserInputCB);
			activity.findViewById(R.id.enter).performClick();
			assertEquals("", field.getText().toString());
			assertEquals(5, WrapperManager.cbUserInput);
			// The click clears the field and stores the text with the callback ID given to
			// CreateUserInput.
			assertEquals("Kim", WrapperManager.userInputString);
			frame();
			assertFalse(WrapperManager.callUserInputCB);
			assertNull(WrapperManager.userInputString);
		}
		finally
		{
			WrapperManager.DestroyUserInput();
		}
		assertEquals(View.GONE, container.getVisibility());
	}
}
