/*
 * Shows the splash drawable stretched to fill the window, then after SPLASH_TIME (2000 ms) calls
 * the subclass's onJHSplashFinish on the UI thread.
 */
package com.privevia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.xycqt.mobile.csmb.R;

public abstract class JHSplashActivity extends Activity {
    private static final long SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView splash = new ImageView(this);
        splash.setScaleType(ImageView.ScaleType.FIT_XY);
        splash.setImageResource(R.drawable.splash);
        setContentView(splash);
        // The no-argument Handler binds to the looper of the thread running onCreate, the UI
        // thread. Nothing removes this post.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onJHSplashFinish();
            }
        }, SPLASH_TIME);
    }

    public abstract void onJHSplashFinish();
}
