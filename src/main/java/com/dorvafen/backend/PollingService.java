/*
 * Runs as a sticky Android service that drains a queue of orders kept as JSON under "google" in
 * the "backend_data" preferences. Each start hands the work to one shared single-thread executor.
 * That worker form-posts every queued record to the queue's url and keeps only the records not
 * answered "ok". It then re-reads the stored queue, carries over records appended during the post,
 * and commits the merged array back.
 */
package com.dorvafen.backend;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.dorvafen.net.NetUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts the Google orders that ServiceUtil queued in "backend_data" / "google" to the order
 * backend, and drops each one that the backend answers "ok".
 */
public class PollingService extends Service {

	private static final String TAG = "PollingService";

	/**
	 * Read once when the class loads, so a later change of the device locale is not reflected
	 * here.
	 */
	public static String currentLanguage = Locale.getDefault().getLanguage();

	// One worker posts the queue, so two starts never send the same record at once.
	static final ExecutorService sender = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startGoogleData(this);
		// START_STICKY asks the system to recreate the service after it is killed; a restart with
		// a null intent still reaches startGoogleData, which never reads the intent.
		return START_STICKY;
	}

	public void startGoogleData(final Context context) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				postGoogleData(context);
			}
		});
	}

	private static void postGoogleData(Context context) {
		try {
			SharedPreferences preferences = context.getSharedPreferences("backend_data", Context.MODE_PRIVATE);
			// With no queue stored there is nothing to post and nothing is written.
			if (!preferences.contains("google")) {
				return;
			}
			JSONObject obj_json = new JSONObject(preferences.getString("google", ""));
			String url = obj_json.getString("url");
			JSONArray sent = obj_json.getJSONArray("dataArray");

			JSONArray kept = new JSONArray();
			for (int i = 0; i < sent.length(); i++) {
				JSONObject record = sent.getJSONObject(i);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (Iterator<String> keys = record.keys(); keys.hasNext();) {
					String key = keys.next();
					// Each key of the record becomes one form field carrying the same name and
					// value.
					params.add(new BasicNameValuePair(key, record.getString(key)));
				}
				try {
					// Only a body of exactly "ok" drops the record; any other body, or an
					// exception such as a refused connection, falls through and keeps it.
					if ("ok".equals(NetUtils.GoogleHttpPost(url, params))) {
						continue;
					}
				} catch (Exception e) {
					Log.e(TAG, "post failed: " + e);
				}
				kept.put(record);
			}

			// Records queued while posting were appended after the ones sent: they stay.
			obj_json = new JSONObject(preferences.getString("google", ""));
			JSONArray now = obj_json.getJSONArray("dataArray");
			// Indices from sent.length() on are the records added meanwhile; e.g. 2 were posted
			// and 3 are now stored, so now[2] is kept. This relies on the stored array only
			// growing at its end during the post.
			for (int i = sent.length(); i < now.length(); i++) {
				kept.put(now.get(i));
			}
			obj_json.put("dataArray", kept);
			// commit() writes synchronously on the worker thread, so the next queued pass reads
			// this result.
			preferences.edit().putString("google", obj_json.toString()).commit();
		} catch (Exception e) {
			// A malformed queue or a missing url or dataArray ends the pass here and leaves the
			// stored queue as it was.
			e.printStackTrace();
		}
	}
}
