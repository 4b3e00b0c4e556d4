package com.fenberia.callforwarder;

import java.io.File;

/**
 * Robolectric's host hook (it runs Test&lt;Application&gt; in place of the manifest's Application):
 * a device always sets ApplicationInfo.nativeLibraryDir, which SoLoader reads; Robolectric leaves
 * it null, so the host supplies it and nothing more.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        File libs = new File(getFilesDir(), "native-libs");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        super.onCreate();
    }
}
