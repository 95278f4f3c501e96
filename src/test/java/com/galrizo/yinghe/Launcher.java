/*
 * Runs as a plain Java program. main runs this class's single test through JUnitCore and exits
 * with 0 on success or 1 on failure. The test looks up the package's launch Intent, starts
 * whatever activity it names, and prints the latest dialog's title, message and both button
 * labels.
 */
package com.galrizo.yinghe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app under Robolectric from its launcher activity, as a launcher would, and prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest's launcher entry, not a fixed name, so renaming the
        // first activity needs no change here.
        Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(first, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The launch activity is expected to have shown an AlertDialog by now. Its shadow exposes
        // the title and message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog screen = shadowOf(dialog);
        System.out.println("[" + first.getSimpleName() + "] " + screen.getTitle());
        System.out.println(screen.getMessage());
        System.out.println("[" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]  ["
                + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
    }
}
