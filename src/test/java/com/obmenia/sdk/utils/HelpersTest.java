/*
 * Checks the SDK's small helpers one by one under the Robolectric runner that GameHarness sets up:
 * file read/write/delete, the static fast-click counter, the missing-permission message, typed
 * SharedPreferences storage, JSON conversion, and the URL-to-directory and clipboard utilities.
 * Each test calls the helpers directly with the application context in `app`, without launching
 * the game. Because the base class resets the SDK statics after each test, and the click counter
 * is reset at the start of its own test, the tests do not depend on their order.
 */
package com.obmenia.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.obmenia.sdk.model.BaseData;
import com.talsaro.gscsaz.GameHarness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.login.dialog.PrefsHelper;
import cn.sh.Utils;

/** The helpers the SDK rests on (LoginInfoUtils is covered elsewhere). */
public class HelpersTest extends GameHarness {
    /**
     * Robolectric's application, used as the Context for the file, preference and clipboard calls;
     * JUnit builds a new test instance, and so reads this again, for every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** FileIOUtils: text and object round trips, delete, then the missing file reads null. */
    @Test
    public void fileIoWritesReadsAndDeletes() {
        FileIOUtils io = FileIOUtils.getInstance();
        // Non-ASCII text plus digits, so the read must give back exactly the same string that was
        // written.
        FileIODriver text = new FileIODriver.Builder().setFileName("note.txt").setFileContent("玩家01").build();
        assertTrue(io.write(app, text));
        assertEquals("玩家01", io.read(app, text));
        // The object is compared by equals after readObject, so a new list with the same elements
        // in the same order passes.
        List<String> list = new ArrayList<>(List.of("a", "b"));
        FileIODriver object = new FileIODriver.Builder().setFileName("list.ini").setObject(list).build();
        assertTrue(io.write(app, object));
        assertEquals(list, io.readObject(app, object));
        // Only the text file is deleted; both read paths then expect null for a missing file
        // rather than an exception.
        io.delete(app, text);
        assertNull(io.read(app, text));
        assertNull(io.readObject(app, text));
    }

    /** isTenClick turns true only past ten fast clicks; a slow click starts the count again. */
    @Test
    public void tenClickNeedsMoreThanTenFastClicks() throws Exception {
        // The counter and lastClickTime are static, so they are cleared first to keep earlier
        // clicks from counting.
        IsFastClickUtils.reset();
        assertFalse(IsFastClickUtils.isTenClick());
        // Counting the call above, eleven fast calls in a row all report false.
        for (int i = 0; i < 10; i++) {
            assertFalse(IsFastClickUtils.isTenClick());
        }
        // The twelfth fast call in a row is the first one to report true.
        assertTrue(IsFastClickUtils.isTenClick());
        Field last = IsFastClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The field is static (set with a null target); moving the last click 500 ms into the past
        // makes the next call count as slow.
        last.setLong(null, System.currentTimeMillis() - 500);
        assertFalse(IsFastClickUtils.isTenClick());
        // After the slow click the count has started over, so the next fast click is still false.
        assertFalse(IsFastClickUtils.isTenClick());
    }

    /** The permission message lists exactly the permissions still missing. */
    @Test
    public void permissionMessageListsMissingOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The missing permission names go between this fixed head and tail, joined by a newline.
        String head = "当前游戏缺少以下必要权限:\n", tail = "\n请您允许所需要的权限才能正常游戏，请点击【确定】按钮进行权限授权";
        // With nothing granted, the expected message holds two names in a fixed order, the
        // phone-information one first.
        assertEquals(head + "获取手机信息权限\n写入储存卡权限" + tail, CheckNeedPermissionStateUtils.getNeedPermissionMsg(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(head + "写入储存卡权限" + tail, CheckNeedPermissionStateUtils.getNeedPermissionMsg(activity));
        // True means something is still missing; it becomes false only once write storage is also
        // granted.
        assertTrue(CheckNeedPermissionStateUtils.checkNeedPermissionState(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(CheckNeedPermissionStateUtils.checkNeedPermissionState(activity));
        // The storage-only check still reports a need, since the read-storage permission was never
        // granted.
        assertTrue("read storage still missing", CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(app));
    }

    /** PrefsHelper stores and reads by value type; other types store nothing and read null. */
    @Test
    public void prefsDispatchOnValueType() {
        PrefsHelper.putValue(app, "p", "s", "text");
        PrefsHelper.putValue(app, "p", "i", 7);
        PrefsHelper.putValue(app, "p", "b", true);
        PrefsHelper.putValue(app, "p", "f", 1.5f);
        PrefsHelper.putValue(app, "p", "l", 9L);
        // A double has no SharedPreferences type, so this call is expected to store nothing.
        PrefsHelper.putValue(app, "p", "d", 2.5);
        // Five keys and no "d": each value is stored under the type it was passed with, and Map
        // equality also checks those types.
        assertEquals(Map.of("s", "text", "i", 7, "b", true, "f", 1.5f, "l", 9L),
                app.getSharedPreferences("p", Context.MODE_PRIVATE).getAll());
        assertEquals("text", PrefsHelper.getValue(app, "p", "s", ""));
        assertEquals(7, PrefsHelper.getValue(app, "p", "i", 0));
        assertTrue(PrefsHelper.getBoolean(app, "p", "b"));
        assertEquals(1.5f, PrefsHelper.getValue(app, "p", "f", 0f));
        assertEquals(9L, PrefsHelper.getValue(app, "p", "l", 0L));
        // A key that is absent returns the default that was passed in.
        assertEquals("none", PrefsHelper.getValue(app, "p", "missing", "none"));
        // Asking with a Double default gives null, not the default, even for a key that was never
        // stored.
        assertNull(PrefsHelper.getValue(app, "p", "d", 2.5));
    }

    /** JsonUtils: null becomes "null", unreadable JSON gives null on both parse paths. */
    @Test
    public void jsonUtilsNullAndBadInput() {
        // A null object serialises to the four-letter literal, not to an empty string.
        assertEquals("null", JsonUtils.toJson(null));
        assertEquals("[\"a\"]", JsonUtils.toJson(List.of("a")));
        // The Class overload returns Object, hence the cast before reading ret.
        assertEquals(5, ((BaseData) JsonUtils.fromJson("{\"ret\":5}", BaseData.class)).getRet());
        assertNull(JsonUtils.fromJson("{\"ret\":", BaseData.class));
        // The (Type) cast chooses the Type overload, so both parse paths are exercised.
        assertEquals(List.of("a"), Arrays.asList((String[]) JsonUtils.fromJson("[\"a\"]", (Type) String[].class)));
        // Text that is not JSON gives null on this path too, with no exception.
        assertNull(JsonUtils.fromJson("not json", (Type) String[].class));
    }

    /** cn.sh.Utils: cache dir from a URL, the game dir, and copy to the clipboard with a toast. */
    @Test
    public void shUtilsPathsAndClipboard() {
        // Worked example: the scheme becomes its own segment, the colon before the port becomes
        // "#0A", and the file name is dropped while the trailing slash stays.
        assertEquals("http/game.example#0A8080/res/", Utils.getFileDirByUrl("http://game.example:8080/res/index.html"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The game directory is a fixed sub-path under the activity's files directory, ending in a
        // slash.
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/cqsj/preloadPath/version/", Utils.getAPP_gameDir(activity));
        Utils.copyStr("CODE-123", app);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // copyStr puts the text in the first item of the primary clip.
        assertEquals("CODE-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy also shows a fixed toast, which is read here from Robolectric's toast record.
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }
}
