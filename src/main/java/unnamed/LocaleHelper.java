package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Switches the app's language. The chosen language is stored, and every context the app attaches
 * (application, activities) is given a configuration in that language.
 */
public final class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "locale_helper_selected_language";

    private LocaleHelper() {
    }

    /** Stores the language and switches the given context's resources to it. */
    public static void updateLocale(Context context, String language) {
        preferences(context).edit().putString(SELECTED_LANGUAGE, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The stored language, or the device's when none is stored. */
    public static String getCurrentLanguage(Context context) {
        return preferences(context).getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /** A context whose resources are in the language. */
    public static Context applyLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** A context whose resources are in the stored language. */
    public static Context applyDefaultLocale(Context context) {
        return applyLocale(context, getCurrentLanguage(context));
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
