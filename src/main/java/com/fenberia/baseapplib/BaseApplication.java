/*
 * Application base that starts logging, records itself as the static instance and builds a core
 * object of the type argument C by reflection. onCreate runs initialize with a zero log mask and
 * no file logging; subclasses may call initialize themselves with other settings. Analytics and
 * crash reporting are switched through the protected setters.
 */
package com.fenberia.baseapplib;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.common.reflect.TypeToken;
import com.fenberia.baseapplib.core.BaseCore;
import com.fenberia.baseapplib.util.AnalyticsHelper;
import com.fenberia.baseapplib.util.DeviceUtils;
import com.fenberia.baseapplib.util.Logger;

import io.fabric.sdk.android.Fabric;

public class BaseApplication<C extends BaseCore> extends MultiDexApplication {
    private C core;
    private static BaseApplication instance;

    protected void initialize(int logMask, boolean isFileLogging){
        Logger.init(this, logMask, isFileLogging);

        Logger.logDebug("[APP]", "------------------APPLICATION START------------------");
        if(isEmulator()) Logger.logWarning("[APP]", "is emulator");

        instance = this;
        // The anonymous subclass lets TypeToken resolve C against the runtime subclass, so a
        // subclass must bind C to a concrete type with a public constructor taking a Context.
        TypeToken<C> typeToken = new TypeToken<C>(getClass()) {};
        Logger.logDebug("[APP]", "registering core component: " + typeToken.getRawType().getSimpleName());

        try {
            core = (C) typeToken.constructor(typeToken.getRawType().getConstructor(Context.class)).invoke(null, this);
            Logger.logDebug("[APP]", "created core class: " + core.getClass());
        } catch (Exception e) {
            Logger.logException("[APP]", "cannot invoke constructor", e);
        }
    }

    public static BaseApplication getInstance(){ return instance; }

    public C getCore(){ return core; }

    @Override
    public void onCreate() {
        super.onCreate();
        initialize(0, false);
    }

    protected void setAnalyticsEnabled(boolean enabled){
        Logger.logWarning("[APP]", "setAnalyticsEnabled: " + enabled);
        AnalyticsHelper.setEnabled(this, enabled);
    }

    protected void setCrashlyticsEnabled(boolean enabled){
        Logger.logWarning("[APP]", "setCrashlyticsEnabled: " + enabled);

        // Passing false only logs and leaves Fabric and the logger unchanged.
        if(enabled){
            Fabric.with(this, new Crashlytics());
            Logger.setCrashlyticsEnabled(enabled);
        }
    }

    public static boolean isEmulator(){
        return DeviceUtils.isEmulator();
    }
}
