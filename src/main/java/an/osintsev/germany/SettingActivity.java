/*
 * Shows the main preference screen, labelling each list preference with its selected entry and
 * opening the backup, drive and value-edit screens from three nested entries. List values are
 * stored as strings holding an array index; onCreate and onSharedPreferenceChanged both parse them
 * and use the matching entry of a string array as the summary. A change of language rewrites the
 * locale of the base context's resources and closes the screen. The listener registered in
 * onCreate is removed in onDestroy.
 */
package an.osintsev.germany;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.Locale;

public class SettingActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ListPreference TShowMoney;
    private ListPreference TLang;
    private ListPreference TSortMoney;
    private ListPreference TSize;
    private PreferenceScreen TSave;
    private PreferenceScreen TDrop;
    private PreferenceScreen TValue;
    SharedPreferences sp;
    /**
     * Language index in effect when the screen opened, used to tell whether a preference change
     * switched the language.
     */
    private int old_lang = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        TShowMoney = (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPESELECTMONEY));
        int type;
        // Stored as a string such as "0"; the parsed number indexes R.array.monet_style.
        type = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
        TShowMoney.setSummary(getResources().getStringArray(R.array.monet_style)[type]);

        TLang = (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPELANG));
        int lang=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPELANG), "-1"));
        // An unset language (-1) falls back to the index in R.string.ilang when it is "0", "1" or
        // "2".
        if(lang==-1){
            if(getResources().getString(R.string.ilang).equals("0"))  lang=0;
            if(getResources().getString(R.string.ilang).equals("1"))  lang=1;
            if(getResources().getString(R.string.ilang).equals("2"))  lang=2;
        }
        old_lang=lang;
        TLang.setSummary(getResources().getStringArray(R.array.StrLang)[lang]);

        TSortMoney = (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_TYPESORTMONEY));
        int sort=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
        TSortMoney.setSummary(getResources().getStringArray(R.array.StrNameSort)[sort]);

        TSize = (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_SIZE_TEXT));
        int flsize = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
        // An unset size falls back to the number in R.string.size_text.
        if (flsize == -1) flsize = Integer.parseInt(getResources().getString(R.string.size_text));
        TSize.setSummary(getResources().getStringArray(R.array.StrSize)[flsize]);

        TSave = (PreferenceScreen) findPreference(getResources().getString(R.string.SaveLoad));
        TDrop = (PreferenceScreen) findPreference(getResources().getString(R.string.SaveDrop));
        TValue = (PreferenceScreen) findPreference(getResources().getString(R.string.APP_PREFERENCES_PRICEVALUE));
        // Registered after the preference fields are found, since the listener uses them.
        sp.registerOnSharedPreferenceChangeListener(this);

        // Returning false from each click listener leaves the click unconsumed, so default
        // handling also runs.
        TSave.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingActivity.this, SaveLoadActivity.class);
                startActivity(intent);
                return false;
            }
        });

        TDrop.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingActivity.this, SaveDrive.class);
                startActivity(intent);
                return false;
            }
        });

        TValue.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingActivity.this, ValueEdit.class);
                startActivity(intent);
                return false;
            }
        });
    }

    /**
     * Gives a nested screen's dialog a copy of this window's background so the subscreen matches
     * it; newDrawable makes a separate instance rather than sharing one drawable between two
     * windows.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        if ((preference != null) && (preference instanceof PreferenceScreen)) {
            if (((PreferenceScreen) preference).getDialog() != null) {
                ((PreferenceScreen) preference).getDialog().getWindow().getDecorView()
                        .setBackgroundDrawable(
                                getWindow().getDecorView().getBackground().getConstantState().newDrawable());
            }
        }
        return false;
    }

    /**
     * Ignores which key changed and recomputes every summary from sp.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        int type;
        type = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
        TShowMoney.setSummary(getResources().getStringArray(R.array.monet_style)[type]);
        type = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
        TSortMoney.setSummary(getResources().getStringArray(R.array.StrNameSort)[type]);
        TSize = (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_SIZE_TEXT));
        int flsize = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
        if (flsize == -1) flsize = Integer.parseInt(getResources().getString(R.string.size_text));
        TSize.setSummary(getResources().getStringArray(R.array.StrSize)[flsize]);
        int lang=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPELANG), "-1"));
        if(lang==-1){
            if(getResources().getString(R.string.ilang).equals("0"))  lang=0;
            if(getResources().getString(R.string.ilang).equals("1"))  lang=1;
            if(getResources().getString(R.string.ilang).equals("2"))  lang=2;
        }
        TLang.setSummary(getResources().getStringArray(R.array.StrLang)[lang]);
        // Only a real change of language reconfigures; old_lang is updated first so the next
        // change compares against the new value.
        if(old_lang!=lang){
            old_lang=lang;
            Configuration config=getResources().getConfiguration();
            // Index 1 maps to German, 2 to Russian, and any other value to English.
            switch (lang) {
                case 1: config.locale = Locale.GERMAN;
                    break;
                case 2: config.locale = new Locale("ru");
                    break;
                default: config.locale = Locale.ENGLISH;
                    break;
            }
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
            // Closes the settings screen once the locale has been updated.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the preferences no longer call back into a destroyed activity.
        sp.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
