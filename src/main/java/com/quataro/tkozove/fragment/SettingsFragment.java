/*
 * Shows the preference screen from the preferences XML resource; PreferenceFragment saves each
 * change to the default shared preferences, where the settings are stored.
 */
package com.quataro.tkozove.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.quataro.tkozove.R;

/**
 * The settings that WhoCallsTask reads: ShowNotification, ToastDuration and ToastGravity.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
