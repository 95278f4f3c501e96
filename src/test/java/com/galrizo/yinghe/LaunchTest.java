/*
 * Robolectric tests of the launch path: the agreement dialog in XieYiActivity, then
 * SplashActivity, then MainActivity's login screen. Each step's started Intent is passed to the
 * next buildActivity, as the system would deliver it. Refusing the agreement must finish
 * XieYiActivity and start nothing.
 */
package com.galrizo.yinghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.xycqt.mobile.csmb.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void agreementLeadsThroughSplashToLoginScreen() {
        XieYiActivity xieYi = Robolectric.buildActivity(XieYiActivity.class).setup().get();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the next activity is started and finish is called
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(xieYi).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(xieYi.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        // Two fake seconds must be enough for the splash to start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The login button must be waitLayout's first child, showing the login string. It is the
        // same child GameTest taps.
        Button login = (Button) main.waitLayout.getChildAt(0);
        assertEquals(main.getString(R.string.login), login.getText().toString());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        XieYiActivity xieYi = Robolectric.buildActivity(XieYiActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(xieYi.isFinishing());
        assertEquals(null, shadowOf(xieYi).getNextStartedActivity());
    }
}
