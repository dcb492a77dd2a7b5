/*
 * Appends one map of strings as a JSON object to a "dataArray" list kept under the key "google" in
 * the private "backend_data" preferences, then starts PollingService and calls startGoogleData on
 * a newly constructed PollingService. On first use the record is seeded with
 * Config.GOOGLE_BACKEND_URL and an empty array. isServiceRunning separately reports whether a
 * service with a given class name appears in the running services list.
 */
package com.dorvafen.backend;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorvafen.sdk.util.Config;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUtil {
	
	public static void putGoogleData(Context context,Map<String, String> map){
		try{
			SharedPreferences preferences = context.getSharedPreferences("backend_data", Context.MODE_PRIVATE);
			// Seeding here guarantees that the getJSONArray("dataArray") call below finds the key
			// on the very first call.
			if(!preferences.contains("google")){//未初始化
				JSONObject obj_json=new JSONObject();
				Log.d("putGoogleData", "putGoogleData");
				obj_json.put("url",Config.GOOGLE_BACKEND_URL); //URL地址
				JSONArray jsonArray=new JSONArray();
				obj_json.put("dataArray", jsonArray);
				preferences.edit().putString("google", obj_json.toString()).commit();
			}
			
			//previous data
			String str_json=preferences.getString("google","");
			Log.d("str_json", str_json+",");
			// The stored record is reparsed on each call and gains one element per call; nothing
			// in this method removes elements.
			JSONObject obj_json=new JSONObject(str_json);
			JSONArray jsonArray=obj_json.getJSONArray("dataArray");
			
			JSONObject temp = new JSONObject();// 建立一个新的JSONObject 
	        // An empty map appends an empty object {}.
	        for(Map.Entry<String, String> entry : map.entrySet()){ 
	        	temp.put(entry.getKey(),entry.getValue()); 
	        	} 
	        Log.d("temp", temp+",,");
	        jsonArray.put(temp);
	        
			obj_json.put("dataArray", jsonArray);
			
			// commit writes synchronously, so the record is saved before the service is started.
			preferences.edit().putString("google", obj_json.toString()).commit();
			Log.d("temp obj", obj_json+",,");
			
			Intent intent=new Intent(context,PollingService.class);
			context.startService(intent);
			
			PollingService pollingService=new PollingService();
			pollingService.startGoogleData(context);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//查看某个服务是否在在运行
	public static boolean isServiceRunning(Context context,String className) {  
	       boolean isRunning = false;  
	       ActivityManager activityManager = (ActivityManager)  
	       context.getSystemService(Context.ACTIVITY_SERVICE);  
	       List<ActivityManager.RunningServiceInfo> serviceList 
	           = activityManager.getRunningServices(30);  
	       if (!(serviceList.size()>0)) {  
	           return false;  
	       }  
	       for (int i=0; i<serviceList.size(); i++) {
	           // getClassName gives the fully qualified name, so className must be fully qualified
	           // and match exactly.
	           if (serviceList.get(i).service.getClassName().equals(className)
	        		   ) {  
	               isRunning = true;  
	               break;  
	           }  
	       }  
	       return isRunning;  
	    } 
	
	
}
