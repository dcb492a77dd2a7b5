/*
 * Runs a purchase through request 40. The game starts BillingBridgeActivity, which the test builds
 * from the started intent. IabHelper's answerPaid switch decides whether the purchase succeeds.
 * The local Backend captures the receipt post, and the engine log shows 41 for a paid purchase and
 * 42 for an unpaid one. The static state in IabHelper and BridgeCode is reset after each test.
 */
package com.sysatia.afs;

import static com.sysatia.afs.GameActivityTest.responses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorvafen.sdk.util.Config;
import com.dorvafen.threepart.BillingBridgeActivity;
import com.dorvafen.threepart.util.BridgeCode;
import com.google.billing.utils.IabHelper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Request 40 through GameActivity, the platform's pay and the Google Play bridge. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	private Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = new Backend();
		// Each test gets a fresh server on a new port, so the URL is set per test.
		Config.GOOGLE_BACKEND_URL = "http://127.0.0.1:" + backend.port() + "/google";
	}

	@After
	public void stopBackend() {
		// These static switches would otherwise leak into the next test.
		IabHelper.answerPaid(false);
		BridgeCode.isControlled = false;
		backend.close();
	}

	/** Sends request 40, then runs the bridge activity that it starts, as the host would. */
	private void recharge(String text) {
		GameActivity game = GameActivityTest.launch();
		GameActivityTest.request(game, 40, text);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(BillingBridgeActivity.class.getName(), started.getComponent().getClassName());
		BillingBridgeActivity bridge = Robolectric.buildActivity(BillingBridgeActivity.class, started)
				.setup().get();
		// Idling runs the work that the bridge posted to the main thread before the checks are
		// made.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bridge.isFinishing());
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			// Splits on the first '=' only and URL-decodes both parts, e.g. "name=Diamond+pack"
			// gives name and "Diamond pack".
			fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return fields;
	}

	@Test
	public void unpaidRechargeAnswers42AndPostsNothing() throws Exception {
		// The text is order|name|extra|payId; payId 3 selects product com.sysatia.afs.diamond3.
		recharge("order7|Diamond pack|s1|3");
		assertEquals("com.sysatia.afs.diamond3", BridgeCode.sku);
		assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("response 42 (0): "), responses());
		// No post arrives within 300 ms, showing that an unpaid purchase sends no receipt.
		assertNull(backend.next(300));
	}

	@Test
	public void paidRechargePostsTheReceiptAndAnswers41() throws Exception {
		IabHelper.answerPaid(true);
		recharge("order8|Diamond pack|s2|2");
		assertEquals("Payment successful, balance: 0mcoin", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("response 41 (0): "), responses());

		String[] post = backend.next(5000);
		assertEquals("/google", post[0]);
		Map<String, String> fields = form(post[1]);
		assertEquals("order8", fields.get("order"));
		assertEquals("Diamond pack", fields.get("name"));
		assertEquals("s2", fields.get("extra"));
		assertEquals("", fields.get("signature"));
		JSONObject receipt = new JSONObject(fields.get("originalJson"));
		assertEquals("com.sysatia.afs.diamond2", receipt.getString("productId"));
		// developerPayload carries the order id, which ties the receipt to the game's order.
		assertEquals("order8", receipt.getString("developerPayload"));
		// dealPaySuccess runs after the purchase and again after the consume.
		assertNotNull(backend.next(5000));
	}

	@Test
	public void payIdOutsideTheListBuysNoProductAndAnswers42() throws Exception {
		IabHelper.answerPaid(true);
		recharge("o|x|s|9");
		// payId 9 maps to no product, so sku stays null and the answer is 42 even though the
		// purchase is set to be paid.
		assertNull(BridgeCode.sku);
		assertEquals(List.of("response 42 (0): "), responses());
		assertNull(backend.next(300));
	}

	@Test
	public void controlledPurchaseFailsAndPostsNothing() throws Exception {
		IabHelper.answerPaid(true);
		BridgeCode.isControlled = true;
		recharge("order9|Diamond pack|s3|5");
		assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
		// A controlled purchase shows the failure toast but sends no response to the engine at
		// all.
		assertEquals(List.of(), responses());
		assertNull(backend.next(300));
	}
}
