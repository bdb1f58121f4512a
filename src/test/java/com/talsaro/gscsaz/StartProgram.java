/*
 * Plays the player's first steps as a single test and prints what each step leaves on screen:
 * after launch, after agreeing to the protocol, after init, and after login. It then prints the
 * message the native side sends once the game reports loading_completed. screen walks the
 * activity's view tree plus any shown dialog among a fixed set of tags. describe prints visible
 * text views and leaf views and recurses through groups.
 */
package com.talsaro.gscsaz;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start (README): the stand-in platform server on loopback and MainActivity
 * launched through create, start and resume, with the screen and the log printed at each step.
 * Run with -Dtest=StartProgram; it plays the player's first steps and ends by itself.
 */
public class StartProgram extends GameHarness {

    @Test
    public void run() {
        // Sending Robolectric's log to standard output puts the SDK's log lines between the
        // printed screens.
        ShadowLog.stream = System.out;
        MainActivity activity = launch();
        screen(activity, "start screen");
        click(fragment(activity, "ProtocolGuideline"), "buer_tv_dialog_right");
        screen(activity, "after agreeing to the protocol");
        click(fragment(activity, "permissionDesc"), "nbx_btn_permission_ok");
        answerPermissions(activity, true);
        screen(activity, "after the SDK's init");
        typeLogin(activity, ACCOUNT, PASSWORD);
        // Waits for one recorded gameurl request before waiting for the engine itself.
        waitForAction("gameurl", 1);
        waitFor("the game engine", () -> activity.nativeAndroid != null);
        screen(activity, "after login");
        // gameSends passes the JSON in as if it came from the game, and the reply the native side
        // then sent is printed.
        gameSends(activity, "{\"cmd\":\"loading_completed\"}");
        System.out.println("== native sent to the game: " + lastToGame(activity));
    }

    private static void screen(Activity activity, String step) {
        StringBuilder out = new StringBuilder("== screen, " + step + ":\n");
        describe(activity.getWindow().getDecorView(), "  ", out);
        for (String tag : new String[]{"ProtocolGuideline", "permissionDesc", "logindialog", "registerQuickDialog"}) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            // Only added dialog fragments with a live dialog are printed. A tag that is not
            // present gives null, which fails the instanceof check.
            if (fragment instanceof DialogFragment && fragment.isAdded() && ((DialogFragment) fragment).getDialog() != null) {
                out.append("  dialog ").append(tag).append(":\n");
                describe(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), "    ", out);
            }
        }
        System.out.println(out);
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // Invisible and gone views are skipped together with everything beneath them.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(indent).append(view.getClass().getSimpleName()).append(" \"")
                    .append(text.getText().length() > 0 ? text.getText() : text.getHint()).append("\"\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent, out);
            }
        } else {
            out.append(indent).append(view.getClass().getSimpleName()).append("\n");
        }
    }
}
