/*
 * Drives the launch of MainActivity under Robolectric and checks the order of the SDK's start-up
 * gates: an optional consent dialog, a permission description, the runtime permission request,
 * then SDK init and the login dialog. Each test launches through the shared harness. It then
 * inspects dialog fragments by tag, stored preferences such as GUIDELINE, and the static
 * ConnectSDK.isInit flag. The last two tests call ProtocolGuideline.show and
 * Permissions.ensureEach directly and record callbacks as strings in a list, so the order of
 * events can be compared exactly.
 */
package com.talsaro.gscsaz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.connect.ConnectSDK;
import com.obmenia.sdk.BeApi;
import com.obmenia.sdk.permission.ProtocolGuideline;
import com.obmenia.sdk.utils.SPUtils;
import com.u2020.sdk.permissions.Permission;
import com.u2020.sdk.permissions.Permissions;
import com.u2020.sdk.permissions.PermissionsObserver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.login.dialog.PrefsHelper;

/** Start screen, consent, permissions, init result, login opens. */
public class LaunchTest extends GameHarness {

    @Test
    public void consentThenPermissionsThenInitOpensLogin() {
        // Right after launch only the start screen exists, and the login dialog created by init
        // must stay absent until consent and permissions are both settled.
        MainActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.login_button));
        assertNull("no init before consent", fragment(activity, "logindialog"));
        // Agreeing with the right-hand button persists GUIDELINE as true, which the next launch
        // reads to skip the dialog.
        click(fragment(activity, "ProtocolGuideline"), "buer_tv_dialog_right");
        assertTrue((Boolean) SPUtils.get(activity, "GUIDELINE", false));
        // The phone-state permission is requested only after the description is confirmed, and the
        // assertion reads the first name of the last requested set.
        click(fragment(activity, "permissionDesc"), "nbx_btn_permission_ok");
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(fragment(activity, "logindialog"));
        // The granted answer is the step that triggers init, and the login dialog appears only
        // after it.
        answerPermissions(activity, true);
        assertTrue(ConnectSDK.isInit);
        assertNotNull(fragment(activity, "logindialog"));
    }

    @Test
    public void withoutConsentConfiguredRefusedPermissionsStillInit() throws Exception {
        // Replacing developInfo with params built from an empty map removes the consent
        // configuration, so this launch shows neither the consent dialog nor the description.
        setField(BeSdk.getInstance(), "developInfo", new SDKParams(new HashMap<String, String>()));
        MainActivity activity = launch();
        assertNull(fragment(activity, "ProtocolGuideline"));
        assertNull("no description without consent", fragment(activity, "permissionDesc"));
        // Even a refusal finishes the permission step, and init still reaches the login dialog.
        answerPermissions(activity, false);
        assertNotNull(fragment(activity, "logindialog"));
    }

    @Test
    public void rejectingConsentQuits() {
        final MainActivity activity = launch();
        // The click on the left-hand button goes through exits, which must report true, and the
        // activity must then be finishing.
        assertTrue(exits(new Runnable() {
            public void run() {
                click(fragment(activity, "ProtocolGuideline"), "buer_tv_dialog_left");
            }
        }));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreedConsentAndAskedPermissionsAreNotAskedAgain() {
        // The first launch ends at the login dialog. Resetting ConnectSDK.isInit makes the second
        // launch init afresh while the stored consent and permission flags remain, so neither
        // dialog is shown again.
        MainActivity first = launchToLogin(true);
        first.finish();
        ConnectSDK.isInit = false;
        MainActivity again = launch();
        assertNull(fragment(again, "ProtocolGuideline"));
        assertNull(fragment(again, "permissionDesc"));
        assertNotNull(fragment(again, "logindialog"));
    }

    @Test
    public void xiaomiOnAndroid12ShowsMiuiGuideFirst() {
        // With this manufacturer set, a separate guideline dialog comes before the consent one.
        // Confirming it stores MIUI_GUIDELINE, and only then does ProtocolGuideline appear.
        ShadowBuild.setManufacturer("Xiaomi");
        MainActivity activity = launch();
        assertNull(fragment(activity, "ProtocolGuideline"));
        click(fragment(activity, "MiuiGuideline"), "buer_tv_dialog_left");
        assertTrue((Boolean) SPUtils.get(activity, "MIUI_GUIDELINE", false));
        assertNotNull(fragment(activity, "ProtocolGuideline"));
    }

    @Test
    public void sdkCallsBeforeInitAskToWait() {
        MainActivity activity = launch();
        // Calling login before init opens no dialog and shows the wait-for-init toast instead.
        BeApi.getInstance().login(activity);
        assertEquals("请等待初始化完成稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(fragment(activity, "logindialog"));
    }

    /** ProtocolGuideline.show: the runnable waits for the agreement; without a guideline it runs at once. */
    @Test
    public void protocolGuidelineShowRunsAfterAgreeing() throws Exception {
        MainActivity activity = launchToLogin(true);
        final List<String> ran = new ArrayList<>();
        // Even after the launch has passed its gates, show puts the consent dialog up again and
        // holds the runnable until the right button is pressed.
        ProtocolGuideline.show(activity, () -> ran.add("agreed"));
        assertTrue(ran.isEmpty());
        click(fragment(activity, "ProtocolGuideline"), "buer_tv_dialog_right");
        assertEquals(Collections.singletonList("agreed"), ran);
        // With the consent configuration removed, the second runnable runs inside the show call
        // itself, so the list reaches two entries without any click.
        setField(BeSdk.getInstance(), "developInfo", new SDKParams(new HashMap<String, String>()));
        ProtocolGuideline.show(activity, () -> ran.add("no guideline"));
        assertEquals(2, ran.size());
    }

    /** Permissions.ensureEach asks through the SDK's description and request, then for the given permissions, and completes on the answers. */
    @Test
    public void permissionsEnsureEachCompletesOnTheAnswer() {
        MainActivity activity = launchToLogin(false);
        // Setting the stored requested flag back to false makes ensureEach go through the
        // permission description again, as on a first launch.
        PrefsHelper.putValue(activity, "nbx_permission", "requested", false);
        final List<String> told = new ArrayList<>();
        new Permissions(activity).ensureEach(observer(told), Manifest.permission.READ_PHONE_STATE);
        click(fragment(activity, "permissionDesc"), "nbx_btn_permission_ok");
        // Confirming the description only starts the request, and completion waits for the answer.
        assertFalse(told.contains("complete"));
        answerPermissions(activity, true);
        // The expected order is one onNext per permission with its granted state, then onComplete,
        // then onGranted because every permission was granted.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE + " true", "complete", "granted"), told);
    }

    /** From a game's fragment, a permission beyond the SDK's own is asked for, and its answer completes. */
    @Test
    public void permissionsEnsureEachFromAFragmentAsksForTheGivenPermission() {
        MainActivity activity = launchToLogin(true);
        Fragment game = new Fragment();
        // A plain Fragment added with commitNow lets Permissions ask on that fragment's behalf.
        activity.getFragmentManager().beginTransaction().add(game, "game").commitNow();
        final List<String> told = new ArrayList<>();
        new Permissions(game).ensureEach(observer(told), Manifest.permission.READ_EXTERNAL_STORAGE);
        // idle lets the request reach the activity as an intent started for a result.
        idle();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request intent carries the permission names under the platform's request-permissions
        // extra, and only the storage permission passed to ensureEach is in it.
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, names);
        assertTrue(told.isEmpty());
        // A denied result fed back through receiveResult yields one onNext with false and then
        // onComplete. onGranted is not expected because the permission was refused.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE + " false", "complete"), told);
    }

    /**
     * Builds an observer that writes each callback into told as a short string. onNext adds the
     * name and granted flag, onComplete adds "complete" and onGranted adds "granted", so tests can
     * compare the whole sequence at once.
     */
    private static PermissionsObserver observer(final List<String> told) {
        return new PermissionsObserver() {
            public void onNext(Permission permission) {
                told.add(permission.name + " " + permission.granted);
            }

            public void onComplete(String message) {
                told.add("complete");
            }

            public void onGranted() {
                told.add("granted");
            }
        };
    }
}
