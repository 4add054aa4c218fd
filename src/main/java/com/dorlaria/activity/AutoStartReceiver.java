/*
 * Starts the sie WelcomeActivity for every broadcast it receives, whatever the intent's action.
 */
package com.dorlaria.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent send = new Intent(context, com.dorlaria.sie.activity.WelcomeActivity.class);
        // This flag is required when starting an activity from a non-Activity context such as a
        // receiver's context.
        send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(send);
    }
}
