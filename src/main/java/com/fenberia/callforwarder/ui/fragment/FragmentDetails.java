/*
 * Edits one forwarding entry, made of a source number and a target number, and moves it between
 * verification, on and off. onActivityCreated takes the entry id from saved state or arguments and
 * observes the view model's LiveData for that id. It then restores a serialized entry, creates a
 * new one, or asks the view model to load one, and every entry it gets goes to setUIContent, which
 * fills the fields and enables controls by mode. Edits flow back into the shared deviceInfo
 * through updateDeviceInfo on pause, on back press, after a contact pick and before each save.
 * Save and action both validate through doSave, and action then hands the entry to the host to
 * start, stop or verify; deletion runs through the options menu and a confirm dialog.
 */
package com.fenberia.callforwarder.ui.fragment;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenberia.baseapplib.ui.BaseFragment;
import com.fenberia.baseapplib.ui.helpers.ToastUtils;
import com.fenberia.baseapplib.util.Logger;
import com.fenberia.baseapplib.utils.RandomUtils;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.core.SmsUtils;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;
import com.fenberia.callforwarder.model.DetailsViewModel;
import com.fenberia.callforwarder.ui.DialogFactory;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.util.Date;
import java.util.Locale;

public class FragmentDetails extends BaseFragment<DetailsViewModel, FragmentDetails.DetailsCallback> {
    /**
     * Database id of the entry being edited; 0 or DATABASE_ID_NEW mean a new entry, as decided in
     * onActivityCreated.
     */
    private long dbId = 0;
    /**
     * Set in onActivityCreated. It gates the source-button hint, the duplicate check in doSave,
     * and lets the observer accept an entry whose id differs from dbId.
     */
    private boolean isNewDevice = false;
    /**
     * Set to true for new entries, so showHint never offers the target-button hint for them.
     */
    private boolean toHintSkipped = false;
    /**
     * Keeps the shown tap-target prompts so they can be dismissed in onDestroy and
     * updateVerifyPanel.
     */
    private HintHolder hints = new HintHolder();

    @BindView(R.id.etFromId) public EditText fromNumber;
    @BindView(R.id.tvFromId) public TextView fromName;
    @BindView(R.id.btnFromId) public Button fromBtn;
    @OnClick(R.id.btnFromId)
    void onBtnFromClicked() {
        // Opens the phone-contact picker; onActivityResult gets the result under REQUEST_SET_FROM
        // and fills the source fields.
        Logger.logDebug(logTag, "onBtnFromClicked");
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, REQUEST_SET_FROM);
    }

    @BindView(R.id.etToId) public EditText toNumber;
    @BindView(R.id.tvToId) public TextView toName;
    @BindView(R.id.btnToId) public Button toBtn;
    @OnClick(R.id.btnToId)
    void onBtnToClicked() {
        // Same picker as the source button, but the result arrives under REQUEST_SET_TO and fills
        // the target fields.
        Logger.logDebug(logTag, "onBtnToClicked");
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, REQUEST_SET_TO);
    }

    @BindView(R.id.btnActionId) public Button btnAction;
    @BindView(R.id.btnSaveId) public Button btnSave;

    @BindView(R.id.actionPanelId) public View actionPanel;

    @BindView(R.id.verifyPanelId) public LinearLayout verifyPanel;
    @BindView(R.id.tvVerifyId) public TextView tvVerify;

    /**
     * Entry being edited. It is null until onActivityCreated restores, creates or receives one,
     * and it is replaced each time the observer delivers a matching entry. doSave, setUIContent
     * and the click handlers read it without a null check.
     */
    private DeviceInfo deviceInfo;

    /**
     * Request codes that tell onActivityResult which pair of fields a picked contact belongs to.
     */
    private static final int REQUEST_SET_TO = 81;
    private static final int REQUEST_SET_FROM = 80;

    /**
     * Mode values compared with deviceInfo.getMode() in onBtnActionClicked, correctDeviceStatus
     * and setUIContent.
     */
    private static final short STATUS_UNKNOWN = 0;
    private static final short STATUS_OFF = 2;
    private static final short STATUS_ON = 4;

    /**
     * Saved-state keys: the serialized entry and, separately, its database id.
     */
    private static final String SAVE_INSTANCE_DEVICE_INFO = "SAVE_INSTANCE_DEVICE_INFO";
    private static final String SAVE_INSTANCE_DEVICE_INFO_DB_ID = "SAVE_INSTANCE_DEVICE_INFO_DB_ID";
    /**
     * Argument key that carries the id of the entry to open.
     */
    private static final String BUNDLE_DEVICE = "dbId";
    /**
     * As a long this is -2147483648; onActivityCreated treats it the same as 0, that is, as a new
     * entry.
     */
    private static final long DATABASE_ID_NEW = Integer.MIN_VALUE;

    private void showHint() {
        // Shows at most one prompt per call. For a new entry, the first call shows the
        // source-button hint. Later calls reach the else branch, where toHintSkipped stops the
        // target hint. For an existing entry the first branch never matches, so the target hint
        // shows once. The view-model flags stop repeats on later setUIContent calls.
        Logger.logDebug(logTag, "showHint");

        if (isNewDevice && !getViewModel().isFromHintShown()) {
            hints.fromHint = DialogFactory.createTourBuilder(getActivity())
                    .setTarget(fromBtn)
                    .setPrimaryText(R.string.hint_bnt_pick_title)
                    .setSecondaryText(R.string.hint_bnt_pick_content)
                    .setPromptBackground(new RectanglePromptBackground())
                    .setPromptFocal(new RectanglePromptFocal())
                    .show();

            getViewModel().setFromHintShown(true);
        } else if (!toHintSkipped && !getViewModel().isToHintShown()) {
            hints.toHint = DialogFactory.createTourBuilder(getActivity())
                    .setTarget(toBtn)
                    .setPrimaryText(R.string.hint_bnt_pick_title)
                    .setSecondaryText(R.string.hint_bnt_pick_content)
                    .setPromptBackground(new RectanglePromptBackground())
                    .setPromptFocal(new RectanglePromptFocal())
                    .show();

            getViewModel().setToHintShown(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private boolean doSave(boolean checkForEnabling) {
        // Validates the entry and fills in contact names, showing a toast and returning false at
        // the first failed check. With checkForEnabling true it stops after validation, so
        // onBtnActionClicked skips the success toast and the insert. With false it shows the toast
        // and hands the entry to the view model.
        Logger.logDebug(logTag, "doSave: " + isNewDevice);

        // Pulls the current field text into deviceInfo first, so the checks below see what the
        // user typed.
        updateDeviceInfo();

        if (!deviceInfo.isValidConfig()) {
            ToastUtils.showCenteredToast(getContext(), getString(R.string.err_invalid_phone_nr), Toast.LENGTH_SHORT);
            return false;
        }

        // Compares the field text trimmed, as updateDeviceInfo stores it.
        if (toNumber.getText().toString().trim().equals(fromNumber.getText().toString().trim())) {
            ToastUtils.showCenteredToast(getContext(), getString(R.string.err_invalid_phone_nr_equals), Toast.LENGTH_SHORT);
            return false;
        }

        // Duplicate check, only for a new entry that has not been stored (id 0). A stored entry
        // with the same source number blocks the save unless that entry is paused.
        if (isNewDevice) {
            if (deviceInfo.getDbId() == 0) {
                DeviceInfo d = getViewModel().loadDeviceInfoExact(deviceInfo.callFrom.number);
                if (d != null && !d.isPaused()) {
                    ToastUtils.showCenteredToast(getContext(), getString(R.string.err_already_exists), Toast.LENGTH_LONG);
                    return false;
                }
            }
        }

        // The source name is refreshed only when the entry is not the local device, matching
        // updateDeviceInfo, which leaves the local device's source fields alone.
        if (!deviceInfo.isLocalDevice()) {
            if (SmsUtils.hasContact(getContext(), deviceInfo.callFrom.number)) {
                deviceInfo.callFrom.name = SmsUtils.getContactName(getContext(), deviceInfo.callFrom.number);
            } else {
                deviceInfo.callFrom.name = getString(R.string.remote_phone_unknown);
            }
        }

        // The target name always comes from contacts, or the unknown-phone label, so a hand-typed
        // number still gets a name.
        if (SmsUtils.hasContact(getContext(), deviceInfo.callTo.number)) {
            deviceInfo.callTo.name = SmsUtils.getContactName(getContext(), deviceInfo.callTo.number);
        } else {
            deviceInfo.callTo.name = getString(R.string.remote_phone_unknown);
        }

        if (checkForEnabling) {
            return true;
        }

        ToastUtils.showCenteredInfoToast(getContext(), getString(R.string.msg_saved_succ), Toast.LENGTH_SHORT);

        // Runs only on the plain save path; the action button never reaches this insert.
        getViewModel().insertOrUpdateDeviceInfo(deviceInfo);

        return true;
    }

    @OnClick(R.id.btnSaveId)
    void onBtnSaveClicked() {
        Logger.logDebug(logTag, "onBtnSaveClicked: " + deviceInfo.getMode());
        doSave(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hints.releaseHints();
    }

    @OnClick(R.id.btnActionId)
    void onBtnActionClicked() {
        // Validates without saving, then dispatches on mode. OFF asks the host to start
        // redirection, ON asks it to stop, and UNKNOWN makes a verification code and asks the host
        // to send it. Any other mode does nothing after validation.
        Logger.logDebug(logTag, "onBtnActionClicked: " + deviceInfo.getMode());

        if (!doSave(true)) {
            return;
        }

        int mode = deviceInfo.getMode();
        switch (mode) {
            case STATUS_OFF: {
                Logger.logWarning(logTag, "Status.OFF");
                getHostListener().startRedirCalls(deviceInfo);
                break;
            }
            case STATUS_ON: {
                Logger.logWarning(logTag, "Status.ON");
                getHostListener().stopRedirCalls(deviceInfo);
                break;
            }
            case STATUS_UNKNOWN: {
                Logger.logWarning(logTag, "Status.UNKNOWN");
                // Code range comes from integer resources, so the number of possible codes is set
                // there rather than here.
                int minValue = getResources().getInteger(R.integer.verification_num_min);
                int maxValue = getResources().getInteger(R.integer.verification_num_max);

                Integer code = RandomUtils.randomInt(minValue, maxValue);
                // Zero-pads to four digits, for example 42 becomes "0042"; a value above 9999
                // prints all of its digits.
                deviceInfo.verification.code = String.format(Locale.getDefault(), "%04d", code);
                // The creation time is stored with the code so it travels with the entry to the
                // host.
                deviceInfo.verification.createdAt = new Date();

                getHostListener().sendMsgVerify(deviceInfo);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles contact-picker results. It reads the number and display name from the first row
        // of the returned URI into the source or target fields.
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.logDebug(logTag, "onActivityResult, requestCode: " + requestCode + " resultCode: " + resultCode);
        if ((requestCode == REQUEST_SET_FROM) || (requestCode == REQUEST_SET_TO)) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = intent.getData();
                Logger.logDebug(logTag, "uri: " + contactData.toString());

                String name = "";
                String number = "";
                Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                // A null or empty cursor leaves the fields alone with no message; missing columns
                // give an error toast instead.
                if ((c != null) && (c.moveToFirst())) {
                    int numberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    if ((numberIndex >= 0) && (nameIndex >= 0)) {
                        number = c.getString(numberIndex);
                        name = c.getString(nameIndex);

                        Logger.logInfo(logTag, "set contact info, [" + numberIndex + "]: " + number + " [" + nameIndex + "]: " + name);

                        switch (requestCode) {
                            case REQUEST_SET_FROM: fromNumber.setText(number); fromName.setText(name); break;
                            case REQUEST_SET_TO: toNumber.setText(number); toName.setText(name); break;
                            default: {
                                Logger.logError(logTag, "invalid request code");
                                return;
                            }
                        }
                        // Copies the fields into deviceInfo before setUIContent, because
                        // setUIContent rewrites the fields from deviceInfo and would otherwise
                        // wipe out the picked contact.
                        updateDeviceInfo();
                        setUIContent();
                    } else {
                        ToastUtils.showCenteredErrorToast(getContext(), getString(R.string.err_cannot_read_contact), Toast.LENGTH_LONG);
                    }
                }
                if (c != null) c.close();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The id is stored separately from the object. On restore it is written back into the
        // object with setDbId. Before a stored entry has loaded, only its id is kept.
        outState.putSerializable(SAVE_INSTANCE_DEVICE_INFO, deviceInfo);
        outState.putLong(SAVE_INSTANCE_DEVICE_INFO_DB_ID, deviceInfo != null ? deviceInfo.getDbId() : dbId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_details_v2;
    }

    /**
     * Host callbacks, used by onBtnActionClicked and by the delete confirmation.
     */
    public interface DetailsCallback extends BaseFragment.Host {
        void startRedirCalls(DeviceInfo deviceInfo);
        void stopRedirCalls(DeviceInfo deviceInfo);
        void sendMsgVerify(DeviceInfo deviceInfo);
        void onBackToDeviceList();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logDebug(logTag, "onActivityCreated");

        // Saved state takes priority over arguments; with neither, dbId stays 0 and the screen
        // opens as a new entry.
        if (savedInstanceState != null) {
            dbId = savedInstanceState.getLong(SAVE_INSTANCE_DEVICE_INFO_DB_ID);
        } else if (getArguments() != null && getArguments().containsKey(BUNDLE_DEVICE)) {
            dbId = getArguments().getLong(BUNDLE_DEVICE);
        }

        isNewDevice = dbId == 0 || dbId == DATABASE_ID_NEW;
        if (isNewDevice) {
            toHintSkipped = true;
        }

        // The observer is registered before deviceInfo is set below, so a load started here
        // reports back through it.
        getViewModel().getDeviceInfo(dbId).observe(this,
            new Observer<DeviceInfo>() {
                @Override
                public void onChanged(@Nullable DeviceInfo data) { onDeviceChanged(data); }

                public void onDeviceChanged(DeviceInfo data) {
                    // Null deliveries are ignored. An entry with another id is ignored only for
                    // existing entries; for a new entry any id is accepted.
                    if (data == null) {
                        Logger.logWarning(logTag, "onChanged, null");
                        return;
                    }
                    if ((data.getDbId() != dbId) && !isNewDevice) {
                        Logger.logWarning(logTag, "onChanged, invalid dbId: " + data.getDbId() + " required: " + dbId);
                        return;
                    }
                    Logger.logWarning(logTag, "onChanged, dbId: " + data.getDbId() + ", addr: " + data);

                    deviceInfo = data;
                    FragmentDetails.this.setUIContent();
                }
            });

        // A serialized entry from saved state wins over both creating and loading, so unsaved
        // edits come back after recreation.
        if (savedInstanceState != null && savedInstanceState.getSerializable(SAVE_INSTANCE_DEVICE_INFO) != null) {
            Logger.logWarning(logTag, "restore device info...");
            deviceInfo = (DeviceInfo)savedInstanceState.getSerializable(SAVE_INSTANCE_DEVICE_INFO);
            deviceInfo.setDbId(dbId);
        } else {
            if (isNewDevice) {
                Logger.logWarning(logTag, "new device info...");
                // A new entry is built locally and handed to the view model through
                // setRemoteDeviceInfo; nothing is loaded for it.
                deviceInfo = new DeviceInfo();
                deviceInfo.setDeviceId(STATUS_OFF);
                getViewModel().setRemoteDeviceInfo(deviceInfo);
            } else {
                // Loads only when no entry is held yet; the result arrives through the observer
                // above.
                if (deviceInfo == null) {
                    Logger.logWarning(logTag, "load device info: " + dbId);
                    getViewModel().loadDeviceInfo(dbId);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables the options menu, so onPrepareOptionsMenu can show or hide the delete item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Moves the current edits into deviceInfo so that onSaveInstanceState serializes them.
        updateDeviceInfo();
    }

    /**
     * Copies trimmed field text into deviceInfo, if it is set yet. Source fields are
     * copied only when the entry is not the local device, so this phone's source cannot be changed
     * from this screen.
     */
    private void updateDeviceInfo() {
        Logger.logDebug(logTag, "getUIContent");
        if (deviceInfo == null) {
            return;
        }

        if (!deviceInfo.isLocalDevice()) {
            deviceInfo.callFrom.name = fromName.getText().toString().trim();
            deviceInfo.callFrom.number = fromNumber.getText().toString().trim();
        }
        deviceInfo.callTo.name = toName.getText().toString().trim();
        deviceInfo.callTo.number = toNumber.getText().toString().trim();
    }

    /**
     * An invalid target number forces the mode to OFF for the local device, and to UNKNOWN
     * otherwise. A valid number keeps the current mode.
     */
    private short correctDeviceStatus(String number) {
        boolean isValid = DeviceInfo.isValidPhone(number);
        Logger.logDebug(logTag, "correctDeviceStatus: " + number + " -> " + isValid);

        if (!isValid) {
            Logger.logWarning(logTag, "number is invalid!");
            return deviceInfo.isLocalDevice() ? STATUS_OFF : STATUS_UNKNOWN;
        }
        return deviceInfo.getMode();
    }

    /**
     * Writes deviceInfo into the fields, corrects the mode from the target number now shown, then
     * enables or disables inputs and buttons for that mode.
     */
    private void setUIContent() {
        showHint();

        short oldStatus = deviceInfo.getMode();

        // When isFromEqualToPair holds, the name label is cleared. The number field is widened and
        // capped at phone_nr_max_digits_no_name characters, and it shows callFrom.name instead of
        // a number.
        if (deviceInfo.isFromEqualToPair()) {
            fromName.setText("");
            fromNumber.setEms(getResources().getInteger(R.integer.phone_nr_max_digits_no_name));

            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.phone_nr_max_digits_no_name));
            fromNumber.setFilters(filterArray);

            fromNumber.setText(deviceInfo.callFrom.name);
        } else {
            fromName.setText(deviceInfo.callFrom.name);
            fromNumber.setText(deviceInfo.callFrom.number);
        }
        toName.setText(deviceInfo.callTo.name);
        toNumber.setText(deviceInfo.callTo.number);

        // Checks the displayed target text. For example, an invalid target on a remote entry sets
        // the mode to UNKNOWN, which shows the verify controls below.
        deviceInfo.setMode(correctDeviceStatus(toNumber.getText().toString()));
        Logger.logDebug(logTag, "setUIContent: " + oldStatus + " -> " + deviceInfo.getMode());

        // ON locks every input and turns action into stop with save disabled. OFF locks the source
        // and leaves the target editable, with action set to start. UNKNOWN leaves everything
        // editable, with action set to verify and the verify prompt shown. Any other mode leaves
        // the controls as they were.
        switch (deviceInfo.getMode()) {
            case STATUS_ON: {
                if (deviceInfo.isLocalDevice()) {
                    fromBtn.setEnabled(false);
                    fromBtn.setVisibility(View.GONE);
                } else {
                    fromBtn.setEnabled(false);
                    fromBtn.setVisibility(View.VISIBLE);
                }

                toBtn.setEnabled(false);
                toBtn.setVisibility(View.VISIBLE);

                if (deviceInfo.isLocalDevice()) {
                    fromNumber.setEnabled(false);
                    fromNumber.setBackgroundResource(R.drawable.edit_off_bg);
                    fromNumber.setTextColor(getResources().getColor(R.color.text_secondary));
                } else {
                    fromNumber.setEnabled(false);
                    fromNumber.setBackgroundResource(R.drawable.edit_off_bg);
                    fromNumber.setTextColor(getResources().getColor(R.color.text_secondary));
                }

                toNumber.setEnabled(false);
                toNumber.setBackgroundResource(R.drawable.edit_off_bg);
                toNumber.setTextColor(getResources().getColor(R.color.text_secondary));

                btnAction.setEnabled(true);
                btnAction.setText(R.string.btn_action_off);

                btnSave.setEnabled(false);

                updateVerifyPanel(false);

                break;
            }
            case STATUS_OFF: {
                fromBtn.setEnabled(false);
                fromBtn.setVisibility(View.GONE);

                toBtn.setEnabled(true);
                toBtn.setVisibility(View.VISIBLE);

                fromNumber.setEnabled(false);
                fromNumber.setBackgroundResource(R.drawable.edit_off_bg);
                fromNumber.setTextColor(getResources().getColor(R.color.text_secondary));

                toNumber.setEnabled(true);
                toNumber.setBackgroundResource(R.drawable.edit_on_bg);
                toNumber.setTextColor(getResources().getColor(R.color.colorPrimary));

                btnAction.setEnabled(true);
                btnAction.setText(R.string.btn_action_on);

                btnSave.setEnabled(true);

                updateVerifyPanel(false);

                break;

            }
            case STATUS_UNKNOWN: {
                fromBtn.setEnabled(true);
                fromBtn.setVisibility(View.VISIBLE);

                toBtn.setEnabled(true);
                toBtn.setVisibility(View.VISIBLE);

                fromNumber.setEnabled(true);
                fromNumber.setBackgroundResource(R.drawable.edit_on_bg);
                fromNumber.setTextColor(getResources().getColor(R.color.colorPrimary));

                toNumber.setEnabled(true);
                toNumber.setBackgroundResource(R.drawable.edit_on_bg);
                toNumber.setTextColor(getResources().getColor(R.color.colorPrimary));

                btnAction.setEnabled(true);
                btnAction.setText(R.string.btn_action_verify);

                btnSave.setEnabled(true);

                updateVerifyPanel(true);

                break;
            }
        }

        // Reruns onPrepareOptionsMenu so the delete item follows the new entry state;
        // getActivity() can be null once the fragment is detached.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * References to the three prompts; releaseHints dismisses and clears each one that is set, and
     * onDestroy calls it.
     */
    private static class HintHolder {
        MaterialTapTargetPrompt fromHint = null;
        MaterialTapTargetPrompt toHint = null;
        MaterialTapTargetPrompt verifyHint = null;

        void releaseHints() {
            if (fromHint != null) {
                fromHint.dismiss(); fromHint = null;
            }

            if (toHint != null) {
                toHint.dismiss(); toHint = null;
            }

            if (verifyHint != null) {
                verifyHint.dismiss(); verifyHint = null;
            }
        }
    }

    private void  updateVerifyPanel(boolean show) {
        // On hide, the panel is gone and any verify prompt is dismissed. On show, a prompt is
        // created only if none is held, so repeated setUIContent calls do not stack prompts.
        Logger.logDebug(logTag, "updateVerifyPanel: " + show);
        if (!show) {
            verifyPanel.setVisibility(View.GONE);
            if (hints.verifyHint != null) {
                hints.verifyHint.dismiss(); hints.verifyHint = null;
            }
            return;
        }

        if (hints.verifyHint != null) {
            return;
        }

        String callerLabel = DeviceInfo.getCallerLabel(getContext(), deviceInfo);
        // The prompt text is the details_txt5 format filled with the app name and the entry's
        // caller label.
        String msgText = String.format(getString(R.string.details_txt5), getString(R.string.app_name), callerLabel);

        hints.verifyHint = DialogFactory.createTourBuilder(getActivity())
                .setTarget(btnAction)
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setPrimaryText(R.string.details_txt4)
                .setSecondaryText(msgText)
                .show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Logger.logDebug(logTag, "onPrepareOptionsMenu");

        // Returns with the menu untouched if the item is absent or no entry is held yet.
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        if (deviceInfo == null || deleteItem == null) {
            return;
        }

        // Delete is hidden for the local device and for entries with id 0, and shown for all
        // others.
        if (deviceInfo.isLocalDevice()) {
            deleteItem.setVisible(false);
        } else if (deviceInfo.getDbId() == 0) {
            deleteItem.setVisible(false);
        } else if (deviceInfo.getMode() == STATUS_ON) {
            deleteItem.setVisible(true);
        } else {
            deleteItem.setVisible(true);
        }
    }

    private void showDeleteDialog() {
        // Asks for confirmation before deleting. The positive button deletes and leaves the
        // screen; the negative button just closes the dialog.
        Logger.logDebug(logTag, "onBtnDeleteClicked");

        int msgId = R.string.dialog_delete_content;

        // The warning text is used when redirection is on but the entry is not the local device.
        if (deviceInfo.isRedirectOn() && !deviceInfo.isLocalDevice()) {
            msgId = R.string.dialog_delete_content_warn;
        }

        DialogFactory
                .createMessageDialog(getContext(), R.string.dialog_delete_title, msgId)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
                        // Deletes first, then has the host call onBackToDeviceList. The "no"
                        // callback does nothing.
                        getViewModel().deleteDeviceInfo(deviceInfo);
                        getHostListener().onBackToDeviceList();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, @NonNull DialogAction which) { }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDebug(logTag, "onOptionsItemSelected: " + item.getOrder());

        // Only the delete item is handled here; everything else goes to the base class.
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            showDeleteDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean handleBackPressed() {
        // Moves the edits into deviceInfo before the base class handles the back press.
        updateDeviceInfo();
        return super.handleBackPressed();
    }
}
