/*
 * Hands each new base context to LocaleHelper.onAttach and attaches the result, for activities
 * that extend this class.
 */
package com.zenvetec.Kalyanmatkasyk;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
