/*
 * A lifecycle-aware service base that builds its binder from the subclass's type argument and
 * counts binds and starts for logging. onCreate resolves B, calls B's public no-argument
 * constructor, and starts a background HandlerThread that onDestroy quits. onBind, onUnbind and
 * onRebind keep bindCount in step. Subclasses choose the start mode and whether rebinding is
 * allowed through the two abstract methods. isServiceRunning scans the platform's running services
 * by class name.
 */
package com.fenberia.baseapplib.service;

import android.app.ActivityManager;
import android.arch.lifecycle.LifecycleService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.google.common.reflect.TypeToken;
import com.fenberia.baseapplib.util.Logger;

public abstract class BaseService <B extends Binder> extends LifecycleService {

    // LOCALS
    protected static String tag;

    private int bindCount = 0;
    private int startCount = 0;

    private B binder = null;

    private HandlerThread thread;

    public BaseService() {
        // tag is static, so each constructed service overwrites it for every instance and for the
        // static isServiceRunning.
        tag = "||" + getClass().getSimpleName() + "||";
    }

    @Override
    public IBinder onBind(final Intent intent) {
        super.onBind(intent);
        Logger.logWarning (tag, "|" + bindCount + "| onBind");
        bindCount++;
        // Goes through the overridable getBinder, so a subclass can return a binder other than the
        // one made in onCreate.
        return getBinder();
    }

    /**
     * overwritable method to provide the binder
     */
    protected B getBinder() {
        Logger.logWarning (tag, "getBinder");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logWarning (tag, "onCreate");

        // find binder type
        final TypeToken<B> bindType = new TypeToken<B>(getClass()) { };
        Logger.logDebug(tag, "registering binder component: " + bindType.getRawType().getSimpleName());

        try {
            // getConstructor finds only a public no-argument constructor; if B lacks one, or
            // construction throws, the exception is logged and binder stays null, so onBind
            // returns null.
            binder = bindType.constructor(bindType.getRawType().getConstructor()).invoke(null);

            Logger.logDebug(tag, "created binder class: " + binder.getClass());
        }
        catch (Exception e) {
            Logger.logException(tag, "cannot invoke constructor", e);
        }

        // Background-priority thread named after the service class, started here and quit in
        // onDestroy, so it lives exactly as long as the service.
        thread = new HandlerThread(getClass().getName(),Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
    }

    protected abstract int getStartMode();

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.logWarning (tag, "|" + startCount + "| <<<< onStartCommand, flags: " + flags + " ,startId: " + startId + " >>>>");
        startCount++;

        // The value is Android's start mode, e.g. START_STICKY to have the service recreated after
        // the system kills it.
        return getStartMode();
    }

    protected abstract boolean allowRebind();

    @Override
    public boolean onUnbind(final Intent intent) {
        Logger.logWarning (tag, "|" + bindCount + "| onUnbind");
        bindCount--;
        // Returning true makes Android call onRebind instead of onBind when clients bind again
        // after all have unbound.
        return allowRebind();
    }

    @Override
    public void onRebind(final Intent intent) {
        // Rebinds increase the count just as onBind does, so the count stays balanced against
        // onUnbind.
        bindCount++;
        Logger.logWarning(tag, "|" + bindCount + "| onRebind");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        thread.quit();
        Logger.logWarning (tag, "|" + startCount + "| >>>> onDestroy <<<<");
        startCount--;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the platform reports; only an exact
        // full class name matches, so a subclass of serviceClass does not count.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Logger.logDebug(tag, "found service: " + service.service.getClassName());

            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }
}
