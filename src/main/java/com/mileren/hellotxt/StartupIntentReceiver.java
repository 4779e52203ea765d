package com.mileren.hellotxt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mileren.hellotxt.activities.SplashScreenActivity;
import com.mileren.hellotxt.content.HTApplicationUser;
import com.mileren.hellotxt.content.LocalManager;

public class StartupIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // init runs before the setting is read, because this receiver can run without any activity
        // having set LocalManager up. The setting lives in the saved user's file.
        LocalManager lm = LocalManager.getHandle();
        lm.init("", context);
        HTApplicationUser user = lm.getLastUser();
        lm.init(user == null ? "" : user.getUserKey(), context);
        boolean mustStart = lm.isLaunchableAtStartup();
        if (mustStart) {
            Intent myStarterIntent = new Intent(context, SplashScreenActivity.class);
            // Required when starting an activity from a receiver's context, which has no task of
            // its own.
            myStarterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
            context.startActivity(myStarterIntent);
        }
    }

}
