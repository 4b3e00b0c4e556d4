package com.fenberia.baseapplib.ui;

import android.Manifest;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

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
import org.robolectric.shadows.ShadowDialog;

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
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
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
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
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
}
