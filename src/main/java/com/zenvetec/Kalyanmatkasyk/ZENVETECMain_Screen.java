/*
 * Launcher activity whose two buttons start the deposit screen and the support chat without
 * finishing this one, so going back returns here.
 */
package com.zenvetec.Kalyanmatkasyk;

import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher screen: leads to the deposit screen and the support chat.
 */
public class ZENVETECMain_Screen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which would otherwise find no views.
        setContentView(R.layout.activity_main_screen);

        findViewById(R.id.btnAddPoint).setOnClickListener(
                v -> startActivity(new Intent(ZENVETECMain_Screen.this, ZENVETECAddPoint.class)));
        findViewById(R.id.btnSupport).setOnClickListener(
                v -> startActivity(new Intent(ZENVETECMain_Screen.this, AISupportActivity.class)));
    }
}
