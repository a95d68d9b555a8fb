package com.quataro.tkozove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quataro.tkozove.listener.CallPhoneStateListener;

public class PhoneStateReceiver extends BroadcastReceiver {

    TelephonyManager telephony;
    /**
     * One listener for the process: each broadcast comes to a new receiver, and the listener
     * registered by the first one keeps hearing the call state.
     */
    static CallPhoneStateListener customPhoneListener;

    public PhoneStateReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if(customPhoneListener == null) {
            customPhoneListener =
                    new CallPhoneStateListener(context);
            telephony.listen(customPhoneListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Needs onReceive to have run first; telephony is null until then.
     */
    public void onDestroy() {
        telephony.listen(customPhoneListener,PhoneStateListener.LISTEN_NONE);
        customPhoneListener = null;
    }
}
