/*
 * Checks that switching local forwarding on and off runs AppService and dials the matching codes
 * through an ACTION_CALL intent. Before each test, a dialer activity that handles tel: calls is
 * registered so those intents resolve. The first entry of the divert config list is also selected.
 * Helpers store a target in this phone's own entry, read its stored mode, check whether the
 * service is running and take the next started call. Phone-state broadcasts then drive the
 * service's receiver through ringing, answering and idle.
 */
package com.fenberia.callforwarder.srv;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.view.View;

import com.fenberia.baseapplib.service.BaseService;
import com.fenberia.baseapplib.ui.AppTestSupport.ServiceHost;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;
import com.fenberia.callforwarder.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.fenberia.baseapplib.ui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Local call forwarding on and off through AppService. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class ForwardingTest {

    private static final String TARGET = "+48700800900";
    /**
     * These are the expected dial URIs, with every # percent-encoded as %23 inside the tel URI.
     */
    private static final String ACTIVATE = "tel:**21*" + TARGET + "%23";
    private static final String CANCEL = "tel:%23%2321%23";

    @Before
    public void dialerAndRule() {
        ComponentName dialer = new ComponentName("org.example.dialer", "org.example.dialer.Call");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter calls = new IntentFilter(Intent.ACTION_CALL);
        calls.addDataScheme("tel");
        calls.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(dialer, calls);
        // Selects the divert config entry that the expected codes above are compared against.
        core().getDivertConfigList().setSelectedIndex(0);
    }

    /** Stores a target (and a mode) for this phone, as its details screen or an SMS would. */
    private static void storeLocal(Short mode) {
        DeviceInfo local = core().getRepository().loadLocalDeviceInfo();
        local.callTo.number = TARGET;
        // A null mode leaves the stored mode unchanged, so only the target is written.
        if (mode != null) {
            local.setMode(mode);
        }
        core().getRepository().updateDeviceInfo(local);
        // Waits until the core's live copy of this phone's entry shows the target, so later steps
        // see the update.
        waitUntil(() -> TARGET.equals(valueOf(core().getDeviceInfoLocal()).callTo.number));
    }

    private static short storedMode() {
        return core().getRepository().loadLocalDeviceInfo().getMode();
    }

    private static boolean running() {
        return BaseService.isServiceRunning(app(), AppService.class);
    }

    private static String nextCall() {
        // Waits for some activity to start, requires it to be a call, and returns its tel URI as a
        // string.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    private static void phone(String state) {
        // Each state change is broadcast with the same fixed incoming number.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+48111222333"));
        waitUntil(() -> true);
    }

    /** The service's own background threads that are alive. */
    private static long serviceThreads() {
        // Counts threads named after the service class. The first test compares this count before
        // and after, to see that stopping ends them.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals(AppService.class.getName())).count();
    }

    @Test
    public void drawerSwitchForwardsAndStops() {
        // Taken before the screen starts, so the final check compares against the count from
        // before forwarding began.
        long threads = serviceThreads();
        MainActivity activity = startAtList().get();
        storeLocal(null);
        // Drawer item 1001 turns forwarding on. This gives stored mode 4, the service running in
        // the foreground on its own notification channel, and the activation code dialled.
        clickDrawerItem(activity, 1001L);
        waitUntil(() -> storedMode() == 4);
        assertTrue(running());
        assertEquals("AppService_Channel",
                shadowOf(ServiceHost.running(AppService.class)).getLastForegroundNotification().getChannelId());
        assertEquals(ACTIVATE, nextCall());
        View row = shownList(activity).findViewHolderForAdapterPosition(0).itemView;
        // This phone's row at position 0 shows ON once the list refreshes.
        waitUntil(() -> "ON".equals(text(row, R.id.textViewId0)));

        // The same item turns forwarding off again. The mode becomes 2, the service stops, one
        // cancel call is made and no further call, and the service threads end.
        clickDrawerItem(activity, 1001L);
        waitUntil(() -> storedMode() == 2);
        assertFalse(running());
        assertEquals(CANCEL, nextCall());
        assertNull(shadowOf(app()).peekNextStartedActivity());
        waitUntil(() -> serviceThreads() == threads);
    }

    @Test
    public void drawerSwitchBeforeThisPhoneIsStoredIsTurnedBack() {
        // Skips the first-start flow and opens the activity directly, so this phone has no stored
        // number. The switch is then refused with the invalid-number toast.
        core().setIsFirstStartUi(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickDrawerItem(activity, 1001L);
        assertEquals(activity.getString(R.string.err_invalid_phone_nr), ShadowToast.getTextOfLatestToast());
        assertFalse(running());
    }

    @Test
    public void ringingThenIdleCallReachesTheServiceReceiver() {
        startAtList();
        // Storing mode 4 directly, without the drawer, is enough for the service to start and dial
        // the activation code.
        storeLocal((short) 4);
        waitUntil(ForwardingTest::running);
        assertEquals(ACTIVATE, nextCall());

        // The first ringing dials nothing and the idle after it dials the cancel code. The next
        // ringing dials the activation code, off-hook dials nothing, and idle cancels again. The
        // stored mode stays 4 throughout.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(CANCEL, nextCall());
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(ACTIVATE, nextCall());
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(shadowOf(app()).peekNextStartedActivity());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(CANCEL, nextCall());
        assertEquals(4, storedMode());
    }
}
