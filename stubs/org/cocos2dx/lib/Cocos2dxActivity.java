/*
 * Stand-in for the cocos2d-x engine's activity (outside code, not rebuilt here): it shows the
 * engine view that the game gives, moves the task back, asks before quitting and logs what a
 * game would hand the engine. No native engine runs behind it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public abstract class Cocos2dxActivity extends Activity {

	private static final String TAG = "Cocos2dxActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		setContentView(onCreateView());
	}

	public Context getContext() {
		return this;
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	public void toBack(boolean isDestroyGame) {
		moveTaskToBack(true);
	}

	/** Ends the engine. */
	public void destory() {
		Log.i(TAG, "destory");
	}

	public void handleUncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	public abstract void showExitDialog();

	public void showExitDialog(String title, String text, String yes, String no) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(text)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(no, null).show();
	}
}
