/*
 * Drives GameActivity under Robolectric and reads what reached the engine from the log under the
 * Cocos2dxHelper tag. Each request calls handlePlatformRequest and then idles the main looper, so
 * that answers posted to it have run before the log is read. The tests cover launch setup,
 * lifecycle forwarding, login and switching, logout, codes with no answer, the device-info answer,
 * exit, and going to the background.
 */
package com.sysatia.afs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;

import com.valroza.support.MoreFunsdk.ValroZaSupportDorvaFenSDK;
import com.valroza.thirdparty.join.ThirdpartySupporter;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/** What the engine received, one "response CODE (VALUE): TEXT" each. */
	static List<String> responses() {
		// Robolectric clears ShadowLog between tests, so this list holds only the current test's
		// answers.
		return logs(Cocos2dxHelper.TAG);
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static GameActivity launch() {
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	static void request(GameActivity game, int code, String data) {
		game.handlePlatformRequest(0, code, data);
		// Answers posted to the main thread appear only after the looper is idled, so reading
		// responses() before this could miss them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsTheEngineViewAndInitialisesThePlatform() {
		// initSDK is static, so it is reset first to show that this launch is what set it.
		ValroZaSupportDorvaFenSDK.initSDK = false;
		GameActivity game = launch();

		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);
		assertTrue(ThirdpartySupporter.getSupporter() instanceof ValroZaSupportDorvaFenSDK);
		assertSame(game, ThirdpartySupporter.getSupporter().getContext());
		assertTrue(ValroZaSupportDorvaFenSDK.initSDK);
		assertTrue(logs("AppsFlyer").contains("tracking com.sysatia.afs with key YOUR_APPSFLYER_DEV_KEY"));
		assertTrue(logs("DorvaFen").contains("Init YOUR_DORVAFEN_GAME_ID"));
	}

	@Test
	public void lifecycleReachesTheSupporter() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		controller.pause();
		assertTrue(logs("Facebook").contains("deactivateApp YOUR_FACEBOOK_APP_ID"));

		// Clearing the log keeps the pause's messages apart from those of the restart.
		ShadowLog.clear();
		controller.stop().restart().start().resume();
		assertTrue(logs("Facebook").contains("activateApp YOUR_FACEBOOK_APP_ID"));
		assertTrue(logs("Facebook").contains("event fb_mobile_tutorial_completion app YOUR_FACEBOOK_APP_ID"));
		assertTrue(logs("Facebook").contains("event fb_mobile_activate_app app null"));
		controller.pause().stop().destroy();
	}

	@Test
	public void loginAnswersTheUidAndSwitchingKeepsIt() {
		GameActivity game = launch();
		request(game, 10, "");
		request(game, 14, "");
		List<String> answers = responses();
		assertEquals(2, answers.size());
		assertTrue(answers.get(0).startsWith("response 11 (0): guest-"));
		// Code 14 answers the same uid as the login, so switching does not make a new guest.
		assertEquals(answers.get(0), answers.get(1));
	}

	@Test
	public void logoutAnswers21() {
		GameActivity game = launch();
		request(game, 20, "");
		assertEquals(List.of("response 21 (0): "), responses());
	}

	@Test
	public void requestsWithNoActionAnswerNothing() {
		GameActivity game = launch();
		// Each of these codes must leave the engine log empty.
		for (int code : new int[] { 11, 30, 170, 60, 220, 3000 }) {
			request(game, code, "x");
		}
		assertEquals(List.of(), responses());
	}

	@Test
	public void platformExtrasAnswer160WithTheDevice() {
		GameActivity game = launch();
		// A known device id lets element 3 of the answer be compared exactly.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d");
		request(game, 160, "");
		String answer = responses().get(0);
		String prefix = "response 160 (0): ";
		assertTrue(answer.startsWith(prefix));
		// The answer is eight fields, each ended by CRLF; limit -1 keeps the trailing empty
		// string, which gives nine parts with the last one empty.
		String[] lines = answer.substring(prefix.length()).split("\r\n", -1);
		assertEquals(9, lines.length);
		assertEquals("", lines[8]);
		assertEquals("dorvafen", lines[0]);
		assertEquals("dorvafen-android", lines[1]);
		assertEquals("Android", lines[2]);
		assertEquals("5e1f00d", lines[3]);
		assertEquals(Build.VERSION.RELEASE, lines[4]);
		// Spaces in the display size and the model are sent as &nbsp;, e.g.
		// "1080&nbsp;x&nbsp;1920".
		assertTrue(lines[5], lines[5].matches("\\d+&nbsp;x&nbsp;\\d+"));
		assertEquals(Build.MODEL.replace(" ", "&nbsp;"), lines[6]);
		assertEquals("AndroidMacNil", lines[7]);
	}

	@Test
	public void exitRequestAnswers21AndBackAsksFirst() {
		GameActivity game = launch();
		request(game, -200, "");
		// Request -200 answers with code 21, the same code that logout answers, but with a fixed
		// text.
		assertEquals(List.of("response 21 (0): 退出游戏"), responses());

		// Back does not quit directly; it first shows a dialog asking the player to confirm.
		game.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Notice", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you want to quit the game\uFF1F", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void toBackTellsTheEngineThenKillsTheProcess() {
		GameActivity game = launch();
		game.toBack(true);
		assertEquals(List.of("response 210 (0): "), responses());
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
