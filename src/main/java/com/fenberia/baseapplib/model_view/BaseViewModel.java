/*
 * Gives each view model the repository held by the application's core. It casts the Application to
 * BaseApplication, so any other Application class fails here with a ClassCastException.
 */
package com.fenberia.baseapplib.model_view;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.fenberia.baseapplib.BaseApplication;
import com.fenberia.baseapplib.util.Logger;

import java.util.concurrent.Executor;

/**
 * base view model holding the repository of the application core
 *
 * @param <R> repository type
 */
public class BaseViewModel<R extends BaseRepository> extends AndroidViewModel {

    // view parameters
    protected String tag = getClass().getSimpleName();

    // LOCAL
    private R repository;

    public BaseViewModel(final Application application) {
        super(application);

        Logger.logInfo(tag, "BaseViewModel");

        // Unchecked cast to R; a repository of another type fails only where a subclass uses it.
        repository = (R) ((BaseApplication) getApplication()).getCore().getRepository();
    }

    /**
     * Reads the repository's executor on every call, so a later setExecutor is seen; null until
     * one is set.
     */
    protected Executor getExecutor() {
        return getRepository().getExecutor();
    }

    protected R getRepository() {
        return repository;
    }
}
