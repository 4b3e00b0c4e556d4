/*
 * A base activity that wires up the layout, view bindings, the view model named by its type
 * argument, an optional navigation drawer and fragment navigation. onCreate hands off to
 * setupActivity, which sets the layout, restores or clears the shared permission list and view id,
 * binds views, then obtains the view model and drawer. The bound-service intent, the permission
 * list and the view id are saved in onSaveInstanceState under the same keys setupActivity reads
 * back. Fragments are pushed by replacing a container and tagged with their simple class name,
 * which getTopFragment relies on to find the top of the back stack.
 */
package com.fenberia.baseapplib.ui;

import android.app.Fragment;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.google.common.reflect.TypeToken;
import com.mikepenz.materialdrawer.Drawer;
import com.fenberia.baseapplib.BaseApplication;
import com.fenberia.baseapplib.core.BaseCore;
import com.fenberia.baseapplib.core.PermissionList;
import com.fenberia.baseapplib.model_view.BaseViewModel;
import com.fenberia.baseapplib.util.AnalyticsHelper;
import com.fenberia.baseapplib.util.Logger;

public abstract class BaseActivity<M extends BaseViewModel> extends AppCompatActivity implements LayoutProvider {

    // LOCALS
    protected String tag = "BaseActivity";

    // view model
    private M viewModel;
    // navigation drawer (optional)
    private Drawer drawer;

    // view id
    private int viewId;

    // service intent
    private Intent bindServiceIntent = null;

    /**
     * Android uses this overload only for activities declared with a persistable mode. Its super
     * call runs onCreate(Bundle), which sets the activity up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        Logger.logDebug(tag, ".onCreate2");
    }

    /**
     * Goes through getAppComponent, so it needs the Application to be a BaseApplication.
     */
    public PermissionList getPermissions() {
        return getAppComponent().getPermissions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug(tag, ".onCreate");

        // Subclasses add setup by overriding setupActivity rather than onCreate; it runs after
        // super.onCreate.
        setupActivity(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logDebug(tag, ".onOptionsItemSelected: " + getViewId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.logDebug(tag, ".onPrepareOptionsMenu: " + getViewId());
        return super.onPrepareOptionsMenu(menu);
    }

    protected M getViewModel() {
        return viewModel;
    }

    protected int getViewId() {
        return viewId;
    }

    /**
     * Formats the view id for analytics, e.g. id 3 gives view_id_3; onResume passes it as the
     * third argument of setCurrentScreen.
     */
    private String createViewId() {
        return "view_id_" + Integer.toString(viewId);
    }

    protected void setViewId(final int viewId) {
        this.viewId = viewId;
    }

    /**
     * simple fragment creator
     */
    protected <F extends BaseFragment> F createFragment(final Class<F> fragmentClass) {
        Logger.logDebug(tag, ".createFragment: " + fragmentClass);

        // newInstance needs a public no-argument constructor; if instantiation fails, the
        // exception is logged and null is returned.
        F fragment = null;
        try {
            fragment = fragmentClass.newInstance();
        }
        catch (Exception e) {
            Logger.logException(tag, "cannot create fragment object", e);
        }
        return fragment;
    }

    protected <F extends BaseFragment> boolean popFragment() {
        Logger.logDebug(tag, ".popFragment");
        // With an empty back stack nothing is popped, and false tells the caller nothing happened.
        FragmentManager fm = getSupportFragmentManager();
        // pop top
        if (fm.getBackStackEntryCount() == 0) {
            Logger.logWarning(tag, " no fragments on stack!");
            return false;
        }
        // pop last one
        fm.popBackStack();

        // True means a pop was queued; popBackStack is asynchronous, so the stack shrinks only
        // when the manager runs its pending operations.
        return true;
    }

    protected Drawer getDrawer() {
        return drawer;
    }

    /**
     * create a fragment and add to activity.
     */
    protected <F extends BaseFragment> void pushFragment(int containerId, final Class<F> fragmentClass, final Bundle bundle, final boolean addStack) {
        Logger.logDebug(tag, ".pushFragment: " + fragmentClass);

        // The simple class name serves as both the fragment tag and the back-stack entry name,
        // which getTopFragment needs in order to match them; two pushes of the same class share
        // one tag.
        final String fragmentTag = fragmentClass.getSimpleName();
        // find fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();

        // add fragment
        final F fragment = createFragment(fragmentClass);

        // Arguments are attached before the transaction commits; a null bundle leaves them unset.
        if (bundle != null)
         fragment.setArguments(bundle);

        // replace removes any fragments already in containerId before adding the new one.
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, fragmentTag);

        // Without addStack, back cannot undo this replacement, and getTopFragment does not see the
        // fragment.
        if (addStack)
            transaction.addToBackStack(fragmentTag);

        // commit
        transaction.commit();

        // adjust Floating action button
        refreshFab();
    }

    @Override
    public void onBackPressed() {
        Logger.logDebug(tag, ".onBackPressed");
        // check for top fragment
        BaseFragment fragment = getTopFragment();
        // The top fragment gets first claim on back; only when it returns false, or there is none,
        // does the default handling run, which pops the back stack or finishes the activity.
        boolean handled = false;
        if (fragment != null)
            handled = fragment.handleBackPressed();
        else
            Logger.logWarning(tag, "no fragment on stack?");

        if (!handled)
            super.onBackPressed();
    }

    /**
     * get currently active fragment
     */
    public BaseFragment getTopFragment() {
        // Returns null when the back stack is empty. Otherwise the last entry's name is used as a
        // fragment tag, which finds fragments pushed with addStack true.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            return null;

        // find last element
        FragmentManager manager = getSupportFragmentManager();
        int index = manager.getBackStackEntryCount() - 1;
        String fragmentTag = manager.getBackStackEntryAt(index).getName();

        // findFragmentByTag returns null when no fragment has the tag; the cast throws if the
        // fragment found is not a BaseFragment.
        return (BaseFragment) manager.findFragmentByTag(fragmentTag);
    }

    /**
     * find app component by casting app class to BaseApplication and then getting .getCore()
     */
    public <C extends BaseCore> C getAppComponent() {
        // Unchecked cast: C is whatever the caller's assignment asks for, so a wrong type fails
        // only where the result is used.
        return (C) ((BaseApplication)getApplication()).getCore();
    }

    protected void launchService(final Class serviceClass) {
        // send a request!
        Logger.logDebug(tag, ".startService: " + serviceClass.getName());
        // Starting a service that is already running delivers another onStartCommand to it rather
        // than creating a second instance.
        startService(new Intent(this, serviceClass));
    }

    protected void haltService(final Class serviceClass) {
        // send a request!
        Logger.logDebug(tag, ".stopService: " + serviceClass.getName());
        // stopService ends a started service however many times it was started, but the service
        // keeps running while clients are bound.
        stopService(new Intent(this, serviceClass));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.logDebug(tag, ".onSaveInstanceState");
        // Saved only when non-null; setupActivity reads the same key and gets null when it was
        // absent.
        if (bindServiceIntent != null) {
            Logger.logWarning(tag, "bindServiceIntent...");
            outState.putParcelable("SAVE_INSTANCE_BIND_SERVICE_INTENT", bindServiceIntent);
        }

        // The permission list must be Serializable to go into the bundle; on recreation
        // setupActivity installs it in the core in place of the current list.
        outState.putSerializable("SAVE_INSTANCE_PERMISSIONS", getAppComponent().getPermissions());
        // view id
        outState.putInt("SAVE_INSTANCE_VIEW_ID", viewId);

        super.onSaveInstanceState(outState);
    }

    /**
     * main setup of activity object.
     *
     * viewmodel, view id, drawer and probably more
     * will be taken care of here.
     *
     * you can overwrite this method to add additional functions to the onCreate(s..)
     */
    protected void setupActivity(Bundle savedInstanceState) {

        // From here on, tag is the bracketed, upper-cased simple class name, e.g. [MAINACTIVITY];
        // the log line in onCreate still uses BaseActivity.
        tag = Logger.getClassTag(this).toUpperCase();
        Logger.logDebug(tag, ".onCreateImpl");
        setContentView(getLayoutId());

        // remove all permissions by default
        if (savedInstanceState != null) {
            Logger.logWarning(tag, "recreate intents...");
            // services
            bindServiceIntent = savedInstanceState.getParcelable("SAVE_INSTANCE_BIND_SERVICE_INTENT");

            // permission list
            Logger.logWarning(tag, "recreate permissions...");
            // On recreation the saved list replaces the core's; on a fresh start the core's list
            // is cleared instead.
            final PermissionList permissionList = (PermissionList) savedInstanceState.getSerializable("SAVE_INSTANCE_PERMISSIONS");
            getAppComponent().setPermissions(permissionList);
            // restore view id
            viewId = savedInstanceState.getInt("SAVE_INSTANCE_VIEW_ID");

            Logger.logWarning(tag, "recreated viewId: " + viewId);
        }
        else {
            getAppComponent().getPermissions().clear();
        }

        // ButterKnife looks views up in the layout, so it must follow setContentView.
        ButterKnife.bind(this);

        // Resolves M from the concrete subclass. If M is left unresolved or is BaseViewModel
        // itself, the raw type is BaseViewModel, no view model is created and getViewModel returns
        // null.
        final TypeToken<M> typeToken = new TypeToken<M>(getClass()) {};
        final Class<M> viewModelClass = (Class<M>) typeToken.getRawType();

        // ViewModelProviders keeps the view model across configuration changes, so a recreated
        // activity receives the same instance.
        Logger.logDebug (tag, "viewModel class: " + viewModelClass);

        // construct data model
        // check if class was not attached properly
        if (viewModelClass.getName().equals(BaseViewModel.class.getName()))
            Logger.logWarning(tag, "do not create model in activity!");
        else
            viewModel = ViewModelProviders.of(this).get(viewModelClass);

        // create drawer
        drawer = createDrawer(savedInstanceState);
    }

    /**
     * Called after each pushFragment commit; that commit is asynchronous, so the new fragment may
     * not be attached yet when prepareFab runs.
     */
    protected void refreshFab() {
        Logger.logDebug(tag, ".invalidateFAB");
        prepareFab();
    }

    /**
     * optional function to add specific FAB properties
     */
    protected void prepareFab() {
        Logger.logDebug(tag, ".onPrepareFAB");
    }

    /**
     * create optional navigation drawer.
     * return null for no drawer
     */
    protected Drawer createDrawer(Bundle savedInstanceState) {
        // The default is no drawer, so getDrawer returns null. It is called last in setupActivity,
        // after views are bound and the view model exists.
        return null;
    }

    protected void prepareDrawer() {
        Logger.logDebug(tag, ".onPrepareDrawer");
    }

    protected void refreshDrawer() {
        prepareDrawer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logDebug(tag, ".onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume checks again which permissions are granted, since the user can change them
        // while the activity is in the background. It also reports the screen to analytics under
        // the simple class name and view id.
        Logger.logDebug(tag, ".onResume");
        // make sure cached permissions are correct
        getAppComponent().getPermissions().refreshGranted(this);
        // setup analytics
        AnalyticsHelper.setCurrentScreen(this, getClass().getSimpleName(), createViewId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logDebug(tag, ".onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.logDebug(tag, ".onStop");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Logger.logDebug(tag, ".onAttachFragment: " + fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebug(tag, ".onDestroy");
    }

}
