package com.fenberia.callforwarder;

import android.arch.lifecycle.ViewModelProvider;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Robolectric's host hook (it runs Test&lt;Application&gt; in place of the manifest's Application):
 * a device always sets ApplicationInfo.nativeLibraryDir, which SoLoader reads; Robolectric leaves
 * it null, so the host supplies it. Robolectric also makes a new Application for each test in one
 * process, while AndroidViewModelFactory keeps the first one in a static: the host forgets it.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        File libs = new File(getFilesDir(), "native-libs");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        super.onCreate();
    }
}
