/*
 * Starts the app the way the launcher would, under Robolectric with native graphics on a 360x640dp
 * xhdpi screen. The launcher activity is resolved through the PackageManager, built and taken
 * through setup. Its decor view is drawn into a bitmap and saved as PNG, and the test checks that
 * a fragment fills the container.
 */
package com.fenberia.callforwarder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/**
 * The app's start under Robolectric, its host here: Robolectric creates the manifest's
 * Application; this resolves the launcher activity through the PackageManager, starts and resumes
 * it, and saves a picture of its window to target/screenshots/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // The first match is taken; an empty result makes get(0) throw.
        launcher.setClassName(context, found.get(0).activityInfo.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        // setup takes the activity through create, start and resume and makes it visible, so the
        // decor view is laid out.
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out decor; at xhdpi (2x), 360dp by 640dp gives about 720 by
        // 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/launch.png");
        // The folder path is relative to the working directory and is created if missing.
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Assumes the launcher activity is a FragmentActivity; otherwise the cast throws.
        Fragment visible = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragContainerID);
        assertNotNull(visible);
        System.out.println("started " + cls.getName() + ", screen: " + visible.getClass().getSimpleName()
                + ", picture: " + file.getAbsolutePath());
    }
}
