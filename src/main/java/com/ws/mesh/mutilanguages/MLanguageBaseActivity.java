package com.ws.mesh.mutilanguages;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.LocaleManager;

/**
 * Base of every screen: shows it in the language stored by LocaleManager.
 */
public class MLanguageBaseActivity extends AppCompatActivity {

    /**
     * Runs before onCreate, so every resource this screen loads is resolved through the context
     * LocaleManager wraps.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.getInstance().wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Below O wrapContext leaves the context as it is, so the locale is applied here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LocaleManager.getInstance().applyLocale();
        }
        // The locale is set before super.onCreate so everything created afterwards uses it.
        super.onCreate(savedInstanceState);
    }
}
