/*
 * Preference screen built from R.xml.settings_t that shows only the text size choice, keeping its
 * summary in step with the stored value through a listener registered in onCreate and removed in
 * onDestroy. The stored value is a string index into R.array.StrSize, with -1 meaning unset.
 */
package an.osintsev.germany;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class SettingTableActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ListPreference TSize;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_t);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        TSize = (ListPreference) findPreference(getResources().getString(R.string.APP_PREFERENCES_SIZE_TEXT));
        int flsize = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
        // An unset size falls back to the number in R.string.size_text, as in SettingActivity.
        if (flsize == -1) flsize = Integer.parseInt(getResources().getString(R.string.size_text));
        TSize.setSummary(getResources().getStringArray(R.array.StrSize)[flsize]);

        sp.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Copies this window's background onto the dialog of a nested preference screen and returns
     * false, as SettingActivity does.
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
     * Runs for any changed key and simply recomputes the size summary.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        int flsize = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
        if (flsize == -1) flsize = Integer.parseInt(getResources().getString(R.string.size_text));
        TSize.setSummary(getResources().getStringArray(R.array.StrSize)[flsize]);
    }

    @Override
    protected void onDestroy() {
        sp.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
