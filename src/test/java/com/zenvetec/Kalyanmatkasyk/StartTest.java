/*
 * Robolectric tests of app start. The launch intent must name ZENVETECMain_Screen, and its two
 * buttons must start the deposit screen and the support chat. A language code stored under
 * "language" must change the locale that a newly created activity's resources report, as
 * LocaleHelper.onAttach does by reading that key into a configuration context.
 */
package com.zenvetec.Kalyanmatkasyk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensDepositAndSupport() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zenvetec.Kalyanmatkasyk");
        assertEquals(ZENVETECMain_Screen.class.getName(), launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(ZENVETECMain_Screen.class, launch).setup().get();

        main.findViewById(R.id.btnAddPoint).performClick();
        assertEquals(ZENVETECAddPoint.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnSupport).performClick();
        assertEquals(AISupportActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedLanguageReachesResources() {
        // Read before anything is stored, so "en" is the default here. The activity created after
        // the commit must report "hi", so a stored value takes effect for activities created
        // later.
        String before = language(Robolectric.buildActivity(PointView.class).setup().get());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("language", "hi").commit();

        assertEquals("en", before);
        assertEquals("hi", language(Robolectric.buildActivity(PointView.class).setup().get()));
    }

    private static String language(Activity activity) {
        // Only the first locale in the configuration's list is compared.
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
