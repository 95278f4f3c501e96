/*
 * When the base agreement screen calls jumpMain, opens SplashActivity and finishes, removing this
 * screen from the back stack.
 */
package com.galrizo.yinghe;

import android.content.Intent;

import com.shjuhe.xieyi.FirstActivityBase;

public class XieYiActivity extends FirstActivityBase {


    @Override
    public void jumpMain() {
        Intent intent = new Intent(XieYiActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }
}
