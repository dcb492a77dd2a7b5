/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the previous
 * one to delegate to. When a crash happens with network available, it builds a JSON report of
 * device, network, stack trace and user data. It uploads that report on a separate thread and
 * waits for it before passing the exception to the previous handler. init must run before any
 * crash, because uncaughtException relies on the stored context and previous handler.
 */
package com.testin.agent.common;

import android.content.Context;
import android.os.Process;

import com.testin.agent.base.AgentCore;
import com.testin.agent.entry.CrashInfo;
import com.testin.agent.utils.DeviceUtils;
import com.testin.agent.utils.NetworkUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler implements UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private UncaughtExceptionHandler defaultHandler;

	private Context mContext;

	/**
	 * Created lazily by the synchronized getInstance, giving one instance per process.
	 */
	private static CrashHandler instance;

	/**
	 * Set by the upload thread once a response arrives or the upload throws. A later crash then
	 * kills the process at once without sending a second report.
	 */
	private boolean crashed = false;

	private CrashUploader uploader;

	// 确保只有一个实例对象
	private CrashHandler() {
		if (uploader == null)
			uploader = new CrashUploader();
	}

	public synchronized static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public final void init(Context context) {
		this.mContext = context;
		// Skipping this when the handler is already installed keeps a repeated init from storing
		// this handler as its own delegate, which would recurse forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, final Throwable ex) {
		if (crashed) {
			Process.killProcess(Process.myPid());
		} else {
			// Without network no report is built, and the crash goes straight to the previous
			// handler.
			if (!NetworkUtils.isNetworkAvailable(mContext)) {
				defaultHandler.uncaughtException(thread, ex);
				return;
			}

			final String crashMsg = buildReport(mContext, ex);

			Thread upload = new Thread(new Runnable() {

				@Override
				public final void run() {
					try {
						String response = uploader.upload(buildUrl("/cpi/crash"), crashMsg, "submit");
						if (response != null) {
							crashed = true;
						}
					} catch (Exception e) {
						crashed = true;
						e.printStackTrace();
					}

				}
			});
			upload.start();
			try {
				// Joining blocks the crashing thread until the upload ends, so the report is sent
				// before the previous handler runs.
				upload.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 获取Crash报告的文本
	 * 
	 * @param ctx
	 * @param th
	 * @return
	 */
	private String buildReport(Context ctx, Throwable th) {
		JSONObject jsonObj = new JSONObject();
		CrashInfo crashInfo = new CrashInfo();

		crashInfo.setDeviceInfo(DeviceUtils.getDeviceId(ctx));
		crashInfo.setStackTrace(stackTraceToString(th));
		crashInfo.setSystemInfo(DeviceUtils.getSystemInfo());
		crashInfo.setExtraInfo(buildExtraInfo());
		// Time is in whole seconds; for example, 1234567 ms becomes "1234".
		crashInfo.setTime(String.valueOf(System.currentTimeMillis() / 1000));

		try {
			jsonObj.put("pro", "1.1");
			jsonObj.put("dei", AgentCore.getInstance().getDeviceInfo().toJson());
			// JSONObject.put with null removes the key, so "mach" never appears in the report.
			jsonObj.put("mach", null);
			jsonObj.put("nwt", AgentCore.getInstance().getNetworkInfo().toJson());
			jsonObj.put("data", crashInfo.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * 将StackTrace转成String返回
	 * 
	 * @param ex
	 * @return
	 */
	private static String stackTraceToString(Throwable ex) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		// Printing into a StringWriter captures the full trace, including causes, as text.
		ex.printStackTrace(printWriter);
		printWriter.close();
		return info.toString();
	}

	private static String buildUrl(String uri) {
		AgentCore.getInstance();
		return new StringBuilder("https://").append("apm-collector.qtestin.com:443").append(uri)
				.toString();
	}

	/**
	 * Returns a one-element array holding the user name under "une". A null userName leaves that
	 * object empty, and if put throws, the array is returned without it.
	 */
	private static JSONArray buildExtraInfo() {
		JSONArray jsonArr = null;
		try {
			jsonArr = new JSONArray();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("une", AgentCore.getInstance().userName);
			jsonArr.put(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArr;
	}
}
