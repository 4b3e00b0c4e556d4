/*
 * Runs as a sticky foreground service that watches phone state and turns call forwarding on and
 * off by dialing codes. onCreate registers a CallReceiver for phone-state broadcasts and observes
 * the local DeviceInfo from Core; each change is stored in deviceInfo and, when CALL_PHONE is
 * held, starts or stops forwarding at once according to the mode. startRedirect saves the current
 * divert rule in divertConfig and dials its activate code around the target number, and
 * stopRedirect later reads that saved rule to dial the cancel code. The redirecting flag pairs
 * starts with stops.
 */
package com.fenberia.callforwarder.srv;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.fenberia.baseapplib.core.PermissionUtils;
import com.fenberia.baseapplib.util.Logger;
import com.fenberia.baseapplib.service.BaseService;
import com.fenberia.callforwarder.Application;
import com.fenberia.callforwarder.DebugFlags;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.core.CallForwardConfig;
import com.fenberia.callforwarder.core.CallReceiver;
import com.fenberia.callforwarder.core.Core;
import com.fenberia.callforwarder.model.CallModels;
import com.fenberia.callforwarder.ui.MainActivity;

import java.util.Date;

public class AppService extends BaseService<AppService.LocalBinder> implements CallReceiver.CallListener {

    public static class LocalBinder extends Binder {
        public void testMethod() {
            Logger.logDebug(tag, "testMethod");
        }
    }

    private CallReceiver callReceiver = null;
    /**
     * True only between a successful startRedirect and the next onCallFinished; it keeps repeated
     * ringing events from dialing the activate code again.
     */
    private boolean redirecting = false;
    private CallModels.DeviceInfo deviceInfo;
    /**
     * Rule used for the last activation; stopRedirect reads its cancel code and returns false
     * while this is null.
     */
    private CallForwardConfig.DivertRule divertConfig;

    private Intent buildCallIntent(Context context, String number) {
        // ACTION_CALL dials directly instead of opening the dialer, and FLAG_ACTIVITY_NEW_TASK is
        // required because the context may be this service rather than an activity.
        final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return callIntent;
    }

    private boolean startRedirect(Context context) {
        Logger.logError(tag, "doStartRedir");

        final Application app = (Application) getApplication();
        final Core core = app.getCore();
        final CallForwardConfig.DivertRule selectedRule =
                core.getDivertConfigList().getCurrentRule();
        if (selectedRule == null) {
            Logger.logWarning(tag, "invalid config");
            return(false);
        }

        if (!core.getPermissions().allGranted()) {
            Logger.logWarning(tag, "not all granted!");
            return(false);
        }

        // Keeps a DivertRule built from the selected rule in a field, because stopRedirect dials
        // its cancel code later, after this method has returned.
        divertConfig = new CallForwardConfig.DivertRule(selectedRule);
        // Prefix and suffix go through Uri.encode but the target number is appended raw; for
        // example, prefix "*12*", number "5550100" and suffix "#" give "tel:*12*5550100%23", since
        // Uri.encode keeps '*' but escapes '#'.
        final String number = "tel:" + Uri.encode(divertConfig.activate.name) +
                deviceInfo.callTo.number +
                Uri.encode(divertConfig.activate.number);
        Logger.logWarning(tag,"redir url:" + number);

        final Intent callIntent = buildCallIntent(context, number);

        // resolveActivity returns null when no app handles ACTION_CALL, and the method then
        // reports false instead of letting startActivity throw ActivityNotFoundException.
        if (callIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(callIntent);
            return(true);
        }
        return(false);
    }

    private boolean stopRedirect(Context context) {

        Logger.logError(tag, "doStopRedir");
        final Core core = ((Application) getApplication()).getCore();

        // divertConfig stays null until a startRedirect has passed both of its checks, so a stop
        // before that dials nothing.
        if (divertConfig == null) {
            Logger.logWarning(tag, "invalid config");
            return(false);
        }

        if (!core.getPermissions().allGranted()) {
            Logger.logWarning(tag, "not all granted!");
            return(false);
        }

        final String number = "tel:" + Uri.encode(divertConfig.cancel.name) + Uri.encode(divertConfig.cancel.number);
        Logger.logWarning(tag,"redir url:" + number);
        // In test mode the cancel string is built and logged but not dialed, and the stop still
        // reports success.
        if (DebugFlags.enableTestMode)
            return true;

        final Intent callIntent = buildCallIntent(context, number);
        if (callIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(callIntent);
            return(true);
        }
        return (false);
    }

    @Override
    public void onIncomingRinging(Context context, String number, Date start) {
        Logger.logWarning(tag,":::: :::: onCallStarted :::: ::::");
        // Only the first ringing while the mode is redirect-on starts forwarding; redirecting
        // takes the result, so a failed start is tried again on the next ring or device change.
        if (!redirecting && (deviceInfo != null) && deviceInfo.isRedirectOn()) {
            // no check of incoming number.. we assume, it's the one expected
            redirecting = startRedirect(context);
        }
    }

    @Override
    public void onCallFinished(Context context, String number, Date end) {
        Logger.logWarning(tag,":::: :::: onCallEnded :::: ::::");
        // Stops only after a successful start; the flag is cleared whether or not the cancel dial
        // worked.
        if (redirecting) {
            stopRedirect(context);
            redirecting = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Service run in the foreground
        startForegroundNotification();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.logDebug(tag, "create call receiver...");
        // Passes this service, which implements CallListener, to the receiver, which is registered
        // only for phone-state broadcasts.
        callReceiver = new CallReceiver(this);
        registerReceiver(callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        final Application app = (Application) getApplication();
        final Core core = app.getCore();
        LiveData<CallModels.DeviceInfo> liveData = core.getDeviceInfoLocal();
        // The service is the LifecycleOwner here, so LiveData drops this observer when the
        // service's lifecycle ends.
        liveData.observe(this, new Observer<CallModels.DeviceInfo>() {
            @Override
            public void onChanged(CallModels.DeviceInfo deviceInfo) {
                handleDeviceInfo(deviceInfo);
            }

            public void handleDeviceInfo(CallModels.DeviceInfo deviceInfo) {
                // A null value keeps the last known deviceInfo in place.
                if (deviceInfo == null) {
                    Logger.logError(tag, "onChanged - null");
                    return;
                }
                Logger.logDebug(tag, "onChanged, dbId: " + deviceInfo.getDbId() + ", addr: " + deviceInfo);
                AppService.this.deviceInfo = deviceInfo;
                // deviceInfo is stored before the permission check, so later calls still see the
                // newest mode even when nothing is dialed now.
                if (!PermissionUtils.hasPermission(AppService.this, android.Manifest.permission.CALL_PHONE)) {
                    Logger.logWarning(tag, "no permission granted");
                } else {
                    // A mode change acts immediately, without waiting for a call: redirect-on goes
                    // through the ringing path, which skips if already redirecting, and any other
                    // mode through the call-finished path, which cancels only if redirecting.
                    if (deviceInfo.isRedirectOn())
                        AppService.this.onIncomingRinging(AppService.this, null, new Date());
                    else
                        onCallFinished(AppService.this, null, new Date());

                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
        }
        // This depends on divertConfig, not on the redirecting flag, so the cancel code is dialed
        // whenever an earlier start got past its checks.
        stopRedirect(this);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Must match the channel id given to NotificationCompat.Builder in
            // startForegroundNotification, or on API 26+ the foreground notification has no
            // channel to post to.
            final String channelId = "AppService_Channel";
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.notification_channel_name),
                    importance);
            // disable the sound
            channel.setSound(null, null);
            channel.setDescription(getString(R.string.notification_channel_description));
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void startForegroundNotification() {
        Logger.logDebug(tag, "doStartInForeground");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK makes a tap on the notification open MainActivity in a fresh
        // task, replacing whatever that task held.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "AppService_Channel")
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_message))
                .setDefaults(7)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent).setAutoCancel(true);

        // Lollipop and later get the plain icon with a white accent colour; older versions get the
        // separate 64x64 icon.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setColor(getResources().getColor(R.color.md_white_1000));
        } else
            builder.setSmallIcon(R.drawable.ic_notification_64x64);

        // Display the notification and place the service in the foreground state
        startForeground(512, builder.build());
    }

    @Override
    protected int getStartMode() {
        // START_STICKY makes the system recreate the service after it is killed, which runs
        // onStartCommand and so puts it back in the foreground.
        return Service.START_STICKY;
    }

    //Specify if rebind should be called or not
    @Override
    protected boolean allowRebind() {
        return true;
    }
}
