/*
 * Turns touches on the GL view into touch, drag and release EventItems with rounded coordinates in
 * one static queue, which WrapperActivity also fills with key events. Moves are throttled: a drag
 * is queued only after 150 ms since the last queued event and more than 3 px of movement on one
 * axis. The game side reads the queue through getEvent.
 */
package com.daldavel.caligofree;

import android.view.MotionEvent;
import android.view.View;

public class WrapperEventHandler implements View.OnTouchListener
{
	public static final int CS_APP_EVENT_TOUCH = 0x80000001;
	public static final int CS_APP_EVENT_DRAG = 0x80000002;
	public static final int CS_APP_EVENT_RELEASE = 0x80000003;
	public static final int CS_KEY_PRESSEVENT = 2;
	public static final int CS_KEY_RELEASEEVENT = 3;
	public static final int MV_POINTER_PRESS_EVENT = 23;//Main View pointer press
	public static final int MV_POINTER_RELEASE_EVENT = 24;//Main View pointer release
	public static final int MV_POINTER_MOVE_EVENT = 25;//Main View pointer move
	
	public static EventQueue eventQueue = new EventQueue();
	
	private static WrapperEventHandler handler = new WrapperEventHandler();
	
	private static int touchNum = 0;
	
	private float touchX = 0;
	private float touchY = 0;
	/**
	 * Type of the last queued event; the local eventType in onTouch shadows it, so this.eventType
	 * is used for the previous type.
	 */
	private int eventType;

	private final long PRESS_TO_DRAG_DELAY_TIME = 150;
	private final long DRAG_TO_DRAG_DELAY_TIME = 150;
	private final float DRAG_APPROVED_INTERVAL = 3;
	private long touchEventTime = 0;
	
	private WrapperEventHandler()
	{
		
	}

	public static WrapperEventHandler getInstance()
	{
		return handler;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		int action = event.getAction();
	    int eventType = CS_APP_EVENT_TOUCH; 
	    float x = event.getX();
	    float y = event.getY();
	   
		boolean push = false;
		boolean release = false;
		boolean drag = false;

		long time = System.currentTimeMillis();
		
		if(action == MotionEvent.ACTION_DOWN)
	    {
			push = true;
			eventType = CS_APP_EVENT_TOUCH;
					    		
	    }
	    else if(action == MotionEvent.ACTION_MOVE)
	    {
	    	// After a release the delay stays 0, so a move then needs only the distance check.
	    	long delayTime = 0;
	    	
	    	if (this.eventType == CS_APP_EVENT_TOUCH)
			{
	    		delayTime = PRESS_TO_DRAG_DELAY_TIME;	
			}
	    	else if (this.eventType == CS_APP_EVENT_DRAG)
	    	{
	    		delayTime = DRAG_TO_DRAG_DELAY_TIME;
	    	}

			// 마지막 발생 이벤트와 이 이벤트 발생 시간 간격이 push 이벤트가 발생하고 DRAG_DELAY_TIME 이 지났는지 check
			long intervalTime = time - touchEventTime;
			// For example, a down at t=1000 on (100,100) and a move at t=1100 are not queued,
			// because 100 ms is not over 150. A move at t=1200 to (102,105) has dx 2 and dy 5, so
			// it is queued as a drag.
			if (intervalTime > delayTime)
			{
				// 인터벌 확인
				float dx = Math.abs(x - touchX);
				if (dx > DRAG_APPROVED_INTERVAL)
				{
					drag = true;
					eventType = CS_APP_EVENT_DRAG;		
				}
				else
				{
					float dy = Math.abs(y - touchY);
					if (dy > DRAG_APPROVED_INTERVAL)
					{
						drag = true;
						eventType = CS_APP_EVENT_DRAG;
					}
				}
			}				
	    }
		else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
	    {
			// A cancelled gesture ends the touch just as lifting the finger does.
			release = true;
			eventType = CS_APP_EVENT_RELEASE;
	    }
		   
		// queue only touch, release and approved drag events
		if (push || drag || release)
		{
			eventQueue.add(new EventItem(eventType, Math.round(x), Math.round(y)));

			// The reference point and time change only when an event is queued, so drag distance
			// is measured from the last queued event, not the last move.
			touchX = x;
			touchY = y;
			touchEventTime = time;
			this.eventType = eventType;
		}

		// Returns true for every action so the view keeps getting the rest of the gesture.
		return true;
	}

	public boolean isEventEmpty()
	{
		return eventQueue.isEmpty();
	}	
	
	public EventItem getEvent()
	{
		return eventQueue.poll();
	}
	


}
