/*
 * Checks MainActivity under Robolectric across four flows: the first start and later starts,
 * storing this phone once all permissions are granted, the dialogs for a denied permission, and
 * choosing a forwarding rule that is stored, sent in the report and changed in settings. Each test
 * builds a fresh activity with buildActivity().setup(), which runs it up to the resumed state. The
 * statically imported helpers from AppTestSupport supply the app, its core, the current screen and
 * dialogs, and drawer clicks.
 */
package com.fenberia.callforwarder.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.core.CallForwardConfig;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;
import com.fenberia.callforwarder.ui.fragment.FragmentList;
import com.fenberia.callforwarder.ui.fragment.FragmentStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static com.fenberia.baseapplib.ui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, the permission flow, the start screen and settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsStartScreenLaterStartsShowTheList() {
        // No permissions are granted here, so the start screen (id 101) is shown with the toolbar
        // hidden.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(core().getRepository());
        assertEquals(101, viewId(first.get()));
        assertTrue(screen(first.get()) instanceof FragmentStart);
        assertEquals(View.GONE, first.get().findViewById(R.id.toolbar).getVisibility());

        // Clicking start moves to the list (id 102) and clears the first-start flag.
        first.get().findViewById(R.id.btnStartId).performClick();
        assertEquals(102, viewId(first.get()));
        assertFalse(core().getIsFirstStartUi());
        // The first activity is torn down fully before the second is built, so the second start
        // sees only the state this click left behind.
        first.pause().stop().destroy();

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(102, viewId(later));
        assertTrue(screen(later) instanceof FragmentList);
        assertEquals(View.VISIBLE, later.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, later.fabBtn.getVisibility());
    }

    @Test
    public void allPermissionsGrantedStoreThisPhoneOnce() {
        // All permissions are granted before setup, so the local device entry is created during
        // setup.
        grant(PERMISSIONS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DeviceInfo local = core().getRepository().loadLocalDeviceInfo();
        assertEquals("This Phone", local.callFrom.name);
        assertEquals(1, local.getDeviceId());
        assertFalse(core().getIsFirstStartApp());

        // Running pause and resume again must find the stored phone rather than add a second one,
        // which the unchanged db id below confirms.
        controller.pause().resume();
        assertEquals(local.getDbId(), core().getRepository().loadLocalDeviceInfo().getDbId());
    }

    @Test
    public void deniedPermissionIsNamedAndExitCloses() {
        // READ_CONTACTS is left ungranted, so the explanation dialog and the permission request
        // that follows concern it alone.
        grant(Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        MaterialDialog explanation = latestDialog();
        assertEquals(activity.getString(R.string.msg_permission_exp_READ_CONTACTS), explanation.getContentView().getText().toString());
        press(explanation, DialogAction.POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same request code has to be passed back to onRequestPermissionsResult below for the
        // activity to treat the result as its own.
        assertEquals(8224, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);

        // Robolectric records permission requests but does not answer them, so the test delivers
        // the denial by calling the callback directly.
        activity.onRequestPermissionsResult(8224, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The resume after the denial shows a dialog that names the denied permission but not the
        // granted CALL_PHONE, and no local device is stored.
        controller.pause().resume();
        String message = latestDialog().getContentView().getText().toString();
        assertTrue(message, message.contains(Manifest.permission.READ_CONTACTS));
        assertFalse(message, message.contains(Manifest.permission.CALL_PHONE));
        assertNull(core().getRepository().loadLocalDeviceInfo());

        // The positive action of that dialog finishes the activity.
        press(latestDialog(), DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenRuleIsStoredReportedAndChangedInSettings() {
        grant(PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup rules = activity.findViewById(R.id.rgRulesId);
        // The third rule (index 2) is chosen before the start button is clicked.
        rules.check(rules.getChildAt(2).getId());
        activity.findViewById(R.id.btnStartId).performClick();
        assertEquals(102, viewId(activity));

        // A fresh config loaded from the app shows that the chosen rule was stored, not just kept
        // in the running activity.
        CallForwardConfig restarted = new CallForwardConfig();
        restarted.loadRules(app());
        assertEquals("When not answered|**61*|#|##61#|", restarted.getCurrentRule().toConfigString());

        // A matching mail activity is registered for ACTION_SEND with type plain/text, so the
        // report from drawer item 1007 has a target; the started intent is a chooser that carries
        // the report in EXTRA_INTENT.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Send";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mail);
        clickDrawerItem(activity, 1007L);
        Intent report = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("CONFIG: When not answered|**61*|#|##61#|\n"));

        // Drawer item 1003 opens settings (id 105), which must show the stored rule at index 2 as
        // checked.
        clickDrawerItem(activity, 1003L);
        assertEquals(105, viewId(activity));
        rules = activity.findViewById(R.id.rgRulesId);
        assertEquals(2, rules.indexOfChild(rules.findViewById(rules.getCheckedRadioButtonId())));
        rules.check(rules.getChildAt(0).getId());
        activity.findViewById(R.id.btnStartId).performClick();
        // Idling the main looper runs the work posted by the click before the test checks the
        // return to the list and the new current rule, Always, at index 0.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(102, viewId(activity));
        assertTrue(screen(activity) instanceof FragmentList);
        assertEquals("Always", core().getDivertConfigList().getCurrentRule().label);
    }
}
