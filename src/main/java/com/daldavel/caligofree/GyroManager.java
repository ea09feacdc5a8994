package com.daldavel.caligofree;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class GyroManager implements SensorEventListener 
{
	private static GyroManager manager = new GyroManager();
	
	private float[] gyro = new float[3];
	
	// The clock starts when the manager is made, so the first event is weighted like the rest.
	private long g_curTime = System.currentTimeMillis();
	private long g_preTime;
	
	private GyroManager()
	{
		
	}
	
	public static GyroManager getInstance()
	{
		return manager;
	}
	
	/**
	 * Returns the live array itself, not a copy, so whoever holds it sees every later update.
	 */
	public float[] getGyro()
	{
		return gyro;
	}
	

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}


	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// 얻어온 x, y, z 값을 스무딩(보정) 한다
		float[] v = event.values;
		final float N = 0.007F;
	    
        g_preTime = g_curTime;
        g_curTime = System.currentTimeMillis( );
        
        // The new reading's weight grows with the milliseconds since the last event. For example,
        // 20 ms gives 0.14, so each axis moves 14% toward the new value.
        final float timeFactor = N * (g_curTime - g_preTime);
		
		gyro[0] = gyro[0] * (1 - timeFactor) + v[0] * timeFactor;
		gyro[1] = gyro[1] * (1 - timeFactor) + v[1] * timeFactor;
		gyro[2] = gyro[2] * (1 - timeFactor) + v[2] * timeFactor;
	}

}
