package com.fenberia.baseapplib.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.arch.lifecycle.LiveData;
import android.telephony.SmsManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenberia.callforwarder.Application;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.core.Core;
import com.fenberia.callforwarder.ui.MainActivity;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, from its launcher activity. It sits in BaseActivity's package
 * to read the activity's view id and drawer.
 */
public final class AppTestSupport {

    public static final String[] PERMISSIONS = {Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS};

    public static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    public static Core core() {
        return app().getCore();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * Starts the app with every permission granted, past the start screen: the device list.
     */
    public static ActivityController<MainActivity> startAtList() {
        // SmsManager's default instance outlives a test's Application, and so would its last message
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        grant(PERMISSIONS);
        core().setIsFirstStartUi(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> core().getRepository().loadLocalDeviceInfo() != null);
        return controller;
    }

    /**
     * Runs the main looper and waits for the app's background threads until the condition holds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Waits until every AsyncTask started so far (the app's saves run as AsyncTasks) has run.
     */
    public static void waitForAsyncTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
    }

    public static <T> T valueOf(LiveData<T> liveData) {
        liveData.observeForever(value -> { });
        waitUntil(() -> liveData.getValue() != null);
        return liveData.getValue();
    }

    public static int viewId(BaseActivity activity) {
        return activity.getViewId();
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragContainerID);
    }

    /**
     * Clicks a drawer item (in the list or the sticky footer); switch items are toggled through
     * their switch, as a user would.
     */
    public static void clickDrawerItem(BaseActivity activity, long identifier) {
        Drawer drawer = activity.getDrawer();
        drawer.openDrawer();
        View item = row(drawer.getRecyclerView(), drawer.getPosition(identifier));
        ViewGroup footer = (ViewGroup) drawer.getStickyFooter();
        for (int i = 0; item == null && i < footer.getChildCount(); i++) {
            View sticky = footer.getChildAt(i);
            if (sticky.getTag() instanceof IDrawerItem && ((IDrawerItem) sticky.getTag()).getIdentifier() == identifier) {
                item = sticky;
            }
        }
        CompoundButton toggle = findCompoundButton(item);
        if (toggle != null) {
            toggle.performClick();
        } else {
            item.performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The laid-out view of a list's row, or null when the list has no such row.
     */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static CompoundButton findCompoundButton(View view) {
        if (view instanceof CompoundButton) {
            return (CompoundButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = findCompoundButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static MaterialDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog ? (MaterialDialog) dialog : null;
    }

    public static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The device list as shown, laid out so that its rows exist.
     */
    public static RecyclerView shownList(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewId);
        layOut(list);
        return list;
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the row at this position of the screen's list.
     */
    public static void clickListRow(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewId);
        waitUntil(() -> row(list, position) != null);
        row(list, position).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Delivers an SMS as the radio does: an SMS-DELIVER pdu in SMS_RECEIVED, to the manifest's
     * receiver.
     */
    public static void deliverSms(String from, String text) {
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu(from, text)}).putExtra("format", "3gpp"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * 3GPP SMS-DELIVER: no SMSC, first octet 4, the originating address in semi-octets, PID 0,
     * DCS 0 (GSM 7-bit; the text's characters must be letters, digits, ':', '+' or '-', which the
     * GSM alphabet codes as ASCII does), a timestamp and the packed text.
     */
    static byte[] deliverPdu(String from, String text) {
        String digits = from.replace("+", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0x04);
        out.write(digits.length());
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0);
        out.write(0);
        out.write(new byte[]{0x42, 0x10, 0x51, 0x21, 0x03, 0x00, 0x00}, 0, 7);
        out.write(text.length());
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            packed[bit / 8] |= text.charAt(i) << (bit % 8);
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= text.charAt(i) >> (8 - bit % 8);
            }
        }
        out.write(packed, 0, packed.length);
        return out.toByteArray();
    }

    public static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /**
     * Bridges a gap of the host: Robolectric only records startService and stopService, runs no
     * service and lists none in ActivityManager.getRunningServices. Like the system, a start lists
     * the service at once and runs its onCreate and onStartCommand on the main thread; a stop
     * unlists it and runs its onDestroy. Use with @Config(shadows = ServiceHost.class).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ServiceHost extends ShadowContextImpl {
        private static final Map<String, ServiceController<?>> services = new HashMap<>();

        @SuppressWarnings("unchecked")
        public static <S extends Service> S running(Class<S> serviceClass) {
            ServiceController<?> controller = services.get(serviceClass.getName());
            return controller == null ? null : (S) controller.get();
        }

        private static List<ActivityManager.RunningServiceInfo> listed() {
            return ((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        }

        private static ActivityManager.RunningServiceInfo find(ComponentName name) {
            for (ActivityManager.RunningServiceInfo info : listed()) {
                if (info.service.equals(name)) {
                    return info;
                }
            }
            return null;
        }

        private static void list(List<ActivityManager.RunningServiceInfo> infos) {
            shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
        }

        @Override
        @Implementation
        @SuppressWarnings("unchecked")
        protected ComponentName startService(Intent intent) {
            ComponentName name = super.startService(intent);
            Handler main = new Handler(Looper.getMainLooper());
            if (find(intent.getComponent()) == null) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = intent.getComponent();
                info.started = true;
                List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>(listed());
                infos.add(info);
                list(infos);
                try {
                    ServiceController<?> controller = Robolectric.buildService(
                            (Class<? extends Service>) Class.forName(info.service.getClassName()), intent);
                    services.put(info.service.getClassName(), controller);
                    main.post(controller::create);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            ServiceController<?> controller = services.get(intent.getComponent().getClassName());
            main.post(() -> controller.startCommand(0, 1));
            return name;
        }

        @Override
        @Implementation
        protected boolean stopService(Intent intent) {
            super.stopService(intent);
            ActivityManager.RunningServiceInfo info = find(intent.getComponent());
            if (info == null) {
                return false;
            }
            List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>(listed());
            infos.remove(info);
            list(infos);
            new Handler(Looper.getMainLooper()).post(services.remove(info.service.getClassName())::destroy);
            return true;
        }
    }
}
