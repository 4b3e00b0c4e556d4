/*
 * Opens the store listing for this app's own package through a market URI, showing a long toast
 * instead when no installed app can handle it.
 */
package com.fenberia.baseapplib.ui.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fenberia.baseapplib.util.Logger;

public class RateMe {
    public static void launchMarketApp(Context context) {
        String appPackageName = context.getPackageName();
        String webUrl = "market://details?id=" + appPackageName;
        Logger.logDebug("RateMe", "launchMarketApp: " + webUrl);
        try {
            // ActivityNotFoundException is thrown here when no installed app handles market URIs;
            // catching it keeps the caller from crashing.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "Cannot launch Google Play app", Toast.LENGTH_LONG).show();
        }
    }
}
