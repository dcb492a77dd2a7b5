/*
 * Adds nothing to the Cocos2d-x surface view; its only constructor passes the context straight up.
 */
package com.sysatia.afs;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The engine view that GameActivity hands to Cocos2dxActivity.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		super(context);
	}
}
