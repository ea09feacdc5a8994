/*
 * Holds one event's type and two integer parameters, fixed at construction; touches carry x and y,
 * and keys carry a key code and -1.
 */
package com.daldavel.caligofree;

/**
 * One queued touch or key event, handed to nativeEvent as (type, param1, param2).
 */
public class EventItem
{
	private final int type;
	private final int param1;
	private final int param2;
	
	public EventItem(int type, int param1, int param2)
	{
		this.type = type;
		this.param1 = param1;
		this.param2 = param2;
	}
	
	public int getType()
	{
		return type;
	}
	
	public int getParam1()
	{
		return param1;
	}
	
	public int getParam2()
	{
		return param2;
	}
}
