/*
 * Base for an app's central object: on construction it loads start-up state, creates the executors
 * and an empty permission list, builds the repository of type R by reflection, and compares the
 * installed version with the stored one. Subclasses supply onAppVerUpdate to handle a version
 * change and afterwards use the start flags, executors and service helpers. The first-start
 * setters save at once.
 */
package com.fenberia.baseapplib.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.common.reflect.TypeToken;
import com.fenberia.baseapplib.AppExecutors;
import com.fenberia.baseapplib.model_view.BaseRepository;
import com.fenberia.baseapplib.util.Logger;

import java.util.Date;

public abstract class BaseCore<R extends BaseRepository> {
    protected static String TAG = "BaseCore";

    public  R repository;

    private AppStartPreferences appStartState = new AppStartPreferences();

    private PermissionList permissionList = null;

    private AppExecutors executors;

    public BaseCore(Context context){
        // TAG is static, so each new instance renames it for all instances.
        TAG = getClass().getSimpleName();
        Logger.logWarning(TAG, "** ** BaseCore ** **");

        appStartState.load(context);

        executors = new AppExecutors();

        permissionList = new PermissionList();

        // R is resolved against the runtime subclass, so it must name a concrete class with a
        // public constructor taking a Context; on failure the error is logged and repository stays
        // null.
        TypeToken<R> typeToken = new TypeToken<R>(getClass()) {};
        Logger.logDebug(TAG, "registering repository component: " + typeToken.getRawType().getSimpleName());

        try {
            repository = (R) typeToken.constructor(typeToken.getRawType().getConstructor(Context.class)).invoke(null, context);
            repository.setExecutor(executors.getDiskIO());
            Logger.logDebug(TAG, "created repository class: " + repository.getClass());
        } catch (Exception e) {
            Logger.logException(TAG, "cannot invoke constructor", e);
        }

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // On a first run the stored code is -1, so the hook runs with oldVersionCode -1. The
            // stored version changes only when the hook returns true; otherwise the hook runs
            // again on the next start.
            if(appStartState.appVersionCode != packageInfo.versionCode || !appStartState.appVersionName.equalsIgnoreCase(packageInfo.versionName)){
                // This runs inside the base constructor, before the subclass constructor body, so
                // fields that the subclass constructor sets are not yet assigned.
                if(onAppVerUpdate(appStartState.appVersionCode, packageInfo.versionCode)){
                    appStartState.appVersionCode = packageInfo.versionCode;
                    appStartState.appVersionName = packageInfo.versionName;
                }
            }

            // The last start time is saved on every construction, together with any version change
            // stored above.
            appStartState.lastStartDate = new Date();
            appStartState.save();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(TAG, "cannot read app version", e);
        }
    }

    public R getRepository(){ return repository; }

    protected abstract boolean onAppVerUpdate(int oldVersionCode, int newVersionCode);

    protected void setIsFirstStartApp(boolean isFirstStart){
        appStartState.isFirstStartApp = isFirstStart;
        appStartState.save();
    }

    public boolean getIsFirstStartApp(){ return appStartState.isFirstStartApp; }

    public PermissionList getPermissions(){return permissionList;}

    public void setPermissions(PermissionList permissionList){this.permissionList = permissionList;}

    public void setIsFirstStartUi(boolean isFirstStart){
        appStartState.isFirstStartUi = isFirstStart;
        appStartState.save();
    }

    public boolean getIsFirstStartUi(){ return appStartState.isFirstStartUi; }

    public AppExecutors getExecutors(){
        return executors;
    }

    protected void startService(Context context, Class serviceClass){
        Logger.logDebug(TAG, ".startService: " + serviceClass.getName());
        context.startService(new Intent(context, serviceClass));
    }

    protected void stopService(Context context, Class serviceClass){
        Logger.logDebug(TAG, ".stopService");
        context.stopService(new Intent(context, serviceClass));
    }
}
