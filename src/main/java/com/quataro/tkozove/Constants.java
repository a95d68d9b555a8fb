package com.quataro.tkozove;

import com.quataro.tkozove.model.CallInstanceList;

public class Constants {

    //settings keys
    public static final String SETTING_ShowNotification = "ShowNotification";
    public static final String SETTING_Duration = "ToastDuration";
    public static final String SETTING_Gravity = "ToastGravity";
    public static final String SETTING_PowerState = "PowerState";

    //application info
    public static String APPLICATION_VERSION = "0";

    //imenik.hr search page prefix; the number and ".html" follow it
    public static String IMENIK_URL = "https://imenik.hr/imenik/trazi/1/";

    /**
     * Set by HomeFragment.PopulateList after the database file is read, or by WhoCallsTask.writeCall
     * for the first call; null before that.
     */
    public static CallInstanceList CallsList;
    public static com.quataro.tkozove.adapter.CallsAdapter CallsAdapter;
}
