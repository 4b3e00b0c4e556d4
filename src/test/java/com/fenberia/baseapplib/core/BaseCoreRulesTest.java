/*
 * Tests three things: BaseCore's app-version hook, Core's persisted first-start flags, and
 * PermissionList's queries. The version test changes the version name and code through
 * Robolectric's package info between constructions, and records each hook call.
 */
package com.fenberia.baseapplib.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.fenberia.callforwarder.core.Core;
import com.fenberia.callforwarder.model.Repository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseCoreRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records each onAppVerUpdate call (static: the hook runs inside the super constructor). */
    static class VersionCore extends BaseCore<Repository> {
        static boolean answer;
        static final List<String> calls = new ArrayList<>();
        VersionCore(Context context) { super(context); }
        @Override protected boolean onAppVerUpdate(int from, int to) {
            calls.add(from + "->" + to);
            return answer;
        }
    }

    @Test
    public void appVersionHookRunsOnFirstStartAndChangedVersionUntilItReturnsTrue() {
        // The app's own Core has already stored this version: start as a first install.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        VersionCore.calls.clear();
        VersionCore.answer = false;
        // The hook returns false and no version is stored yet, so every construction so far
        // reports -1->1.
        new VersionCore(context);
        new VersionCore(context);
        VersionCore.answer = true;
        new VersionCore(context);
        // The hook returned true on the previous construction and the version is unchanged, so no
        // call is made.
        new VersionCore(context);
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.versionName = "1.0.1";
        // Changing only the name triggers the hook, which passes the codes, giving 1->1.
        new VersionCore(context);
        info.versionCode = 2;
        new VersionCore(context);
        // The hook stored code 2 when it returned true, so this seventh construction makes no
        // call: seven constructions give five calls.
        new VersionCore(context);
        assertEquals(Arrays.asList("-1->1", "-1->1", "-1->1", "1->1", "1->2"), VersionCore.calls);
    }

    @Test
    public void firstStartFlagsSurviveRestart() {
        Core core = new Core(context);
        // The app flag persists through a new Core, while the UI flag stays true on its own until
        // it is set.
        core.setIsFirstStartApp(false);
        core = new Core(context);
        assertFalse(core.getIsFirstStartApp());
        assertTrue(core.getIsFirstStartUi());
        core.setIsFirstStartUi(false);
        assertFalse(new Core(context).getIsFirstStartUi());
    }

    /**
     * A and C start ungranted and B granted.
     */
    private static PermissionList permissions() {
        PermissionList list = new PermissionList();
        list.addEntry("A", "a", false);
        list.addEntry("B", "b", true);
        list.addEntry("C", "c", false);
        return list;
    }

    @Test
    public void nextPendingIsFirstUngrantedUnanswered() {
        PermissionList list = permissions();
        assertEquals("A", list.getNextPending().name);
        // A is answered but denied, so getNextPending skips it; the unknown name X changes nothing
        // and throws nothing, leaving C next.
        list.updatePermission("A", false);
        list.updatePermission("X", true);
        assertEquals("C", list.getNextPending().name);
        list.updatePermission("C", true);
        // Null once every entry is granted or answered.
        assertNull(list.getNextPending());
    }

    @Test
    public void allGrantedNeedsEveryItemGranted() {
        // An empty list counts as all granted.
        assertTrue(new PermissionList().allGranted());
        PermissionList list = permissions();
        list.updatePermission("A", true);
        // Granting A is not enough while C is still ungranted.
        assertFalse(list.allGranted());
        list.updatePermission("C", true);
        assertTrue(list.allGranted());
    }

    @Test
    public void joinNamesListsUngrantedOrAll() {
        // false lists only ungranted names, true lists all, joined by ", "; an empty list gives
        // "".
        assertEquals("A, C", permissions().joinNames(false));
        assertEquals("A, B, C", permissions().joinNames(true));
        assertEquals("", new PermissionList().joinNames(true));
    }
}
