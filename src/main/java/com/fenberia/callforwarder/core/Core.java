/*
 * Application core that loads settings and call-forward rules at construction and handles control
 * SMS messages exchanged between two phones. onSmsReceived decodes a message through SmsUtils and
 * branches on its code. Requests are checked against remote access, the stored device list,
 * CALL_PHONE permission and local device info; they then start or stop AppService, save the new
 * mode and send a reply SMS. Responses update the local mode when they come from the expected
 * phone, a weakly held CoreListener hears of each handled message, and onPermissionsGranted seeds
 * a default device record on first start.
 */
package com.fenberia.callforwarder.core;

import android.Manifest;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.fenberia.baseapplib.service.BaseService;
import com.fenberia.baseapplib.util.DeviceUtils;
import com.fenberia.baseapplib.util.Logger;
import com.fenberia.baseapplib.core.BaseCore;
import com.fenberia.baseapplib.core.PermissionUtils;
import com.fenberia.callforwarder.DebugFlags;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.model.AppViewModel;
import com.fenberia.callforwarder.model.CallModels;
import com.fenberia.callforwarder.model.Repository;
import com.fenberia.callforwarder.srv.AppService;

import java.lang.ref.WeakReference;

public class Core extends BaseCore<Repository> {

    /**
     * Called synchronously from onSmsReceived after the message has been processed and any reply
     * sent.
     */
    public interface CoreListener {
        void onVerify(SmsMessage sms);

        void onEnableRequest(SmsMessage sms);

        void onEnableResponse(SmsMessage sms);

        void onDisableRequest(SmsMessage sms);

        void onDisableResponse(SmsMessage sms);
    }

    private SmsUtils smsUtils = new SmsUtils();
    /**
     * Starts empty, so get() returns null and callbacks are skipped until setListener runs; held
     * weakly, so the caller must keep its own reference.
     */
    private WeakReference<CoreListener> listener = new WeakReference<>(null);

    private AppSettings settings = new AppSettings();
    private CallForwardConfig divertConfigs = new CallForwardConfig();

    public Core(Context context) {
        super(context);
        // Settings and rules load here, so they are ready before any SMS is handled.
        settings.load(context);
        divertConfigs.loadRules(context);
    }

    private boolean isRemoteAccessAllowed() {
        return settings.allowRemoteAccess;
    }

    public AppSettings getAppSettings() {
        return settings;
    }

    public CallForwardConfig getDivertConfigList() {
        return divertConfigs;
    }

    public LiveData<CallModels.DeviceInfo> getDeviceInfoLocal() {
        return AppViewModel.initAndGetDeviceInfo(getRepository());
    }

    @Override
    protected boolean onAppVerUpdate(int from, int to) {
        return true;
    }

    public void setListener(CoreListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public SmsUtils getSmsUtils() {
        return smsUtils;
    }

    public void onSmsReceived(Context context, final String senderNumber, String sms) {
        Logger.logDebug(TAG, "onSmsReceived: " + senderNumber);

        SmsMessage msg = smsUtils.receiveMsg(senderNumber, sms);
        // Messages SmsUtils cannot decode are dropped with no reply and no listener call.
        if (null == msg) {
            return;
        }

        // result codes: 0 on success, negative on failure
        switch (msg.code) {
            // Code 2 is handled as an enable request (ENABLE_REQ).
            case 2: {
                Logger.logWarning(TAG, "ENABLE_REQ");
                // Starts at -3, which the remote-access-off and not-granted cases keep. An unknown
                // sender gives -2, a missing CALL_PHONE permission or missing local device info
                // gives -1, and only passing every check gives 0.
                int result = -3;
                CallModels.DeviceInfo device = AppViewModel.searchDeviceInfo(getRepository(), msg.sender);
                if (!isRemoteAccessAllowed()) {
                    Logger.logWarning(TAG, "remote access disabled");
                } else if (null == device) {
                    Logger.logWarning(TAG, "device not found");
                    result = -2;
                } else if (device.getDeviceId() != 4) {
                    Logger.logWarning(TAG, "device not granted");
                } else if (!PermissionUtils.hasPermission(context, Manifest.permission.CALL_PHONE)) {
                    Logger.logWarning(TAG, "no permission granted");
                    result = -1;
                } else if (null == AppViewModel.initAndGetDeviceInfo(getRepository()).getValue()) {
                    Logger.logWarning(TAG, "no device info!");
                    result = -1;
                } else {
                    result = 0;
                }
                if (ResultCheck.isZero(result)) {
                    CallModels.DeviceInfo d = AppViewModel.initAndGetDeviceInfo(getRepository()).getValue();
                    // The forwarding target number comes from the message data. Its name is taken
                    // from contacts when found, otherwise from a fixed unknown-phone string.
                    d.callTo.number = msg.data;
                    if (SmsUtils.hasContact(context, d.callTo.number)) {
                        d.callTo.name = SmsUtils.getContactName(context, d.callTo.number);
                    } else {
                        d.callTo.name = context.getString(R.string.remote_phone_unknown);
                    }
                    startService(context, AppService.class);
                    // The service state is checked right after starting it; if the service is not
                    // reported running, the reply carries -1 and the mode is left unchanged.
                    if (!BaseService.isServiceRunning(context, AppService.class)) {
                        result = -1;
                    } else {
                        d.setMode((short) 4);
                        AppViewModel.saveDeviceInfo(d, getRepository());
                    }
                }
                // A reply is sent for every request, success or not, carrying the result and
                // echoing the request data; its code 4 is the one the enable-response branch below
                // handles.
                getSmsUtils().send(context, msg.sender, 4, result, msg.data);

                if (null != listener.get()) {
                    listener.get().onEnableRequest(msg);
                }

                break;
            }
            // Code 4 is handled as an enable response (ENABLE_RESP); it reads the current device
            // info rather than loading it from the repository.
            case 4: {
                Logger.logWarning(TAG, "ENABLE_RESP");
                CallModels.DeviceInfo d = AppViewModel.getCurrentDeviceInfo().getValue();
                if (null == d) {
                    Logger.logWarning(TAG, "no device info!");
                } else if (DeviceUtils.isEmulator() || PhoneNumberUtils.compare(d.callFrom.number, msg.sender)) {
                    // The mode changes only when the response's reference passes
                    // ResultCheck.isZero; the listener is called either way.
                    if (ResultCheck.isZero(msg.reference)) {
                        d.setMode((short) 4);
                        AppViewModel.saveDeviceInfo(d, getRepository());
                    }
                } else {
                    Logger.logWarning(TAG, "invalid device: " + d.callFrom.number + " -> " + msg.sender);
                }
                if (null != listener.get()) {
                    listener.get().onEnableResponse(msg);
                }
                break;
            }
            // Code 8 is handled as a disable request (DISABLE_REQ), with the same checks and
            // result values as the enable request.
            case 8: {
                Logger.logWarning(TAG, "DISABLE_REQ");
                int result = -3;
                CallModels.DeviceInfo device = AppViewModel.searchDeviceInfo(getRepository(), msg.sender);
                if (!isRemoteAccessAllowed()) {
                    Logger.logWarning(TAG, "remote access disabled");
                } else if (null == device) {
                    Logger.logWarning(TAG, "device not found");
                    result = -2;
                } else if (device.getDeviceId() != 4) {
                    Logger.logWarning(TAG, "device not granted");
                } else if (!PermissionUtils.hasPermission(context, Manifest.permission.CALL_PHONE)) {
                    Logger.logWarning(TAG, "no permission granted");
                    result = -1;
                } else if (null == AppViewModel.initAndGetDeviceInfo(getRepository()).getValue()) {
                    Logger.logWarning(TAG, "no device info!");
                    result = -1;
                } else {
                    result = 0;
                }
                if (ResultCheck.isZero(result)) {
                    CallModels.DeviceInfo d = AppViewModel.initAndGetDeviceInfo(getRepository()).getValue();
                    // Success requires the service to be no longer running after the stop;
                    // otherwise -1 is replied and the mode stays.
                    stopService(context, AppService.class);
                    if (BaseService.isServiceRunning(context, AppService.class)) {
                        result = -1;
                    } else {
                        d.setMode((short) 2);
                        AppViewModel.saveDeviceInfo(d, getRepository());
                    }
                }
                // The reply uses code 16, the code handled below as a disable response.
                getSmsUtils().send(context, msg.sender, 16, result, msg.data);

                if (null != listener.get()) {
                    listener.get().onDisableRequest(msg);
                }

                break;
            }
            // Code 16 (DISABLE_RESP) mirrors the enable response but sets mode 2.
            case 16: {
                Logger.logWarning(TAG, "DISABLE_RESP");
                CallModels.DeviceInfo d = AppViewModel.getCurrentDeviceInfo().getValue();
                if (null == d) {
                    Logger.logWarning(TAG, "no device info!");
                } else if (DeviceUtils.isEmulator() || PhoneNumberUtils.compare(d.callFrom.number, msg.sender)) {
                    if (ResultCheck.isZero(msg.reference)) {
                        d.setMode((short) 2);
                        AppViewModel.saveDeviceInfo(d, getRepository());
                    }
                } else {
                    Logger.logWarning(TAG, "invalid device!");
                }
                if (null != listener.get()) {
                    listener.get().onDisableResponse(msg);
                }

                break;
            }

            // Code 1 (VERIFY) only notifies the listener; any other code matches no case and is
            // ignored.
            case 1: {
                Logger.logWarning(TAG, "VERIFY");
                if (null != listener.get()) {
                    listener.get().onVerify(msg);
                }
                break;
            }
        }
    }

    public void onPermissionsGranted(final Context context) {
        Logger.logWarning(TAG, "onPermissionsGranted");
        CallModels.DeviceInfo info = AppViewModel.initAndGetDeviceInfo(getRepository()).getValue();
        // Runs only when no device info is stored and the first-start flag is still set; clearing
        // the flag stops later calls from reseeding and ends the per-launch log reset in
        // Application.
        if (null == info && getIsFirstStartApp()) {
            Logger.logWarning(TAG, "first start, clear database...");
            AppViewModel.replaceDeviceInfo(getRepository(), buildDefaultDevice(context));
            setIsFirstStartApp(false);
        }
    }

    /**
     * Builds the local phone's record with device id 1. On an emulator the name is "This Phone"
     * and the number is fixed unless useMockNumber empties it. On a device the name comes from
     * resources and the number is empty, and any empty number is then filled by copyNameToNumber.
     */
    private CallModels.DeviceInfo buildDefaultDevice(Context context) {
        CallModels.DeviceInfo result = new CallModels.DeviceInfo();
        if (DeviceUtils.isEmulator()) {
            // for emulator tests
            result.callFrom.name = "This Phone";
            if (DebugFlags.useMockNumber) {
                result.callFrom.number = "";
            } else {
                result.callFrom.number = "+48123456789";
            }
        } else {
            result.callFrom.name = context.getString(R.string.redir_this_phone);
            result.callFrom.number = "";
        }
        if (TextUtils.isEmpty(result.callFrom.number)) {
            result.copyNameToNumber();
        }
        result.setDeviceId((short) 1);
        return result;
    }

}
