/*
 * Main screen of the app. It swaps fragments inside R.id.fragContainerID and stores the current
 * screen as a view id: 101 is the first-run start screen, 102 the device list, 103 details, 104
 * the granted list and 105 settings. The options menu, the FAB and the drawer toggle all switch on
 * that id. Each time the activity resumes it works through the pending permissions one entry at a
 * time. Forwarding is switched on or off locally by starting or halting AppService, or for a
 * remote device by SMS. Core delivers SMS replies through the listener methods, and DialogHolder
 * owns every dialog plus the SMS timeout handler.
 */
package com.fenberia.callforwarder.ui;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.crashlytics.android.Crashlytics;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.octicons_typeface_library.Octicons;
import com.fenberia.baseapplib.core.PermissionList;
import com.fenberia.baseapplib.core.PermissionUtils;
import com.fenberia.baseapplib.service.BaseService;
import com.fenberia.baseapplib.ui.BaseActivity;
import com.fenberia.baseapplib.ui.helpers.RateMe;
import com.fenberia.baseapplib.ui.helpers.ToastUtils;
import com.fenberia.baseapplib.util.AnalyticsHelper;
import com.fenberia.baseapplib.util.Logger;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.core.CallForwardConfig;
import com.fenberia.callforwarder.core.SmsUtils;
import com.fenberia.callforwarder.core.Core;
import com.fenberia.callforwarder.core.ResultCheck;
import com.fenberia.callforwarder.core.SmsMessage;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;
import com.fenberia.callforwarder.model.MainViewModel;
import com.fenberia.callforwarder.srv.AppService;
import com.fenberia.callforwarder.ui.fragment.FragmentDetails;
import com.fenberia.callforwarder.ui.fragment.FragmentList;
import com.fenberia.callforwarder.ui.fragment.FragmentListGranted;
import com.fenberia.callforwarder.ui.fragment.FragmentStart;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import java.util.Date;

/**
 * Registers itself with Core as listener in onCreate and clears that in onDestroy. The fragment
 * callbacks each push or pop a fragment, set the view id and then refresh menu, drawer and FAB so
 * they match the new screen.
 */
public class MainActivity extends BaseActivity<MainViewModel>
        implements Core.CoreListener,
        FragmentDetails.DetailsCallback,
        FragmentList.ListCallback,
        FragmentStart.Callback
{
    /**
     * prepareFab makes this visible only on the device list (view id 102); on every other known
     * view id it is hidden.
     */
    @BindView(R.id.fabBtnId)
    public FloatingActionButton fabBtn;

    //drawer account header
    private AccountHeader accountHeader;
    /**
     * Single owner of all dialogs shown by this activity and of the Handler that carries the SMS
     * reply timeouts; onDestroy tears it down and then sets it to null.
     */
    private DialogHolder dialogs = new DialogHolder();

    /**
     * Each field holds at most one live dialog of its kind. Callers dismiss and null the old
     * instance before they store a new one, so reopening a dialog replaces it instead of stacking
     * a second copy.
     */
    private class DialogHolder {
        private MaterialDialog mainDialog = null;
        private MaterialDialog permissionDialog = null;
        private MaterialDialog remoteAccessDialog = null;
        private MaterialDialog verifyDialog = null;
        private MaterialDialog waitDialog = null;
        private MaterialDialog explanationDialog = null;
        private MaterialStyledDialog aboutDialog = null;

        /**
         * The no-argument Handler binds to the looper of the thread that creates it. That is the
         * main thread, because this holder is built as the activity is built, so the posted
         * timeout runnables can touch dialogs and toasts directly.
         */
        private Handler handler = new Handler();

        /**
         * A null token matches every pending runnable and message. A reply, a cancel press and
         * onDestroy all use this to drop a scheduled 180-second timeout.
         */
        void cancelPendingCallbacks() {
            handler.removeCallbacksAndMessages(null);
        }

        /**
         * Only the progress dialog shown while an SMS reply is awaited is closed here; when no
         * wait dialog exists the call does nothing.
         */
        void dismissWaitDialog()
        {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }

        /**
         * Closes every dialog and clears the handler in one pass. After it runs the handler field
         * is null, so it belongs at the very end of the activity's life, in onDestroy.
         */
        void dismissAll() {
            if (aboutDialog != null) {
                aboutDialog.dismiss();
                aboutDialog = null;
            }

            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }

            if (remoteAccessDialog != null) {
                remoteAccessDialog.dismiss();
                remoteAccessDialog = null;
            }

            if (verifyDialog != null) {
                verifyDialog.dismiss();
                verifyDialog = null;
            }

            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }

            if (explanationDialog != null) {
                explanationDialog.dismiss();
                explanationDialog = null;
            }

            // Pending callbacks are removed before the reference is dropped, so a scheduled
            // timeout cannot run its response handler after the activity is destroyed.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

            if (mainDialog != null) {
                mainDialog.dismiss();
                mainDialog = null;
            }
        }
    }

    /**
     * The permission entry currently being asked for. It is written to the instance state, so a
     * permission result arriving after recreation can still be recorded against the right name.
     */
    private PermissionList.PermissionItem permissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These colors and the CENTER gravity become the defaults for every later ToastUtils call,
        // which is why every toast in this class appears centered.
        ToastUtils.setDefaults(
                getResources().getColor(R.color.toasty_success)
                , getResources().getColor(R.color.toasty_warning)
                , getResources().getColor(R.color.toasty_error)
                , Gravity.CENTER);

        // Permissions and the first fragment are set up only on a fresh start. On recreation the
        // fragment manager restores the visible fragment itself, so only the pending permission
        // and the drawer are restored here.
        if (savedInstanceState == null)
        {
            //add required permissions for this application
            getPermissions().addPermission(this
                    , Manifest.permission.RECEIVE_SMS
                    , getString(R.string.msg_permission_exp_RECEIVE_SMS)
            );
            getPermissions().addPermission(this
                    , Manifest.permission.SEND_SMS
                    , getString(R.string.msg_permission_exp_SEND_SMS)
            );
            getPermissions().addPermission(this
                    , Manifest.permission.CALL_PHONE
                    , getString(R.string.msg_permission_exp_CALL_PHONE)
            );
            getPermissions().addPermission(this
                    , Manifest.permission.READ_CONTACTS
                    , getString(R.string.msg_permission_exp_READ_CONTACTS)
            );

            // On the first run FragmentStart is shown with the toolbar hidden, as view id 101, and
            // onSubmit later clears the flag. Afterwards a fresh start goes straight to the device
            // list as view id 102.
            if (getAppComponent().getIsFirstStartUi()) {
                //push the start fragment
                Toolbar toolbar = findViewById(R.id.toolbar);
                // Hidden only for the first-run start screen; onSubmit makes it visible again when
                // that screen is left.
                toolbar.setVisibility(View.GONE);
                pushFragment(R.id.fragContainerID, FragmentStart.class, null
                        , false);
                setViewId(101);
            } else {
                //push the list fragment
                pushFragment(R.id.fragContainerID, FragmentList.class, null
                        , false);
                setViewId(102);
            }
        } else {
            //restore the pending permission request
            permissionRequest = (PermissionList.PermissionItem)
                    savedInstanceState.getSerializable("SAVE_INSTANCE_REQUESTED_PERMISSION");

            //restore the drawer
            refreshDrawer();
        }

        //watch the changes for the current used device
        getViewModel().getCurrentDevice().observe(this, new Observer<DeviceInfo>() {
            @Override
            public void onChanged(@Nullable DeviceInfo deviceInfo) {
                checkState(deviceInfo);
            }

            // Runs on every change of the current device, including null. It first redraws FAB and
            // drawer so the forwarding switch mirrors the new value, then corrects one of two
            // inconsistent states.
            public void checkState(DeviceInfo deviceInfo) {
                refreshFab();
                refreshDrawer();

                //first check the status flag
                boolean isCallsGranted = PermissionUtils.hasPermission(MainActivity.this, Manifest.permission.CALL_PHONE);
                // Forwarding is marked on, but the config is invalid or CALL_PHONE has not been
                // granted. The device is set to mode 2, the value stopRedirCalls and a correct PIN
                // also set, and it is saved through the view model, which can run this observer
                // again with the saved device.
                if (deviceInfo != null &&
                        deviceInfo.isRedirectOn() &&
                        (!deviceInfo.isValidConfig() || !isCallsGranted)) {
                    Logger.logWarning(tag, "wtf? correct status!");
                    deviceInfo.setMode((short) 2);
                    getViewModel().updateDevice(deviceInfo);
                }
                //check if service does not run for some reason?
                else if (deviceInfo != null &&
                        deviceInfo.isRedirectOn() &&
                        !BaseService.isServiceRunning(MainActivity.this, AppService.class)) {
                    Logger.logWarning(tag, "wtf? start service now!");
                    startRedirCalls(deviceInfo);
                }
            }
        });

        //get callbacks for core
        ((Core)getAppComponent()).setListener(this);
    }

    /**
     * Common return path from the details, granted list and settings screens. It pops the top
     * fragment, goes back to view id 102, then rebuilds the menu and refreshes drawer and FAB.
     */
    @Override
    public void onBackToDeviceList() {
        Logger.logDebug(tag, "onBackToDeviceList");

        popFragment();
        // The view id has to change before invalidateOptionsMenu and the refreshes.
        // onCreateOptionsMenu, prepareDrawer and prepareFab all switch on it, so the old id would
        // redraw the details menu and hide the FAB.
        setViewId(102);

        invalidateOptionsMenu();
        refreshDrawer();
        refreshFab();
    }

    @Override
    public void onDeviceSelected(long id) {
        Logger.logDebug(tag, "onOptionShowDeviceInfoDetails: " + id);
        Bundle arguments = new Bundle();
        arguments.putLong("dbId", id);
        // Pushed with the last flag true, unlike the start and list screens pushed in onCreate and
        // onSubmit; onBackToDeviceList undoes it with popFragment.
        pushFragment(R.id.fragContainerID, FragmentDetails.class,
                arguments,true
        );

        //update the view id
        setViewId(103);

        invalidateOptionsMenu();
        refreshDrawer();
        refreshFab();
    }

    @Override
    public void onSubmit() {
        Logger.logDebug(tag, "onActionBtnClicked");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

        //push the list fragment
        pushFragment(R.id.fragContainerID, FragmentList.class, null
                , false);
        setViewId(102);

        //set the flag
        getAppComponent().setIsFirstStartUi(false);

        refreshFab();
    }

    @Override
    public void onBackWithSettings() {
        Logger.logDebug(tag, "onBackBtnClicked");

        onBackToDeviceList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDebug(tag, "onSaveInstanceState: " + getViewId());

        //save the pending permission request
        outState.putSerializable("SAVE_INSTANCE_REQUESTED_PERMISSION", permissionRequest);

        //add the values which need to be saved from the drawer to the bundle
        outState = getDrawer().saveInstanceState(outState);
        //add the values which need to be saved from the accountHeader to the bundle
        super.onSaveInstanceState(this.accountHeader.saveInstanceState(outState));
    }

    @Override
    protected void onDestroy() {
        ((Core)getAppComponent()).setListener(null);
        dialogs.dismissAll();
        dialogs = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.logWarning(tag, "onRequestPermissionsResult");

        switch (requestCode) {
            case 8224: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.logWarning(tag, "permission granted!");
                    getPermissions().updatePermission(permissionRequest.name, true);
                } else {
                    Logger.logWarning(tag, "permission denied!");
                    getPermissions().updatePermission(permissionRequest.name, false);
                }
            }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when permissionRequest is already granted. Otherwise it starts an
     * asynchronous request and returns false, and the outcome arrives in
     * onRequestPermissionsResult. permissionRequest must not be null when this is called; onResume
     * checks that first.
     */
    protected boolean requestMissingPermission()
    {
        Logger.logWarning(tag, "requestMissingPermission: " +
                permissionRequest.name);

        if (ContextCompat
                .checkSelfPermission(this, permissionRequest.name)
                != PackageManager
                .PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (PermissionUtils.needsPermissionRequest(this, permissionRequest.name)) {
                //show a dialog telling the user why we need the permission
                Logger.logDebug(tag, "show explanation...");

                if (dialogs.explanationDialog != null) {
                    dialogs.explanationDialog.dismiss();
                    dialogs.explanationDialog = null;
                }

                MaterialDialog.Builder builder = DialogFactory
                        .createPermissionInfoDialog(this,
                                permissionRequest.description);
                //request the permission once the explanation is confirmed
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Reads MainActivity.this.permissionRequest when the button is pressed. It
                        // therefore asks for whatever entry is pending at that moment, with the
                        // same request code 8224.
                        PermissionUtils.requestPermissions(MainActivity.this,
                                new String[]{MainActivity.this.permissionRequest.name},
                                8224);
                    }
                });

                dialogs.explanationDialog = builder.show();
            } else {
                //request the permission without explanation
                Logger.logDebug(tag, "explanation not required...");
                ActivityCompat.requestPermissions(this, new String[] {permissionRequest.name},
                        8224);
            }

            //we need to wait with other tests...missing dangerous permission!
            return false;
        }

        //all good so far...
        return true;
    }

    /**
     * Reached from onResume once nothing is pending and every permission is granted. A denial
     * dialog still open from an earlier pass is closed before Core is told. That happens, for
     * example, after the user grants the permissions in app settings and comes back.
     */
    private void onPermissionsGranted() {
        //permission has been granted, enable / disable any UI elements that rely on that permission
        Logger.logWarning(tag, "onPermissionsGranted");

        if (dialogs.permissionDialog != null) {
            dialogs.permissionDialog.dismiss();
            dialogs.permissionDialog = null;
        }

        ((Core)getAppComponent()).onPermissionsGranted(this);
    }

    /**
     * The message names the permissions returned by joinNames(false) together with the app name.
     * The positive button closes the app. The negative button opens the app settings, and
     * returning from there resumes the activity so onResume runs the check again.
     */
    private void onPermissionsNotGranted() {
        //permission has not been granted, tell the user which ones are missing
        Logger.logWarning(tag, "onPermissionsNotGranted");

        String dialogMessage = String.format(getString(R.string.msg_err_permission_not_granted),
                getPermissions().joinNames(false),
                getString(R.string.app_name)
        );

        if (dialogs.permissionDialog != null) {
            dialogs.permissionDialog.dismiss();
            dialogs.permissionDialog = null;
        }

        MaterialDialog.Builder dialogBuilder = DialogFactory
                .createPermissionDeniedDialog(this, dialogMessage);

        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                MainActivity.this.finish();
            }
        });
        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                //open the app settings
                PermissionUtils.openAppSettings(MainActivity.this);
            }
        });

        dialogs.permissionDialog = dialogBuilder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //refresh the pending request
        permissionRequest = getPermissions().getNextPending();

        //request the next missing permission
        if (permissionRequest != null) {
            requestMissingPermission();
        } else {

            //permission check is done!
            if (getPermissions().allGranted()) {
                onPermissionsGranted();
            } else {
                onPermissionsNotGranted();
            }
        }
    }

    @OnClick
    void onFABClicked(){
        Logger.logDebug(tag, "onFABClicked");
        //open the details fragment with a 0 device id
        onDeviceSelected(0L);
    }

    @Override
    public void onBackPressed()
    {
        if (getDrawer() != null && getDrawer().isDrawerOpen()) {
            getDrawer().closeDrawer();
            return;
        }

        switch (getViewId()) {
            case 103:
            case 104:{
                onBackToDeviceList();
                break;
            }
            default: {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Logger.logDebug(tag, "onCreateOptionsMenu: " + getViewId());

        switch (getViewId()) {
            case 103: {
                //inflate the  details menu
                getMenuInflater().inflate(R.menu.menu_details, menu);
                break;
            }
            case 104: {
                //inflate the granted list menu
                getMenuInflater().inflate(R.menu.menu_list_granted, menu);
                break;
            }
            default:
                break;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void prepareFab() {
        super.prepareFab();

        switch(getViewId()) {
            case 101:
            case 103:
            case 104:
            case 105: {
                fabBtn.setVisibility(View.INVISIBLE);
                break;
            }
            case 102: {
                fabBtn.setVisibility(View.VISIBLE);
                showFabHint();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void prepareDrawer() {
        switch(getViewId()) {
            case 103:
            case 104:
            case 105: {
                getDrawer().getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                break;
            }
            default: {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                getDrawer().getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
                break;
            }
        }

        //set the remote access item state
        boolean remoteAccessEnabled = getViewModel().isRemoteAccessEnabled();
        Logger.logDebug(tag, "onPrepareDrawer, remoteAccessEnabled: " + remoteAccessEnabled);
        SwitchDrawerItem remoteAccessItem = (SwitchDrawerItem) getDrawer().getDrawerItem(1000L);
        remoteAccessItem.withChecked(remoteAccessEnabled);
        getDrawer().updateItem(remoteAccessItem);
        //first check the status flag
        if (getViewModel().getCurrentDevice().getValue() == null) {
            return;
        }
        boolean isRedirEnabled = getViewModel().getCurrentDevice().getValue().isRedirectOn();
        SwitchDrawerItem isRedirEnabledItem = (SwitchDrawerItem) getDrawer().getDrawerItem(1001L);
        isRedirEnabledItem.withChecked(isRedirEnabled);
        getDrawer().updateItem(isRedirEnabledItem);
    }

    @Override
    protected Drawer createDrawer(Bundle savedInstanceState) {
        Logger.logDebug(tag, "onCreateDrawer: " + getViewId());

        //the drawer needs the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before the drawer is built around it,
        // because prepareDrawer reaches the up arrow through getSupportActionBar.
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);

        //Create the AccountHeader
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header_bg)
                .withSavedInstance(savedInstanceState)
                .build();

        //Create the drawer
        return new DrawerBuilder()
                .withActivity(this)
                .withActionBarDrawerToggleAnimated(true)
                .withActionBarDrawerToggle(true)
                .withToolbar(toolbar)
                .withAccountHeader(accountHeader)
                .withSavedInstance(savedInstanceState)
                .withFireOnInitialOnClick(false)
                //no item preselected
                .withSelectedItem(-1L)
                .addDrawerItems(
                        //main options
                        new SwitchDrawerItem()
                                .withName(getString(R.string.drawer_redrir_calls))
                                .withIcon(GoogleMaterial.Icon.gmd_phone_forwarded)
                                .withIdentifier(1001L)
                                .withOnCheckedChangeListener(checkedChangeListener),

                        new DividerDrawerItem(),
                        new SwitchDrawerItem()
                                .withName(getString(R.string.drawer_remote_access))
                                .withIcon(Octicons.Icon.oct_tools)
                                .withIdentifier(1000L)
                                .withOnCheckedChangeListener(checkedChangeListener)
                                .withSelectable(false),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_show_granted_list)
                                .withIcon(GoogleMaterial.Icon.gmd_view_list)
                                .withIdentifier(1002L)
                                .withSelectable(false),
                        //settings & hints
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_settings)
                                .withIcon(FontAwesome.Icon.faw_cog)
                                .withIdentifier(1003L)
                                .withSelectable(false),

                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_reset_hints)
                                .withIcon(FontAwesome.Icon.faw_info_circle)
                                .withIdentifier(1004L)
                                .withSelectable(false),

                        //rate & comments
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_rate_me)
                                .withIcon(GoogleMaterial.Icon.gmd_thumb_up)
                                .withIdentifier(1005L)
                                .withSelectable(false),

                        //bug & report & contact
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_report_issue)
                                .withIcon(GoogleMaterial.Icon.gmd_report_problem)
                                .withIdentifier(1007L)
                                .withSelectable(false),

                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_contact)
                                .withIcon(GoogleMaterial.Icon.gmd_email)
                                .withIdentifier(1006L)
                                .withSelectable(false)
                )
                .addStickyDrawerItems(
                        //app info at the bottom
                        new PrimaryDrawerItem()
                                .withName(R.string.drawer_about)
                                .withIcon(FontAwesome.Icon.faw_info_circle)
                                .withIdentifier(1008L)
                                .withSelectable(false)
                )
                .withOnDrawerItemClickListener(itemClickListener)
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    // Receives the clicks on the up arrow shown for view ids 103 to 105 and sends
                    // them to onBackPressed; it returns true to report the click as handled.
                    @Override
                    public boolean onNavigationClickListener(View v) {
                        Logger.logWarning(tag, "arrow clicked!");
                        onBackPressed();
                        return true;
                    }
                })
                //build the drawer
                .build();
    }

    /**
     * Dispatches on the drawer item identifier. Only the about item (1008) and contact (1006) set
     * handled to true; every other case returns false.
     */
    private Drawer.OnDrawerItemClickListener itemClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
            boolean handled = false;

            switch ((int) drawerItem.getIdentifier()) {
                // Any about dialog already showing is replaced. The version text formatted into
                // dialog_about_content is the literal "1.0.0".
                case 1008: {
                    if (dialogs.aboutDialog != null) {
                        dialogs.aboutDialog.dismiss();
                        dialogs.aboutDialog = null;
                    }

                    String dialogAboutContent = String.format(
                            MainActivity.this.getString(R.string.dialog_about_content)
                                    , "1.0.0");

                    dialogs.aboutDialog = DialogFactory
                            .createAboutDialog(MainActivity.this
                                    , getString(R.string.dialog_about_title), dialogAboutContent)
                            .show();

                    handled = true;
                    break;
                }
                // Settings reuse FragmentStart, which receives 105 under ARGS_BUNDLE, the same
                // number that becomes the view id. The fragment's onBackWithSettings callback
                // later leads back to the list.
                case 1003: {
                    Bundle arguments = new Bundle();
                    arguments.putInt("ARGS_BUNDLE", 105);
                    pushFragment(R.id.fragContainerID, FragmentStart.class, arguments
                            , true);

                    setViewId(105);

                    refreshFab();
                    invalidateOptionsMenu();
                    refreshDrawer();
                    break;
                }
                // The granted list is pushed as view id 104. That view id makes
                // onCreateOptionsMenu inflate menu_list_granted and makes prepareDrawer show the
                // up arrow.
                case 1002: {
                    pushFragment(R.id.fragContainerID, FragmentListGranted.class, null
                            , true);
                    setViewId(104);

                    refreshFab();
                    invalidateOptionsMenu();
                    refreshDrawer();
                    break;
                }
                // Builds a problem-report email: a blank area for the user's description, then the
                // API level name, the build fields and the current divert rule as text. It opens a
                // chooser only when some app resolves ACTION_SEND; otherwise it shows a generic
                // error toast.
                case 1007: {
                    CallForwardConfig.DivertRule divertRule = ((Core)getAppComponent()).getDivertConfigList().getCurrentRule();

                    Intent reportIntent = new Intent(Intent.ACTION_SEND);
                    String subject = String.format(getString(R.string.report_subject)
                            , getString(R.string.app_name));
                    String text = "";

                    reportIntent.setType("plain/text");

                    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                    // The field whose value is the API level names it; their order is not fixed.
                    String androidVersionName = String.valueOf(currentapiVersion);
                    // Every matching field overwrites the name, so when several constants share a
                    // level the last match wins. With no match the numeric text stays, for example
                    // "21".
                    for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields()) {
                        try {
                            if (field.getInt(null) == currentapiVersion) androidVersionName = field.getName();
                        } catch (Exception e) {
                            // not a static int constant
                        }
                    }

                    text += "===================================\n";
                    text += "PLEASE DESCRIBE YOUR PROBLEM HERE: \n";
                    text += "\n\n\n";
                    text += "===================================\n";

                    text += "ANDROID: " + androidVersionName + "\n";
                    text += "DEVICE: " + android.os.Build.DEVICE + "\n";
                    text += "ID: " + android.os.Build.ID + "\n";
                    text += "MODEL: " + android.os.Build.MODEL + "\n";
                    text += "BRAND: " + android.os.Build.BRAND + "\n";
                    text += "MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n";
                    text += "HARDWARE: " + android.os.Build.HARDWARE + "\n";

                    // A null rule from getCurrentRule is written as UNSET instead of being left
                    // out, so every report has a CONFIG line.
                    if (divertRule != null) {
                        text += "CONFIG: " + divertRule.toConfigString() + "\n";
                    } else {
                        text += "CONFIG: UNSET\n";
                    }

                    text += "===================================\n";

                    reportIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.report_email)});
                    reportIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    reportIntent.putExtra(Intent.EXTRA_TEXT, text);

                    //need resolve!
                    if (reportIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(reportIntent
                                , getString(R.string.report_chooser)));
                    } else {
                        ToastUtils.showCenteredToast(MainActivity.this,
                                getString(R.string.err_app_generic), Toast.LENGTH_LONG);
                    }
                    break;
                }
                case 1006: {
                    // Contact email with fixed recipient, subject and body taken from resources;
                    // it follows the same resolve check as the report email.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_email)});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_subject));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.contact_body));

                    //need resolve!
                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(emailIntent
                                , getString(R.string.contact_chooser)));
                    } else {
                        ToastUtils.showCenteredToast(MainActivity.this,
                                getString(R.string.err_app_generic), Toast.LENGTH_LONG);
                    }
                    handled = true;
                    break;
                }
                case 1005: {
                    // Delegates to RateMe; handled stays false.
                    RateMe.launchMarketApp(MainActivity.this);
                    break;
                }
                case 1009: {
                    //test crash on the app
                    Crashlytics.getInstance().crash();
                    break;
                }
                case 1010: {
                    AnalyticsHelper.logShareEvent(MainActivity.this.getClass().getSimpleName()
                            , "date"
                            , new Date().toString()
                    );
                    break;
                }
                case 1004: {
                    // Hints are reset and refreshFab is called, so the FAB hint, which showFabHint
                    // gates on isFabHintShown, can be shown again on the list screen.
                    getViewModel().resetHints();
                    refreshFab();
                    break;
                }
            }

            return handled;
        }
    };

    /**
     * Serves the two drawer switches. Switch 1001 starts or stops forwarding for the current
     * device; switch 1000 only stores the remote-access flag.
     */
    private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton compoundButton, boolean isChecked) {
            int itemId = (int)drawerItem.getIdentifier();
            Logger.logInfo(tag, "onCheckedChanged: " + isChecked + " ITEM_ID: " + itemId);

            //there are only 2 items!
            switch (itemId) {
                case 1001:{
                    DeviceInfo deviceInfo = getViewModel().getCurrentDevice().getValue();
                    // With no device or an invalid number, switching on is reverted with a toast.
                    // Switching off just does nothing.
                    if (deviceInfo == null || !deviceInfo.isValidConfig()) {
                        //prompt about invalid phone nr
                        if (isChecked) {
                            ToastUtils.showCenteredToast(MainActivity.this,
                                    getString(R.string.err_invalid_phone_nr), Toast.LENGTH_SHORT);
                            // Reverts the switch so the drawer does not show forwarding as on when
                            // there is no device or no valid config.
                            compoundButton.setChecked(false);
                        }
                        break;
                    }

                    //start / stop call redirection
                    if (isChecked) {
                        // startRedirCalls and stopRedirCalls each choose between local service
                        // control and the SMS confirmation dialog from deviceInfo.isLocalDevice().
                        startRedirCalls(deviceInfo);
                    } else {
                        stopRedirCalls(deviceInfo);
                    }
                    break;
                }
                case 1000:{
                    // Only the stored flag changes; prepareDrawer reads it back through
                    // isRemoteAccessEnabled on the next drawer refresh.
                    getViewModel().setRemoteAccessStatus(isChecked);
                    break;
                }
                default:{
                    break;
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void startRedirCalls(final DeviceInfo deviceInfo)
    {
        Logger.logDebug(tag, "startRedirCalls: " + deviceInfo.isLocalDevice());

        if (deviceInfo.isLocalDevice()) {
            //start the local service
            launchService(AppService.class);
            // Checked right after launchService. Only when the service is seen running is the
            // device set to mode 4, announced with its caller name and saved; otherwise an error
            // toast appears and the device is left unchanged.
            if (BaseService.isServiceRunning(this, AppService.class)) {
                deviceInfo.setMode((short) 4);

                String devName = deviceInfo.callFrom.name;
                String msgText = String.format(
                        MainActivity.this.getString(R.string.msg_redir_enabled_v2)
                        , devName);

                ToastUtils.showCenteredInfoToast(MainActivity.this,
                        msgText, Toast.LENGTH_LONG);

                getViewModel().updateDevice(deviceInfo);
            } else {
                ToastUtils.showCenteredToast(this,
                        getString(R.string.err_redir_calls_enable), Toast.LENGTH_LONG);
            }
        }
        else {
            //send start sms message
            dialogs.mainDialog = buildSmsDialog(deviceInfo)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            sendStartSms(deviceInfo);
                        }
                    }).show();
        }
    }

    @Override
    public void stopRedirCalls(final DeviceInfo deviceInfo)
    {
        Logger.logDebug(tag, "stopRedirCalls: " + deviceInfo.isLocalDevice());

        if (deviceInfo.isLocalDevice()) {
            //just halt service
            haltService(AppService.class);

            // The success branch depends on the service being gone right after haltService. If it
            // still reports running, only the disable error toast appears and the device keeps its
            // current mode.
            if (!BaseService.isServiceRunning(this, AppService.class)) {
                //forward disabled
                deviceInfo.setMode((short) 2);
                String devName = deviceInfo.callFrom.name;

                String msgText = String.format(
                        MainActivity.this.getString(R.string.msg_redir_disabled_v2)
                        , devName);

                ToastUtils.showCenteredInfoToast(MainActivity.this,
                        msgText, Toast.LENGTH_LONG);

                getViewModel().updateDevice(deviceInfo);
            } else {
                ToastUtils.showCenteredToast(this,
                        getString(R.string.err_redir_calls_disable), Toast.LENGTH_LONG);
            }
        }
        else {
            //send the sms stop message
            dialogs.mainDialog = buildSmsDialog(deviceInfo)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            sendStopSms(deviceInfo);
                        }
                    }).show();
        }
    }

    /**
     * If the SMS cannot be sent, only a toast is shown: no wait dialog and no timeout. On success
     * the device goes to MainViewModel.setCurrentDeviceInfo. Cancel and timeout both reset that
     * with null.
     */
    private void sendStartSms(DeviceInfo deviceInfo) {
        Logger.logDebug(tag, "doStartRedirCalls");

        //send the enable request
        if (!((Core)getAppComponent()).getSmsUtils().send(this,
                deviceInfo.callFrom.number,
                2,
                0,
                deviceInfo.callTo.number)) {
            ToastUtils.showCenteredToast(this,
                    getString(R.string.err_cannot_send_sms_v2), Toast.LENGTH_LONG);
            return;
        } else {
            // The device is stored statically in MainViewModel so that onEnableResponse, which is
            // reached through Core, can read its name when the reply arrives.
            MainViewModel.setCurrentDeviceInfo(deviceInfo);
        }

        // An older wait dialog is closed first, so only one progress dialog is on screen at a
        // time.
        dialogs.dismissWaitDialog();
        dialogs.waitDialog = DialogFactory.createProgressDialog(
                this,
                getString(R.string.dialog_wait_title_start),
                getString(R.string.dialog_wait_content))
                //cancel listener
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Logger.logWarning(tag, "wait canceled!");
                        dialogs.cancelPendingCallbacks();

                        MainViewModel.setCurrentDeviceInfo(null);
                    }
                }).show();

        //schedule a timeout task for the wait dialog
        dialogs.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SmsMessage smsMessage = new SmsMessage();
                smsMessage.reference = -4;
                MainViewModel.setCurrentDeviceInfo(null);
                onEnableResponse(smsMessage);
            }
        }, 180000L);
    }

    /**
     * Same flow as sendStartSms, except that the request carries 8 and an empty payload, and both
     * the timeout and the replies end up in onDisableResponse.
     */
    private void sendStopSms(DeviceInfo deviceInfo) {
        Logger.logDebug(tag, "doStopRedirCalls");

        //send the disable request
        if (!((Core)getAppComponent()).getSmsUtils().send(this,
                deviceInfo.callFrom.number,
                8,
                0,
                "")) {
            ToastUtils.showCenteredToast(this,
                    getString(R.string.err_cannot_send_sms_v2), Toast.LENGTH_LONG);
            return;
        } else {
            MainViewModel.setCurrentDeviceInfo(deviceInfo);
        }

        dialogs.dismissWaitDialog();
        dialogs.waitDialog = DialogFactory.createProgressDialog(
                this,
                getString(R.string.dialog_wait_title_stop),
                getString(R.string.dialog_wait_content))
                //cancel listener
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Logger.logWarning(tag, "wait canceled!");
                        dialogs.cancelPendingCallbacks();

                        MainViewModel.setCurrentDeviceInfo(null);
                    }
                }).show();

        //schedule a timeout task for the wait dialog
        dialogs.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SmsMessage smsMessage = new SmsMessage();
                smsMessage.reference = -4;
                MainViewModel.setCurrentDeviceInfo(null);
                onDisableResponse(smsMessage);
            }
        }, 180000L);
    }

    /**
     * Closes any previous main dialog and returns a yes/no builder that has not been shown yet,
     * with a message naming the device through DeviceInfo.getCallerLabel. Each caller adds its own
     * positive action and stores the shown dialog back in mainDialog.
     */
    private MaterialDialog.Builder buildSmsDialog(DeviceInfo deviceInfo) {
        if (dialogs.mainDialog != null) {
            dialogs.mainDialog.dismiss();
            dialogs.mainDialog = null;
        }

        String devName = DeviceInfo.getCallerLabel(this
                , deviceInfo);
        String dialogMessage = String.format(
                MainActivity.this.getString(R.string.dialog_send_sms_content)
                , devName);
        return DialogFactory.createYesNoDialog(
                MainActivity.this,
                getString(R.string.dialog_send_sms_title),
                dialogMessage
        );
    }

    @Override
    public void sendMsgVerify(final DeviceInfo deviceInfo) {
        Logger.logDebug(tag, "sendMsgVerify: " + deviceInfo.isVerified());

        dialogs.mainDialog = buildSmsDialog(deviceInfo)
                //send button
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        sendVerifySms(deviceInfo);
                    }
                })
                .show();
    }

    /**
     * The PIN dialog opens only when the send call returns true. On failure a short toast is the
     * only effect, and any earlier verify dialog stays as it is.
     */
    private void sendVerifySms(final DeviceInfo deviceInfo) {
        //send the verify message
        if (!((Core)getAppComponent()).getSmsUtils().send(this,
                deviceInfo.callFrom.number,
                1,
                0,
                deviceInfo.verification.code)) {
            ToastUtils.showCenteredToast(this,
                    getString(R.string.err_cannot_send_sms_v2), Toast.LENGTH_SHORT);
            return;
        }

        if (dialogs.verifyDialog != null) {
            dialogs.verifyDialog.dismiss();
            dialogs.verifyDialog = null;
        }

        String devName = DeviceInfo.getCallerLabel(MainActivity.this
                , deviceInfo);

        String dialogMessage = String.format(
                MainActivity.this.getString(R.string.dialog_verify_content)
                , devName);

        dialogs.verifyDialog = DialogFactory.createVerifyInputDialog(MainActivity.this
                , getString(R.string.dialog_verify_title)
                , dialogMessage
        )//confirm button
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EditText editText = dialog.getInputEditText();
                        String shortPin = editText.getText().toString();

                        Logger.logDebug(tag, "pin entered");

                        // The typed text must equal deviceInfo.verification.code exactly, the same
                        // code that was just sent by SMS. A match sets mode 2 and saves the
                        // device; a mismatch only shows a toast and changes nothing.
                        if (deviceInfo.verification.code.equals(shortPin)) {
                            Logger.logDebug(tag, "pin correct!");

                            dialog.dismiss();

                            //pin code is valid, so reset the redirection status
                            deviceInfo.setMode((short) 2);
                            getViewModel().updateDevice(deviceInfo);
                        } else {
                            ToastUtils.showCenteredToast(MainActivity.this,
                                    getString(R.string.dialog_verify_invalid_pin), Toast.LENGTH_SHORT);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onVerify(final SmsMessage smsBody) {
        Logger.logDebug(tag, "onSmsVerifyReceived");

        String caller = smsBody.sender;

        if (SmsUtils.hasContact(MainActivity.this, caller)) {
            caller = SmsUtils.getContactName(MainActivity.this, caller);
        }

        String dialogTitle = String.format(MainActivity.this.getString(R.string.dialog_remote_access_title), caller);
        String dialogMessage = String.format(MainActivity.this.getString(R.string.dialog_remote_access_content), smsBody.data);

        DeviceInfo current = getViewModel().getCurrentDevice().getValue();
        // Compared against the raw sender number, not the contact name that may have replaced
        // caller above.
        if (current != null && smsBody.sender.equals(current.callFrom.number)) {
            Logger.logError(tag, "the same device!");
            return;
        }

        if (dialogs.remoteAccessDialog != null) {
            dialogs.remoteAccessDialog.dismiss();
            dialogs.remoteAccessDialog = null;
        }

        dialogs.remoteAccessDialog = DialogFactory.createYesNoDialog(MainActivity.this,
                dialogTitle,
                dialogMessage
        ).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                //add to the list
                DeviceInfo deviceInfo = getViewModel().findDevice(smsBody.sender);
                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo();
                }

                deviceInfo.setDeviceId((short) 4);
                deviceInfo.callFrom.number = smsBody.sender;
                // The name is looked up again for the entry itself; a number with no contact is
                // stored under the remote_phone_unknown text.
                if (SmsUtils.hasContact(MainActivity.this, deviceInfo.callFrom.number)) {
                    deviceInfo.callFrom.name = SmsUtils.getContactName(MainActivity.this, deviceInfo.callFrom.number);
                } else {
                    deviceInfo.callFrom.name = MainActivity.this.getString(R.string.remote_phone_unknown);
                }

                getViewModel().addGranted(deviceInfo);
                ToastUtils.showCenteredInfoToast(MainActivity.this,
                        getString(R.string.redir_phone_added_to_granted), Toast.LENGTH_LONG);

                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onEnableRequest(SmsMessage smsBody) {
        Logger.logDebug(tag, "onSmsEnableReqReceived: " + smsBody.code);
    }

    @Override
    public void onEnableResponse(SmsMessage smsBody) {
        Logger.logDebug(tag, "onSmsEnableRespReceived: " + smsBody.code);
        dialogs.dismissWaitDialog();
        dialogs.cancelPendingCallbacks();

        // The name comes from the device stored by sendStartSms. After a cancel press or a timeout
        // that value is null and no name is available.
        DeviceInfo deviceInfo = MainViewModel.getCurrentDeviceInfo().getValue();
        String devName = null;
        if (deviceInfo != null) {
            devName = deviceInfo.callFrom.name;
        }

        // The specific reference values must be tested before the generic non-zero check. Otherwise -4, -3
        // and -2 would all get the generic failure message. Zero is success, and it only shows a
        // toast when the pending device has a non-empty name.
        if (smsBody.reference == -4) {
            ToastUtils.showCenteredToast(this,
                    getString(R.string.err_redir_calls_enable_timeout), Toast.LENGTH_LONG);
        } else if (smsBody.reference == -3 ||
                smsBody.reference == -2) {
            ToastUtils.showCenteredToast(this,
                    getString(R.string.err_redir_calls_blocked), Toast.LENGTH_LONG);
        } else if (ResultCheck.isNonZero(smsBody.reference)) {
            ToastUtils.showCenteredToast(this,
                    getString(R.string.err_redir_calls_enable), Toast.LENGTH_LONG);
        } else if (ResultCheck.isZero(smsBody.reference)) {
            //forward enabled
            if (!TextUtils.isEmpty(devName)) {
                // Example: reference 0 with a stored device named "Home" shows
                // msg_redir_enabled_v2 formatted with "Home"; reference 0 after a cancel has a
                // null name, so TextUtils.isEmpty is true and no toast appears.
                String msgText = String.format(
                        MainActivity.this.getString(R.string.msg_redir_enabled_v2)
                        , devName);

                ToastUtils.showCenteredInfoToast(MainActivity.this,
                        msgText, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onDisableRequest(SmsMessage smsBody) {
        Logger.logDebug(tag, "onSmsDisableReqReceived: " + smsBody.code);
    }

    @Override
    public void onDisableResponse(SmsMessage smsBody) {
        Logger.logDebug(tag, "onSmsDisableRespReceived: " + smsBody.code);
        dialogs.dismissWaitDialog();
        dialogs.cancelPendingCallbacks();

        DeviceInfo deviceInfo = MainViewModel.getCurrentDeviceInfo().getValue();
        String devName = null;
        if (deviceInfo != null) {
            devName = deviceInfo.callFrom.name;
        }

        if (smsBody.reference == -4) {
            ToastUtils.showCenteredToast(this,
                    getString(R.string.err_redir_calls_disable_timeout), Toast.LENGTH_LONG);
        } else if (smsBody.reference == -3 ||
                smsBody.reference == -2) {
            ToastUtils.showCenteredToast(this,
                    getString(R.string.err_redir_calls_blocked), Toast.LENGTH_LONG);
        } else if (ResultCheck.isNonZero(smsBody.reference)) {
            ToastUtils.showCenteredToast(this,
                    getString(R.string.err_redir_calls_disable), Toast.LENGTH_LONG);
        } else if (ResultCheck.isZero(smsBody.reference)) {
            //forward disabled
            if (!TextUtils.isEmpty(devName)) {
                String msgText = String.format(
                        MainActivity.this.getString(R.string.msg_redir_disabled_v2)
                        , devName);

                ToastUtils.showCenteredInfoToast(MainActivity.this,
                        msgText, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Shows the tap-target tour on the FAB only while isFabHintShown is false. The flag is set
     * right after show(), not when the prompt closes, so a prompt left unfinished still counts as
     * shown; drawer item 1004 calls resetHints before its refreshFab.
     */
    private void showFabHint() {
        if (!getViewModel().isFabHintShown()) {
            DialogFactory.createTourBuilder(this)
                    .setTarget(findViewById(R.id.fabBtnId))
                    .setPrimaryText(getText(R.string.hint_fab_title))
                    .setSecondaryText(getText(R.string.hint_fab_content))
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                        }
                    })
                    .show();

            //make this only once
            getViewModel().setFabHintShown(true);
        }
    }
}
