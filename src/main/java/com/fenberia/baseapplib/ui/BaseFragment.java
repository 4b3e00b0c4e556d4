/*
 * Base fragment that inflates the layout named by getLayoutId, binds its views with ButterKnife,
 * gets a fragment-scoped view model whose class comes from the subclass's type argument M, and
 * keeps the attached context as a host of type I. onCreate builds the view model, onCreateView
 * inflates and binds, and onDestroyView unbinds. onAttach sets the host and onDetach clears it.
 * Each lifecycle override logs under a per-instance tag, and those marked CallSuper must be called
 * by overriding subclasses so binding, unbinding and host tracking keep working.
 */
package com.fenberia.baseapplib.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.common.reflect.TypeToken;
import com.fenberia.baseapplib.util.Logger;
import com.fenberia.baseapplib.model_view.BaseViewModel;

public abstract class BaseFragment<M extends BaseViewModel, I extends BaseFragment.Host> extends Fragment implements LayoutProvider {

    /**
     * The tag holds the simple class name plus a process-wide creation count, so the first
     * fragment gets 0 and the next 1, for example "[MainFragment|3|]".
     */
    protected String logTag = "[" + getClass().getSimpleName() + "|" + instanceCounter++ + "|]";
    /**
     * Static, so it starts at zero once per process and is shared by every subclass.
     */
    private static int instanceCounter = 0;

    public interface Host {
    }

    ///// lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViewModel();
    }

    @CallSuper
    protected boolean handleBackPressed() {
        Logger.logDebug(logTag, ".onBackPressed");
        // The base implementation only logs and reports false.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.logDebug(logTag, ".onDestroy");
    }

    //// host

    private I host;

    /**
     * Null before onAttach and after onDetach.
     */
    protected I getHostListener() {
        return host;
    }


    //// constructor

    protected BaseFragment() {
        Logger.logDebug(logTag, "BaseFragment");
    }

    //// view model

    private M viewModel;

    private Unbinder unbinder;

    private void initViewModel() {
        // A TypeToken resolved against getClass() yields the concrete class the subclass bound to
        // M, and that raw class goes to ViewModelProviders. If it is BaseViewModel itself, no
        // model is made and getViewModel returns null.
        Logger.logDebug(logTag, ".onCreateImpl");

        //noinspection unchecked
        Class<M> viewModelClass = (Class<M>) new TypeToken<M>(getClass()) {
        }.getRawType();
        Logger.logDebug(logTag, "viewModel class: " + viewModelClass);
        if (viewModelClass.getName().equals(BaseViewModel.class.getName())) {
            Logger.logWarning(logTag, "do not create model in fragment!");
        } else {
            // ViewModelProviders.of(this) scopes the model to this fragment, so the same instance
            // comes back after a configuration change.
            viewModel = ViewModelProviders.of(this).get(viewModelClass);
        }
    }

    /**
     * Null when the subclass bound M to BaseViewModel.
     */
    protected M getViewModel() {
        return viewModel;
    }

    //// overrides


    @CallSuper
    @Override
    public void onPause() {
        super.onPause();

        Logger.logDebug(logTag, ".onPause");
    }

    @CallSuper
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        Logger.logDebug(logTag, ".onViewStateRestored");
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.logDebug(logTag, ".onSaveInstanceState");
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        Logger.logDebug(logTag, ".onResume");
    }

    @CallSuper
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug(logTag, ".onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @CallSuper
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Logger.logDebug(logTag, ".onPrepareOptionsMenu");
    }

    @CallSuper
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Logger.logDebug(logTag, ".onCreateOptionsMenu");
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.logDebug(logTag, ".onViewCreated");
    }


    @CallSuper
    @Override
    public void onDestroyView() {
        Logger.logDebug(logTag, ".onDestroyView");
        // Releases the bindings made in onCreateView before the view hierarchy goes away; unbinder
        // is only set there, so super.onCreateView must have run.
        unbinder.unbind();

        super.onDestroyView();
    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger.logDebug(logTag, ".onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.logDebug(logTag, ".onAttach");

        //noinspection unchecked
        host = (I) context;
    }

    @CallSuper
    @Override
    public void onDetach() {
        super.onDetach();

        Logger.logDebug(logTag, ".onDetach");
        // Clears the reference so a detached fragment stops holding the old context.
        host = null;
    }

}
