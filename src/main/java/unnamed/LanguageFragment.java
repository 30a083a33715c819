/*
 * The three arrays are parallel: index i pairs a row, its check mark and a locale, so they must
 * keep the same length and order. onCreateView wires every row to onClick and shows the mark of
 * each locale that matches LocaleManager's current one. onClick finds the tapped row's index,
 * stores and applies that locale, then recreates every activity registered in AppState.activities.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Language page: the row chosen is stored through LocaleManager, and the open screens are made
 * again so that MLanguageBaseActivity shows them in it.
 */
public class LanguageFragment extends BaseFragment implements View.OnClickListener {

    public static final int[] rowIds = {R.id.chose_english, R.id.chose_chinese, R.id.chose_hk, R.id.chose_french,
            R.id.chose_german, R.id.chose_japanese, R.id.chose_ko, R.id.chose_nl, R.id.chose_Spanish,
            R.id.chose_Italian, R.id.chose_Bulgarian};
    public static final int[] markIds = {R.id.english_img, R.id.chinese_img, R.id.hk_img, R.id.french_img,
            R.id.german_img, R.id.japanese_img, R.id.ko_img, R.id.nl_img, R.id.Spanish_img,
            R.id.Italiano_img, R.id.Bulgarian_img};
    public static final Locale[] locales = {Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, new Locale("zh", "HK"),
            Locale.FRENCH, Locale.GERMAN, Locale.JAPANESE, Locale.KOREAN, new Locale("nl"), new Locale("es"),
            Locale.ITALIAN, new Locale("bg")};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language, container, false);
        view.findViewById(R.id.ll_back_view).setOnClickListener(v -> getActivity().finish());
        Locale current = LocaleManager.getInstance().getCurrentLocale();
        for (int i = 0; i < rowIds.length; i++) {
            view.findViewById(rowIds[i]).setOnClickListener(this);
            // Chinese is told apart by country (mainland or Hong Kong), the others by language.
            boolean chosen = current.getLanguage().equals(locales[i].getLanguage())
                    && (!"zh".equals(current.getLanguage()) || current.getCountry().equals(locales[i].getCountry()));
            // INVISIBLE keeps the mark's space. Example: current zh_HK matches only the hk row,
            // not SIMPLIFIED_CHINESE (zh_CN); current en_US matches ENGLISH because only the
            // language is compared.
            view.findViewById(markIds[i]).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < rowIds.length; i++) {
            if (v.getId() == rowIds[i]) {
                LocaleManager.getInstance().setLocale(locales[i]);
                LocaleManager.getInstance().applyLocale();
                // Loops over a snapshot of the registered activities, so changes to
                // AppState.activities during recreation do not affect the loop.
                for (BaseActivity activity : new ArrayList<>(AppState.activities.values())) {
                    activity.recreate();
                }
                // Stops at the first matching row; clicks on any other view do nothing.
                return;
            }
        }
    }
}
