/*
 * Application built on BaseApplication with Core as its core. On creation it turns off crash
 * reporting and analytics and initialises SoLoader. It also wipes the log file on every launch
 * until Core clears the first-start flag in onPermissionsGranted.
 */
package com.fenberia.callforwarder;

import com.facebook.soloader.SoLoader;
import com.fenberia.baseapplib.BaseApplication;
import com.fenberia.baseapplib.util.Logger;
import com.fenberia.callforwarder.core.Core;

public class Application extends BaseApplication<Core> {

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.logWarning("[APP]", "ENABLE_LOGGER: false");
        Logger.logWarning("[APP]", "ENABLE_CRASHLYTICS: false");
        setCrashlyticsEnabled(false);

        Logger.logWarning("[APP]", "ENABLE_ANALYTICS: false");
        setAnalyticsEnabled(false);

        SoLoader.init(this, false);

        // reset log file
        if (getCore().getIsFirstStartApp()) {
            Logger.resetLogFile();
        }
    }

}
