/*
 * Switches the stored language to French and then back to English. After each switch it checks the
 * application's own configuration, the stored value, and the contexts returned by
 * applyDefaultLocale and applyLocale. A context's language is taken from the first locale in its
 * configuration.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The language switch: the application stores a language, and each context attached afterwards
 * (as CloveBaseActivity and the Application attach theirs) comes up in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleHelperTest {

    @Test
    public void storedLanguageSwitchesTheAppAndEveryContextAttachedAfterwards() {
        Context app = RuntimeEnvironment.getApplication();

        LocaleHelper.updateLocale(app, "fr");
        assertEquals("fr", language(app));
        assertEquals("fr", LocaleHelper.getCurrentLanguage(app));
        assertEquals("fr", language(LocaleHelper.applyDefaultLocale(app)));

        // Locale.ENGLISH.getLanguage() is "en", so switching back also shows that updateLocale
        // changes the application context itself, not only the contexts it returns.
        LocaleHelper.updateLocale(app, Locale.ENGLISH.getLanguage());
        assertEquals("en", language(LocaleHelper.applyLocale(app, LocaleHelper.getCurrentLanguage(app))));
        assertEquals("en", language(app));
    }

    /**
     * Reads the first entry of the configuration's locale list, the one resources are resolved
     * with.
     */
    private static String language(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
