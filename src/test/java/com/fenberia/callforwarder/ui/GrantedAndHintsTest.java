/*
 * Checks the screens and hints reached from the drawer of MainActivity. These are the list of
 * senders granted or blocked for remote access, the tap-target hint on the floating button, and
 * the about, store and mail items. Senders are stored straight into the repository with a device
 * id. firstRow waits for the recycler view to show its first row before a test reads its texts or
 * presses its buttons. Two recursive walks over the view tree count the shown hint prompts and
 * search a dialog for a given text.
 */
package com.fenberia.callforwarder.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.core.AppSettings;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;
import com.fenberia.callforwarder.model.Repository;
import com.fenberia.callforwarder.ui.fragment.FragmentList;
import com.fenberia.callforwarder.ui.fragment.FragmentListGranted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenberia.baseapplib.ui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The granted list, the drawer items and the hints (the report mail is in StartTest). */
@RunWith(RobolectricTestRunner.class)
public class GrantedAndHintsTest {

    /**
     * Returns the id of the inserted row. In the tests below, device id 4 shows as granted and 8
     * as blocked.
     */
    private static long storeAsking(String name, String number, int deviceId) {
        DeviceInfo info = new DeviceInfo();
        info.callFrom.name = name;
        info.callFrom.number = number;
        info.setDeviceId((short) deviceId);
        return core().getRepository().insertDeviceInfo(info);
    }

    private static View firstRow(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewId);
        waitUntil(() -> row(list, 0) != null);
        return row(list, 0);
    }

    @Test
    public void grantedListTogglesDeletesAndLocksWhileRemoteAccessIsOff() {
        MainActivity activity = startAtList().get();
        Repository repository = core().getRepository();
        long id = storeAsking("Anna", "+48500100200", 4);

        clickDrawerItem(activity, 1002L);
        // Drawer item 1002 opens the granted list, reported as view 104.
        assertEquals(104, viewId(activity));
        assertTrue(screen(activity) instanceof FragmentListGranted);
        View row = firstRow(activity);
        assertEquals("Anna", text(row, R.id.textViewId0));
        assertEquals(activity.getString(R.string.remote_phone_granted), text(row, R.id.textViewId2));

        // The first button of a granted row blocks it. The device id becomes 8, the label reads
        // blocked, and the button offers grant again.
        row.findViewById(R.id.btnId0).performClick();
        waitUntil(() -> repository.getDeviceInfo(null, id).getDeviceId() == 8);
        waitUntil(() -> text(firstRow(activity), R.id.textViewId2).equals(activity.getString(R.string.remote_phone_blocked)));
        assertEquals(activity.getString(R.string.btn_grant), text(firstRow(activity), R.id.btnId0));

        // The second button deletes the row.
        firstRow(activity).findViewById(R.id.btnId1).performClick();
        waitUntil(() -> repository.getDeviceInfo(null, id) == null);

        clickDrawerItem(activity, 1000L);
        // Drawer item 1000 switches remote access off. A newly stored blocked sender is still
        // listed, but its grant button is disabled.
        assertFalse(core().getAppSettings().allowRemoteAccess);
        storeAsking("Ben", "+48500100300", 8);
        waitUntil(() -> firstRow(activity) != null && text(firstRow(activity), R.id.textViewId0).equals("Ben"));
        assertFalse(firstRow(activity).findViewById(R.id.btnId0).isEnabled());

        // Back from the granted list returns to the main list, view 102, once the looper has run.
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(102, viewId(activity));
        assertTrue(screen(activity) instanceof FragmentList);
    }

    @Test
    public void swipedOpenRowStaysOpenWhenTheScreenIsRecreated() {
        ActivityController<MainActivity> controller = startAtList();
        storeAsking("Anna", "+48500100200", 4);
        clickDrawerItem(controller.get(), 1002L);
        ((SwipeRevealLayout) firstRow(controller.get())).open(false);

        controller.recreate();
        assertEquals(104, viewId(controller.get()));
        assertTrue(((SwipeRevealLayout) firstRow(controller.get())).isOpened());
    }

    private static int prompts(View view) {
        // Matches by the end of the class name, so every prompt view anywhere in the subtree
        // counts once.
        int found = view.getClass().getName().endsWith("MaterialTapTargetPrompt$PromptView") ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found += prompts(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    @Test
    public void fabHintShowsOnceAndAgainAfterReset() {
        MainActivity first = startAtList().get();
        // The first start shows the hint once and saves firstHint, which a freshly loaded settings
        // object confirms.
        waitUntil(() -> prompts(first.getWindow().getDecorView()) == 1);
        AppSettings stored = new AppSettings();
        stored.load(app());
        assertTrue(stored.hintStore.firstHint);

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A later activity does not show the hint again. Drawer item 1004 brings it back at once.
        assertEquals(0, prompts(later.getWindow().getDecorView()));

        clickDrawerItem(later, 1004L);
        assertEquals(1, prompts(later.getWindow().getDecorView()));
    }

    private static boolean showsText(View view, String text) {
        // A depth-first search that stops at the first TextView whose whole text equals the given
        // one.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void drawerShowsAboutOpensTheStoreAndSaysWhenNoMailAppIsThere() {
        MainActivity activity = startAtList().get();

        clickDrawerItem(activity, 1008L);
        View about = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Drawer item 1008 shows an about dialog whose content string is formatted with version
        // 1.0.0.
        assertTrue(showsText(about, activity.getString(R.string.dialog_about_content, "1.0.0")));

        clickDrawerItem(activity, 1005L);
        // Item 1005 starts an activity for the app's store page.
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=com.fenberia.callforwarder", store.getDataString());

        // Item 1006 starts no activity here and shows the generic error toast instead.
        clickDrawerItem(activity, 1006L);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(activity.getString(R.string.err_app_generic), ShadowToast.getTextOfLatestToast());
    }
}
