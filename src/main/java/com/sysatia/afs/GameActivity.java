/*
 * Cocos2d-x game activity that hosts a Lua GL surface and passes each lifecycle callback and
 * activity result to the shared ThirdpartySupporter singleton after the superclass has run.
 * onCreate builds a ThirdpartyResponseSupporter with this activity in all three roles. Game
 * requests go out through handlePlatformRequest, and replies come back through
 * thirdpartyPlatformResponse into Cocos2dxHelper. Shutdown runs finish, then destory, which sends
 * a request, waits, restarts the package and exits the process.
 */
package com.sysatia.afs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.testin.agent.common.CrashHandler;
import com.valroza.support.ThirdpartyResponseSupporter;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartySupporter;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GameActivity extends Cocos2dxActivity implements
		ThirdpartyHandler, ThirdpartyHelper {
	static {
		// The native library loads once, when the class is initialized, before any instance's
		// onCreate runs.
		System.loadLibrary("jt");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash handling is set up right after the superclass creates the activity and before
		// third-party setup.
		CrashHandler.getInstance().init(this);

		// The new object is not stored; the app id string resource is the only element of the
		// array.
		new ThirdpartyResponseSupporter(this, this, this, new String[] { this
				.getContext().getResources().getString(R.string.app_id) });

		//Appsflyer开发者KEY
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.sendTracking(getApplicationContext());

	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		final LuaGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);

		// Requests 5, 6 and 5 bits for red, green and blue, no alpha, a 16-bit depth buffer and an
		// 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ThirdpartySupporter.getSupporter().stop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ThirdpartySupporter.getSupporter().restart();

	}

	@Override
	protected void onResume() {
		super.onResume();

		ThirdpartySupporter.getSupporter().resume();

		//map for facebook event
		AppEventsLogger.newLogger(this).logEvent("fb_mobile_activate_app");
	}

	@Override
	protected void onPause() {
		super.onPause();
		ThirdpartySupporter.getSupporter().pause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThirdpartySupporter.getSupporter().destroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ThirdpartySupporter.getSupporter().activityResult(requestCode,
				resultCode, data);
	}

	@Override
	public void toBack(boolean isDestroyGame) {
		super.toBack(isDestroyGame);
		// The game gets response 210 before the process is killed, because nothing after
		// killProcess runs.
		Cocos2dxHelper.handlePlatformResponse(210, "", 0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void destory() {
		// The request is sent first, before the superclass teardown.
		handlePlatformRequest(0, -200, "");
		super.destory();

		try {
			// Pauses for half a second before the package restart and exit; an interruption is
			// only logged and does not stop the exit.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		am.restartPackage(getPackageName());

		// Ends the JVM, so nothing after the destory call in finish ever runs.
		System.exit(0);

	}

	@Override
	public void finish() {
		super.finish();
		// finish always leads to destory, so closing this activity quits the whole app.
		destory();
	}

	@Override
	public void handleUncaughtException(Thread thread, Throwable ex) {
		super.handleUncaughtException(thread, ex);

	}

	@Override
	public void handlePlatformRequest(int platformType, int actionCode,
			String data) {
		ThirdpartySupporter.getSupporter().handlePlatformRequest(platformType,
				actionCode, data);
	}

	@Override
	public void showExitDialog() {
		showExitDialog("Notice",
				"Do you want to quit the game\uFF1F", "Yes", "No");

	}

	@Override
	public void thirdpartyPlatformResponse(int response, String text,
			int value) {
		// The response code, text and value go to Cocos2dxHelper unchanged.
		Cocos2dxHelper.handlePlatformResponse(response, text, value);

	}

	@Override
	public void sendMessage(final int message) {

	}

    @Override
    public String getApplicationName() {
        // This getter and the three below it return Cocos2dxHelper.SystemInfoHelper values
        // directly.
        return Cocos2dxHelper.SystemInfoHelper.getApplicationName();
    }

    @Override
    public String getDisplayMetrics() {
        return Cocos2dxHelper.SystemInfoHelper.getDisplayMetrics();
    }

    @Override
    public String getIMEI() {
        return Cocos2dxHelper.SystemInfoHelper.getIMEI();
    }

    @Override
    public String[] getVersion() {
        return Cocos2dxHelper.SystemInfoHelper.getVersion();
    }
}
