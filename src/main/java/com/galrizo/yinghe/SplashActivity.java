/*
 * Shows the base splash screen, then opens MainActivity and finishes, so Back won't return here.
 */
package com.galrizo.yinghe;

import android.content.Intent;

import com.privevia.JHSplashActivity;

public class SplashActivity extends JHSplashActivity {

    @Override
    public void onJHSplashFinish() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
