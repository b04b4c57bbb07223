/*
 * Settings screen hosting a framework PreferenceFragment. It fills the category-lock multi-select
 * and the first-tab list from the global category list. Changing the locked categories sets the
 * static isModified flag. While that flag is set, both the Up button and Back bring MainActivity
 * to the top with NEW_TASK and CLEAR_TOP instead of only finishing. The first-tab and
 * default-player preferences show their chosen entry as their summary.
 */
package com.melnolio.geostreamz;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceFragment is a framework fragment, so it goes through getFragmentManager, not
        // the support manager. It fills the whole content area.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Up follows the same rule as onBackPressed.
        if (id == android.R.id.home) {
            if (isModified) {
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                finish();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (isModified) {
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            finish();
        }
    }

    /**
     * Static, so the flag survives this activity being recreated within the same process.
     */
    protected static boolean isModified = false;

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) findPreference(getString(R.string.key_category_lock));

            // The lists are null when this screen is recreated in a new process before MainActivity
            // has run.
            if (SolidIPTV.globalChannelList == null || SolidIPTV.globalChannelList.size() == 0) {
                Toast.makeText(getActivity(), "no data available", Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }

            // Parallel arrays: entries hold the names shown to the user and values hold ids as
            // strings, paired by index. Those strings are what the locked-category set stores.
            String[] categoryNames = new String[SolidIPTV.globalCategoryList.size()];
            String[] categoryIds = new String[SolidIPTV.globalCategoryList.size()];

            try {
                for (int i = 0; i < SolidIPTV.globalCategoryList.size(); i++) {
                    Category category = SolidIPTV.globalCategoryList.get(i);
                    String catId = String.valueOf(category.getCategoryId());
                    String catName = category.getCategoryName();
                    categoryIds[i] = catId;
                    categoryNames[i] = catName;
                }
                multiSelectListPreference.setEntries(categoryNames);
                multiSelectListPreference.setEntryValues(categoryIds);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any change to the locked set marks the settings as modified. Returning true lets the
            // new value be saved.
            multiSelectListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    isModified = true;
                    return true;
                }
            });

            ListPreference favTabPref = (ListPreference) findPreference(getString(R.string.key_first_tab));
            // One extra slot for "None" with value "-1" at index 0, so each category shifts up by
            // one. With 3 categories the arrays have length 4, and category 0 lands in slot 1.
            categoryNames = new String[SolidIPTV.globalCategoryList.size() + 1];
            categoryIds = new String[SolidIPTV.globalCategoryList.size() + 1];
            categoryNames[0] = "None";
            categoryIds[0] = "-1";
            try {
                for (int i = 1; i < SolidIPTV.globalCategoryList.size() + 1; i++) {
                    Category category = SolidIPTV.globalCategoryList.get(i - 1);
                    String catId = String.valueOf(category.getCategoryId());
                    String catName = category.getCategoryName();
                    categoryIds[i] = catId;
                    categoryNames[i] = catName;
                }
                favTabPref.setEntries(categoryNames);
                favTabPref.setEntryValues(categoryIds);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only these two preferences get live summaries. The lock preference keeps the change
            // listener set above.
            bindPreferenceSummaryToValue(favTabPref);
            bindPreferenceSummaryToValue(findPreference(getString(R.string.key_default_player)));
        }

        /**
         * For a list preference, the summary becomes the label of the entry whose value matches. A
         * value not among the entries, such as the empty default, clears the summary. Other
         * preferences show the raw value. It always returns true, so the change is stored.
         */
        Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    int index = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                } else {
                    preference.setSummary(stringValue);
                }
                return true;
            }
        };

        /**
         * Installs the summary listener, replacing any earlier change listener on the preference.
         * It then calls the listener once with the stored value, so the summary is correct before
         * the user changes anything. Checkbox preferences are read as a boolean with default
         * false, all others as a string with default "".
         */
        private void bindPreferenceSummaryToValue(Preference preference) {
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            if (preference instanceof CheckBoxPreference) {
                sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                                .getBoolean(preference.getKey(), false));
            } else {
                sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                        PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                                .getString(preference.getKey(), ""));
            }
        }
    }
}
