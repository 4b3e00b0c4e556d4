/*
 * Uses Robolectric to drive the main screen and delivered SMS messages, checking the text protocol
 * between two phones. Each message is CFWD, a command number, a status and a payload, joined by
 * colons. Helpers store a verified remote or a granted sender straight into the repository of the
 * shared app core. Each test then either taps buttons and answers dialogs, or delivers an SMS. It
 * then reads back the last sent SMS, the started or stopped service and the stored mode. Stored
 * values that change later are polled with waitUntil instead of being read once.
 */
package com.fenberia.callforwarder.core;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;
import com.fenberia.callforwarder.model.MainViewModel;
import com.fenberia.callforwarder.model.Repository;
import com.fenberia.callforwarder.srv.AppService;
import com.fenberia.callforwarder.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.fenberia.baseapplib.ui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Verify, remote forwarding, commands received and the remote-access switch by SMS. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class RemoteSmsTest {

    private static final String REMOTE = "+48600100200";
    private static final String TARGET = "+48600300400";
    private static final String OTHER = "+48500111222";

    /**
     * Rows inserted through this repository are the ones the list screen and the SMS handling read
     * in the tests below.
     */
    private static Repository repo() {
        return core().getRepository();
    }

    /**
     * Looks only at the most recent outgoing SMS, so an earlier message in the same test is not
     * checked here.
     */
    private static void assertSent(String to, String text) {
        assertEquals(to, lastSms().getDestinationAddress());
        assertEquals(text, lastSms().getText());
    }

    /** A remote device stored as verified (mode 2), opened from the list. */
    private static MainActivity openVerifiedRemote() {
        MainActivity activity = startAtList().get();
        DeviceInfo remote = new DeviceInfo();
        remote.setDeviceId((short) 2);
        remote.setMode((short) 2);
        remote.callFrom.number = REMOTE;
        remote.callTo.number = TARGET;
        // The list starts with one entry already, so after this insert the new remote sits at row
        // 1.
        repo().insertDeviceInfo(remote);
        clickListRow(activity, 1);
        return activity;
    }

    /**
     * Stores a sender with device id 4 and no mode. The grant test below shows this is how a
     * sender accepted in the remote-access dialog ends up stored.
     */
    private static void storeGranted(String number) {
        DeviceInfo granted = new DeviceInfo();
        granted.setDeviceId((short) 4);
        granted.callFrom.number = number;
        repo().insertDeviceInfo(granted);
    }

    @Test
    public void verifySendsPinAndTheRightPinStoresMode2() {
        MainActivity activity = startAtList().get();
        activity.fabBtn.performClick();
        // Idling the main looper lets the details screen opened by the button attach before its
        // fields are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.etFromId)).setText(REMOTE);
        ((EditText) activity.findViewById(R.id.etToId)).setText(TARGET);
        activity.findViewById(R.id.btnSaveId).performClick();
        // The save is not visible at once, so the test waits for the row before the action button
        // works on that device.
        waitUntil(() -> repo().getDeviceInfoExact(REMOTE) != null);

        activity.findViewById(R.id.btnActionId).performClick();
        press(latestDialog(), DialogAction.POSITIVE);
        // The PIN is everything after the nine-character prefix "CFWD:1:0:". It is read back from
        // the sent SMS, because the test has no other way to see the generated value.
        String pin = lastSms().getText().substring("CFWD:1:0:".length());
        assertSent(REMOTE, "CFWD:1:0:" + pin);
        // A valid PIN is exactly four digits and at least 1000, so it never has a leading zero.
        assertTrue(pin, pin.matches("\\d{4}") && Integer.parseInt(pin) >= 1000);

        MaterialDialog pinDialog = latestDialog();
        // Picks a PIN that is certainly wrong: 1001 when the real one is 1000, otherwise 1000.
        pinDialog.getInputEditText().setText(pin.equals("1000") ? "1001" : "1000");
        press(pinDialog, DialogAction.POSITIVE);
        assertEquals(activity.getString(R.string.dialog_verify_invalid_pin), ShadowToast.getTextOfLatestToast());
        // A wrong PIN shows the invalid-PIN toast and keeps the dialog open for another try.
        assertTrue(pinDialog.isShowing());

        pinDialog.getInputEditText().setText(pin);
        press(pinDialog, DialogAction.POSITIVE);
        assertFalse(pinDialog.isShowing());
        // Only the correct PIN closes the dialog and stores the remote with mode 2.
        waitUntil(() -> repo().getDeviceInfoExact(REMOTE).getMode() == 2);
    }

    @Test
    public void remoteEnableSendsTargetAndItsReplyStoresMode4() {
        MainActivity activity = openVerifiedRemote();
        activity.findViewById(R.id.btnActionId).performClick();
        press(latestDialog(), DialogAction.POSITIVE);
        // Command 2 carries the forwarding target as its payload. A wait dialog then stays up
        // until the reply arrives.
        assertSent(REMOTE, "CFWD:2:0:" + TARGET);
        MaterialDialog waitDialog = latestDialog();
        assertTrue(waitDialog.isShowing());

        // A command-4 reply with status 0 from the same remote number closes the wait and moves
        // the stored mode to 4.
        deliverSms(REMOTE, "CFWD:4:0:" + TARGET);
        waitUntil(() -> repo().getDeviceInfoExact(REMOTE).getMode() == 4);
        assertFalse(waitDialog.isShowing());
        // The remote has no stored name, so the enabled toast is formatted with the unknown-phone
        // text.
        assertEquals(String.format(activity.getString(R.string.msg_redir_enabled_v2), activity.getString(R.string.remote_phone_unknown)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyFromAnotherNumberIsNotStored() {
        MainActivity activity = openVerifiedRemote();
        activity.findViewById(R.id.btnActionId).performClick();
        press(latestDialog(), DialogAction.POSITIVE);

        // The reply is correct but comes from a different number. It must leave the verified
        // remote at mode 2.
        deliverSms(OTHER, "CFWD:4:0:" + TARGET);
        // Nothing changes that could be polled, so the test drains the async tasks before checking
        // the mode.
        waitForAsyncTasks();
        assertEquals(2, repo().getDeviceInfoExact(REMOTE).getMode());
    }

    @Test
    public void noReplyIn180SecondsEndsTheWaitWithTheTimeoutToast() {
        MainActivity activity = openVerifiedRemote();
        activity.findViewById(R.id.btnActionId).performClick();
        press(latestDialog(), DialogAction.POSITIVE);
        MaterialDialog waitDialog = latestDialog();

        // Advancing the main looper's clock by 180 seconds with no reply fires the wait's timeout.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(180));
        assertFalse(waitDialog.isShowing());
        assertEquals(activity.getString(R.string.err_redir_calls_enable_timeout), ShadowToast.getTextOfLatestToast());
        // The timeout also clears the device the view model was working on, and the stored mode is
        // left as it was.
        assertNull(MainViewModel.getCurrentDeviceInfo().getValue());
        assertEquals(2, repo().getDeviceInfoExact(REMOTE).getMode());
    }

    @Test
    public void grantedSenderTurnsForwardingOnAndOff() {
        ActivityController<MainActivity> controller = startAtList();
        MainActivity activity = controller.get();
        // A command 1 from an unstored number asks the user of this phone whether to grant remote
        // access, with the sender in the dialog title.
        deliverSms(OTHER, "CFWD:1:0:4321");
        MaterialDialog ask = latestDialog();
        assertEquals(String.format(activity.getString(R.string.dialog_remote_access_title), OTHER),
                ask.getTitleView().getText().toString());
        press(ask, DialogAction.POSITIVE);
        waitUntil(() -> repo().getDeviceInfoExact(OTHER) != null);
        DeviceInfo granted = repo().getDeviceInfoExact(OTHER);
        assertEquals(4, granted.getDeviceId());
        // Accepting stores the sender with device id 4, using the unknown-phone text as its name.
        assertEquals(activity.getString(R.string.remote_phone_unknown), granted.callFrom.name);

        // The commands follow at once, closer than a real phone's: with the screen open, a table
        // update still on its way could show it forwarding on without the service.
        controller.pause().stop().destroy();
        deliverSms(OTHER, "CFWD:2:0:" + TARGET);
        // The granted sender's enable command is answered at once with a command-4 reply that
        // echoes the target with status 0, and the forwarding service is started.
        assertSent(OTHER, "CFWD:4:0:" + TARGET);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        // This phone's own entry then holds mode 4 and the received target, named with the
        // unknown-phone text.
        waitUntil(() -> repo().loadLocalDeviceInfo().getMode() == 4);
        DeviceInfo local = repo().loadLocalDeviceInfo();
        assertEquals(TARGET, local.callTo.number);
        assertEquals(activity.getString(R.string.remote_phone_unknown), local.callTo.name);

        // Command 8 with an empty payload turns forwarding off. The reply is command 16, the
        // service is stopped and this phone's mode returns to 2.
        deliverSms(OTHER, "CFWD:8:0:");
        assertSent(OTHER, "CFWD:16:0:");
        assertEquals(AppService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        waitUntil(() -> repo().loadLocalDeviceInfo().getMode() == 2);
    }

    @Test
    public void enableFromUnknownSenderIsAnsweredMinus2() {
        startAtList();
        deliverSms(OTHER, "CFWD:2:0:" + TARGET);
        // A sender with no stored grant is refused with status -2. No service starts and this
        // phone's mode stays 0.
        assertSent(OTHER, "CFWD:4:-2:" + TARGET);
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(0, repo().loadLocalDeviceInfo().getMode());
    }

    @Test
    public void commandsBeforeThisPhoneIsStoredAreAnsweredMinus1() {
        // Only the permissions are granted and no screen is started. With the sender granted, the
        // enable command and the disable command are both refused with status -1.
        grant(PERMISSIONS);
        storeGranted(OTHER);
        deliverSms(OTHER, "CFWD:2:0:" + TARGET);
        assertSent(OTHER, "CFWD:4:-1:" + TARGET);
        assertNull(shadowOf(app()).getNextStartedService());
        deliverSms(OTHER, "CFWD:8:0:");
        assertSent(OTHER, "CFWD:16:-1:");
    }

    @Test
    public void remoteAccessSwitchOffIsKeptAndRefusesGrantedSender() {
        MainActivity activity = startAtList().get();
        // Drawer item 1000 switches remote access. A fresh AppSettings loaded from the app shows
        // the off state was saved, not just held in memory.
        clickDrawerItem(activity, 1000L);
        AppSettings restarted = new AppSettings();
        restarted.load(app());
        assertFalse(restarted.allowRemoteAccess);

        storeGranted(OTHER);
        deliverSms(OTHER, "CFWD:2:0:" + TARGET);
        // With remote access off, even a granted sender is refused with status -3 and no service
        // starts.
        assertSent(OTHER, "CFWD:4:-3:" + TARGET);
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
