/*
 * Turns game request codes into DorvaFen, AppsFlyer and Facebook SDK calls. create runs the
 * superclass setup, then initPlatformSDK posts SDK initialization to the UI thread. Login, pay and
 * logout are also posted to the UI thread, with getContext() cast to Activity. They answer later
 * from SDK callbacks: 11 with the uid, 41 or 42 for a payment, and 21 for logout. The lifecycle
 * hooks send Facebook activation events.
 */
package com.valroza.support.MoreFunsdk;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartyResponse;
import com.valroza.thirdparty.join.ThirdpartySupporter;
import com.dorvafen.sdk.IAdSts;
import com.dorvafen.sdk.ILogin;
import com.dorvafen.sdk.ILogout;
import com.dorvafen.sdk.IDorvaFenPay;
import com.dorvafen.sdk.DorvaFen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps game request codes to DorvaFen SDK calls and reports results back through
 * handlePlatformResponse.
 */
public class ValroZaSupportDorvaFenSDK extends ThirdpartySupporter{

	public ValroZaSupportDorvaFenSDK() {
		super();
	}

	public  static  String sResult;
	public  static  String ordereInfo;
	public  String[] initData;
	public String gameId;
	public String payINfo;
	public String twodata;
	public String come_gold;
	public String Free_gold;
	/**
	 * Static and set only inside the posted runnable, so it turns true after the UI thread has run
	 * initialization, not when create returns.
	 */
	public static boolean initSDK=false;
	final int OPEN_URL = 190;
	int currentMessageCode = -1;
	public static String FB_ID = "YOUR_FACEBOOK_APP_ID";
	public static String FB_Secret = "YOUR_FACEBOOK_APP_SECRET";
	@Override
	public void handlePlatformRequest(int platformType, int requestCode, String data) {
		// Codes 30 and 170 reach an empty method, 11 and 60 reach empty methods, 220 and 3000 are
		// consumed with no action, and any other code goes to the superclass.
		switch (requestCode) {
			//平台账号管理（注册和登录）

			case 10:
				platformAccountLogin();

				break;
			// 给平台提交玩家信息
			case 11:
				callExtendInfoSubmit(data);

				break;
			//	平台充值
			case 40:
				platformRecharge(data);
				break;
			//	  退出登录
			case 20:
				platformAccountLogout();
				break;
			//退出游戏
			case -200:
				// Exit answers with 21, the same code logout reports, and calls no SDK.
				platformApplicationExit();
				break;
			case 30:
				platformAccountManager();
				break;
			case 170:
				platformAccountManager();
				break;


			case 14:
				platformAccountAgainLogin();
				break;
			case 60:
				platformRegister(data);
				break;
			case 220:break;
			case 3000:break;


			default:
				super.handlePlatformRequest(platformType, requestCode, data);
				break;
		}
	}
	@Override
	public void create(Context context,
					   ThirdpartyResponse thirdpartyResponse,
					   ThirdpartyHandler thirdpartyHandler,
					   ThirdpartyHelper thirdpartyHelper,
					   String[] gameIds) {

		// Superclass setup runs first; initPlatformSDK then reads the context through getContext()
		// rather than its own parameter.
		super.create(context, thirdpartyResponse,
				thirdpartyHandler,  thirdpartyHelper,
				gameIds);

		initPlatformSDK(context, gameIds);

	}

	private void platformAccountLogin(){
		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DorvaFen.startLogin(getContext(), new ILogin() {
					@Override
					public void onLoginSuccess(String data) {
						try {
							// The success data must be JSON with a "uid" string. If it is not, the
							// JSONException is printed and no response is sent.
							JSONObject js = new JSONObject(data);
							mUid = js.getString("uid");
							handlePlatformResponse(11, mUid, 0);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	private String mUid;
	private void callExtendInfoSubmit(String data){
	}

	/**
	 * payInfo is "|"-separated with at least four fields. [0] and [2] go to startPay, [1] is the
	 * product name and [3] is the numeric pay id.
	 */
	private void platformRecharge(final String payInfo){
		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// split takes a regex, so the pipe is escaped. For example, "a|Gems|b|3" gives
				// payId 3, productId diamond3 and productName "Gems", and startPay receives "b"
				// then "a". With fewer than four fields, or a non-numeric fourth field, an
				// exception is thrown on the UI thread.
				String product[] = payInfo.split("\\|");
				int payId=Integer.valueOf(product[3]) ;
				String productId = null;
				String productName =product[1];

				switch (payId) {

					case 1:
						productId =  "com.sysatia.afs.diamond1";
						break;
					case 2:
						productId =  "com.sysatia.afs.diamond2";
						break;
					case 3:
						productId =  "com.sysatia.afs.diamond3";
						break;
					case 4:
						productId =  "com.sysatia.afs.diamond4";
						break;
					case 5:
						productId =  "com.sysatia.afs.diamond5";
						break;
					case 6:
						productId =  "com.sysatia.afs.diamond6";
						break;
					case 7:
						productId =  "com.sysatia.afs.diamond7";
						break;
					// Ids outside 1 to 7 leave productId null.
					default:
						break;
				}

				final IDorvaFenPay pay = new IDorvaFenPay() {

					@Override
					public void onDorvafenPay(String data) {
						try {
							JSONObject js = new JSONObject(data);
							// The code arrives as a string. "0" reports 41 and any other number
							// reports 42. A non-numeric code throws NumberFormatException, which
							// the JSONException catch does not handle.
							int code = Integer.valueOf(js.getString("code"));
							if (code == 0) {

								handlePlatformResponse(41 , "", 0);
							} else {
								handlePlatformResponse(42, "", 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};

				// Note the argument order: the third field goes before the first.
				DorvaFen.startPay(getContext(), productId, productName, product[2], product[0], pay);
			}
		});

	}


	private void platformAccountLogout(){

		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DorvaFen.Logout(getContext(), new ILogout() {
					@Override
					public void onLogout(String data) {

						handlePlatformResponse(21, "", 0);
					}
				});

			}
		});
	}
	private void platformApplicationExit(){
		handlePlatformResponse(21, "退出游戏", 0);
	}
	
	private void platformAccountManager(){

	}

	private void platformRegister(String data){
	}


	/**
	 * 切换账号
	 */
	private void platformAccountAgainLogin(){

		platformAccountLogin();

	}

	public void initPlatformSDK(Context context, String[] gameIds){

		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Tracking, Facebook and DorvaFen setup run in this order on the UI thread before
				// the ad-statistic request.
				AppsFlyerLib.sendTracking(getContext());

				FacebookSdk.sdkInitialize(getContext()); // Initialize Facebook SDK

				DorvaFen.Init(getContext(), "YOUR_DORVAFEN_GAME_ID");

				DorvaFen.parameterAdStatistic(getContext(), FB_ID, new IAdSts() {
					@Override
					public void onAdSParam(String data) {
						// The returned ad parameter is not used by either branch.
						if (data.equals("")) {
						}
					}
				});
				initSDK = true;
			}
		});

	}


	@Override
	public  void resume( ){
		// On every resume, the activation is logged together with a fixed tutorial-completion
		// event under the same app id.
		super.resume();
		// Logs 'app activate' App Event.
		AppEventsLogger.activateApp(getContext(),FB_ID);
		AppEventsLogger logger = AppEventsLogger.newLogger(getContext(),FB_ID);
		logger.logEvent("fb_mobile_tutorial_completion");

	}
	@Override
	public  void pause( ){
		super.pause();
		// Logs 'app deactivate' App Event.
		AppEventsLogger.deactivateApp(getContext(),FB_ID);
	}
	@Override
	public  void destroy( ){
		// Only the superclass teardown runs; no SDK here is shut down.
		super.destroy();
	}
}
