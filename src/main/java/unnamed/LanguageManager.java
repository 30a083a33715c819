/*
 * Saves a chosen locale in the private "language" SharedPreferences as "language:country" and
 * rebuilds a Locale from that string. When nothing has been stored, it falls back to the system
 * default locale. setLocale writes the value, getLocale reads it back, and both go through the
 * preferences opened once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LanguageManager {
    public Context context;
    public SharedPreferences preferences;
    public String languageKey = "local";

    public LanguageManager(Context context) {
        this.context = context;
        preferences = loadPreferences();
    }

    /**
     * "en:US" splits into a language and a country and gives Locale("en","US"). "en:" comes back
     * as one element, because split drops trailing empty strings, and gives Locale("en","").
     */
    public Locale getLocale() {
        if (!getStringValue(languageKey).isEmpty()) {
            String localeData = getStringValue(languageKey);

            String[] words = localeData.split(":");

           if(words.length == 1)
           return  new Locale(words[0],"");
           else return new Locale(words[0],words[1]);
        } else {
            return Locale.getDefault();
        }
    }


    public final SharedPreferences loadPreferences() {
        return context.getSharedPreferences("language", Context.MODE_PRIVATE);
    }

    public final String getStringValue(String key) {

        // A missing key yields an empty string, which getLocale treats as no saved choice.
        return preferences.getString(key, "");

    }

    public void setLocale(Locale locale) {

        String localeDataLanguage = locale.getLanguage();
        String localeDataCountry = locale.getCountry();
        // An empty country still gets the colon, so an English locale without a region is stored
        // as "en:".
        String localeDataAggregation = localeDataLanguage + ":" + (localeDataCountry);

        putString(languageKey, localeDataAggregation);
    }

    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply() commits the edit to memory at once and writes it to disk in the background, so
        // the value is readable right after this call.
        editor.apply();
    }
}
