/*
 * Writes an intent's action, data, component package, type and each extra to the warning log under
 * the tag "Intent". A "NO ..." line is logged for each of these parts that is null.
 */
package com.mileren.hellotxt.res;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

public class IntentUtils {
	
	public static void printItent(Intent it){
		
		String action = it.getAction();
		if(action!=null)
			Log.w("Intent","action: "+action);
		else
			Log.w("Intent","NO action");
		
		Uri data = it.getData();
		if(data!=null)
			Log.w("Intent","data: "+data.toString());
		else
			Log.w("Intent","NO data");
		
		ComponentName comp = it.getComponent();
		if(comp!=null)
			Log.w("Intent","comp: "+comp.getPackageName());
		else
			Log.w("Intent","NO comp");
		
		String type = it.getType();
		if(type!=null)
			Log.w("Intent","type: "+type);
		else
			Log.w("Intent","NO type");
		
		Bundle b = it.getExtras();
		if(b!=null){
			Set<String> key = b.keySet();
			for (String string : key) {
				// Each extra's value is shown through string concatenation, so a null value prints
				// as "null".
				Log.w("Intent","extra - key: "+string+" content: "+b.get(string));
			}
		}else
			Log.w("Intent","NO extra");
	}

}
