/*
 * One shared renderer forwards the GL thread's callbacks to WrapperManager. Surface creation
 * initializes the engine, and each frame stamps the wall-clock time and then runs the manager
 * once. Size changes do nothing.
 */
package com.daldavel.caligofree;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;

/**
 * Drives the game from the GL thread. The engine draws itself in nativeReDraw.
 */
public class WrapperRenderer implements GLSurfaceView.Renderer
{
	private static WrapperRenderer renderer = new WrapperRenderer();
	
	private WrapperManager wrapperManager = WrapperManager.getInstance();
	
	private WrapperRenderer()
	{
		
	}
	
	public static WrapperRenderer getInstance()
	{
		return renderer;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// nativeInit must run on the GL thread.
		wrapperManager.initialize();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		// Timers compare against systemTime[0], which only updateTime sets.
		WrapperManager.updateTime(System.currentTimeMillis());
		// Runs after the time stamp, so a timer due this frame already counts as due.
		wrapperManager.run();
	}
}
