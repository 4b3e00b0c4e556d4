/*
 * Drives the device list and details screen of MainActivity: adding a device with the floating
 * button, and editing its target with a contact picked from an in-test contacts provider. It also
 * covers keeping a half-loaded details screen across recreation, rejecting equal numbers, and
 * deleting through the toolbar menu. Helpers type into the two number fields, click and idle the
 * main looper, and store a remote device straight into the repository. Another helper opens a list
 * row and waits until the details screen shows its caller number. Assertions read back both the
 * repository and the shown list, polling with waitUntil where values change later. The viewId
 * checks which screen the activity reports, 102 for the list and 103 for details.
 */
package com.fenberia.callforwarder.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;
import com.fenberia.callforwarder.model.Repository;
import com.fenberia.callforwarder.ui.fragment.FragmentDetails;
import com.fenberia.callforwarder.ui.fragment.FragmentList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.fenberia.baseapplib.ui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device list, adding and editing a device, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    private static final String FROM = "+48500100200";
    private static final String TO = "+48600300400";

    /** The phone's contacts: one, found by its number and picked by any data uri. */
    public static class Contacts extends ContentProvider {
        static final String NAME = "Anna Nowak", NUMBER = "+48611222333";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns at most one row, with display-name and number columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // A phone-lookup path gets the row only when its last segment is exactly this
            // contact's number, so a lookup of any other number returns an empty cursor. Any other
            // path, such as a picked data uri, always gets the row.
            if (!uri.getPath().startsWith("/phone_lookup/") || NUMBER.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{NAME, NUMBER});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Repository repo() {
        return core().getRepository();
    }

    private static void type(Activity activity, String from, String to) {
        ((EditText) activity.findViewById(R.id.etFromId)).setText(from);
        ((EditText) activity.findViewById(R.id.etToId)).setText(to);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper after the click lets the screens and dialogs it posts appear
        // before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Stores a remote device as another screen would and waits until the list shows it. */
    private static DeviceInfo storedRemote(MainActivity activity) {
        DeviceInfo remote = new DeviceInfo();
        remote.setDeviceId((short) 2);
        remote.callFrom.number = FROM;
        remote.callTo.number = TO;
        // The insert's row id is kept on the object, so tests can read the same row back later.
        remote.setDbId(repo().insertDeviceInfo(remote));
        // Two rows means this phone's own entry plus the new remote.
        waitUntil(() -> shownList(activity).getAdapter().getItemCount() == 2);
        return remote;
    }

    private static void open(MainActivity activity, int row) {
        shownList(activity).findViewHolderForAdapterPosition(row).itemView.performClick();
        // The details fragment can appear before its device is loaded, so the test also waits for
        // the caller field to be filled.
        waitUntil(() -> screen(activity) instanceof FragmentDetails
                && !text(activity.findViewById(R.id.fragContainerID), R.id.etFromId).isEmpty());
        assertEquals(103, viewId(activity));
    }

    private static MenuItem deleteItem(MainActivity activity) {
        // Lets 100 ms of delayed main-thread work run before the delete item is read from the
        // toolbar menu.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_delete);
    }

    @Test
    public void addedDeviceIsStoredOnceAndListed() {
        MainActivity activity = startAtList().get();
        click(activity, R.id.fabBtnId);
        // The floating button opens the details screen, view 103.
        assertEquals(103, viewId(activity));
        type(activity, FROM, TO);
        click(activity, R.id.btnSaveId);
        waitUntil(() -> repo().getDeviceInfoExact(FROM) != null);
        // A new device is stored with device id 2. With no contact matched, both names are stored
        // as "Unknown".
        DeviceInfo stored = repo().getDeviceInfoExact(FROM);
        assertEquals(2, stored.getDeviceId());
        assertEquals(TO, stored.callTo.number);
        assertEquals("Unknown", stored.callFrom.name);
        assertEquals("Unknown", stored.callTo.name);

        type(activity, FROM, "+48600300401");
        click(activity, R.id.btnSaveId);
        // Saving again with the same caller and a new target updates the same row by its db id, so
        // the list still has two entries.
        waitUntil(() -> "+48600300401".equals(repo().getDeviceInfo(null, stored.getDbId()).callTo.number));
        assertEquals(2, valueOf(repo().getLocalDeviceList()).size());

        activity.onBackPressed();
        waitUntil(() -> screen(activity) instanceof FragmentList && shownList(activity).getAdapter().getItemCount() == 2);
        assertEquals(102, viewId(activity));
        View row = shownList(activity).findViewHolderForAdapterPosition(1).itemView;
        // In the list row the name is shown upper-cased, each number has a "Tel: " prefix, and the
        // state reads OFF.
        assertEquals("UNKNOWN", text(row, R.id.textViewId1));
        assertEquals("Tel: " + FROM, text(row, R.id.textViewId2));
        assertEquals("Tel: +48600300401", text(row, R.id.textViewId4));
        assertEquals("OFF", text(row, R.id.textViewId0));
    }

    @Test
    public void editedDeviceTakesThePickedContactInItsRow() {
        // Registers the in-test provider under the contacts authority, so both the lookups and the
        // picked result resolve against it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity activity = startAtList().get();
        DeviceInfo remote = storedRemote(activity);
        open(activity, 1);
        assertEquals(TO, text(activity.findViewById(R.id.fragContainerID), R.id.etToId));

        click(activity, R.id.btnToId);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
        // The pick result is a data uri ending in 7. The provider answers any non-lookup uri with
        // its single contact.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
        click(activity, R.id.btnSaveId);

        // After saving, the target takes the contact's number and name, the caller number is
        // unchanged, and no extra row appears.
        waitUntil(() -> Contacts.NUMBER.equals(repo().getDeviceInfo(null, remote.getDbId()).callTo.number));
        DeviceInfo edited = repo().getDeviceInfo(null, remote.getDbId());
        assertEquals(Contacts.NAME, edited.callTo.name);
        assertEquals(FROM, edited.callFrom.number);
        assertEquals(2, valueOf(repo().getLocalDeviceList()).size());
    }

    @Test
    public void storedDeviceTurnedBeforeItLoadsIsShownAfter() {
        ActivityController<MainActivity> controller = startAtList();
        storedRemote(controller.get());
        List<Runnable> held = new ArrayList<>();
        // Queued AsyncTasks are held instead of run, so the details screen opens with its device
        // still not loaded.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        shownList(controller.get()).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen(controller.get()) instanceof FragmentDetails);

        // The activity is recreated while the load is pending. The real executor is then restored
        // and the held tasks run, and the recreated screen must still show both numbers.
        controller.recreate();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        waitUntil(() -> FROM.equals(text(controller.get().findViewById(R.id.fragContainerID), R.id.etFromId)));
        assertEquals(TO, text(controller.get().findViewById(R.id.fragContainerID), R.id.etToId));
    }

    @Test
    public void equalNumbersAreRejected() {
        MainActivity activity = startAtList().get();
        click(activity, R.id.fabBtnId);
        type(activity, FROM, FROM);
        click(activity, R.id.btnSaveId);
        // Equal caller and target numbers give the equals toast and no delete item. Nothing is
        // stored, so the list keeps its single entry.
        assertEquals(activity.getString(R.string.err_invalid_phone_nr_equals), ShadowToast.getTextOfLatestToast());
        assertFalse(deleteItem(activity).isVisible());
        waitUntil(() -> valueOf(repo().getLocalDeviceList()).size() == 1);
        assertNull(repo().getDeviceInfoExact(FROM));
    }

    @Test
    public void deleteAsksRemovesTheRowAndReturnsToTheList() {
        MainActivity activity = startAtList().get();
        DeviceInfo remote = storedRemote(activity);
        open(activity, 0);
        // Row 0, this phone's own entry, offers no delete item.
        assertFalse(deleteItem(activity).isVisible());
        activity.onBackPressed();
        waitUntil(() -> screen(activity) instanceof FragmentList);

        open(activity, 1);
        MenuItem delete = deleteItem(activity);
        // For the stored remote the delete item is visible. Confirming the dialog removes the row
        // and returns to the list, which then has one entry.
        assertTrue(delete.isVisible());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        press(latestDialog(), DialogAction.POSITIVE);
        waitUntil(() -> repo().getDeviceInfo(null, remote.getDbId()) == null);
        waitUntil(() -> screen(activity) instanceof FragmentList && shownList(activity).getAdapter().getItemCount() == 1);
        assertEquals(102, viewId(activity));
        assertEquals(1, valueOf(repo().getLocalDeviceList()).size());
    }
}
