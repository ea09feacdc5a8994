/*
 * GLSurfaceView built from code that attaches the shared touch handler and the singleton renderer
 * in its constructor.
 */
package com.daldavel.caligofree;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class WrapperGLSurfaceView extends GLSurfaceView
{
    WrapperRenderer wrapperRenderer;
    
    public WrapperGLSurfaceView(Context context) 
    {
    	super(context);
    	
    	wrapperRenderer = WrapperRenderer.getInstance();
    	setOnTouchListener(WrapperEventHandler.getInstance());
    	setRenderer(wrapperRenderer);   	
	}

    
}
