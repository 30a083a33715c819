/*
 * Process-wide singleton that keeps the first application Context it receives and a
 * LanguageManager holding the chosen Locale, and applies that locale to resources. init must run
 * before getCurrentLocale, setLocale or applyLocale, since localeStore stays null until then;
 * wrapContext calls init itself when needed. applyLocale changes the shared application Resources
 * in place, while wrapContext returns a separate Context with the locale applied.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleManager {

    @SuppressLint("StaticFieldLeak")
    public static LocaleManager instance;
    public LanguageManager localeStore;
    public Context appContext;

    /**
     * Lazily creates the single instance, checking again under the class lock so two threads that
     * both see null create only one.
     */
    public static LocaleManager getInstance() {
        if (instance == null) {
            synchronized (LocaleManager.class) {
                if (instance == null) {
                    instance = new LocaleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前地区
     */
    public Locale getCurrentLocale() {
        return localeStore.getLocale();
    }

    public void applyLocale() {
        Resources resources = appContext.getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        Locale locale = getCurrentLocale();
        // Below API 24 only this legacy field carries the locale; from API 24 the default
        // LocaleList and the JVM default Locale are also set.
        conf.locale = locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            conf.setLocales(localeList);
            appContext.getApplicationContext().createConfigurationContext(conf);
            Locale.setDefault(locale);
        }

        // Pushes the edited configuration into the application's Resources so later lookups use
        // the new locale.
        resources.updateConfiguration(conf, dm);
    }

    public void init(Context appContext) {
        // Only the first call takes effect; later contexts are ignored.
        if (this.appContext != null) {
            return;
        }
        this.appContext = appContext;
        localeStore = new LanguageManager(appContext);
    }

    public Context wrapContext(Context context) {

        if (appContext == null) {
            init(context);
        }

        // Only on API 26 and above is a new locale-bearing Context returned; on older versions the
        // given context comes back unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return createLocaleContext(context);
        } else {
            return context;
        }
    }

    public void setLocale(Locale locale) {
        localeStore.setLocale(locale);
    }

    public final Context createLocaleContext(Context context) {
        Resources resources = context.getResources();
        Locale locale = getCurrentLocale();
        // Returns the input context as is when no locale has been chosen.
        if (locale == null) {
            return context;
        }

        // A copy of the Configuration of context's resources is edited, so those resources keep
        // their own, and a copy context is built from it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }
}
