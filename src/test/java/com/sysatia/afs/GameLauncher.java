/*
 * Has no assertions, so it fails only if the launch throws. The stream is set before setup() so
 * that the launch's own log lines are printed as well.
 */
package com.sysatia.afs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (see README): launches GameActivity under Robolectric, the Android host here, and
 * prints the log, so that what the engine side received can be read.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(GameActivity.class).setup();
	}
}
