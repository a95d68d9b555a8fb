package com.quataro.tkozove;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quataro.tkozove.listener.CallPhoneStateListener;

public class PhoneStateReceiver extends BroadcastReceiver {

    TelephonyManager telephony;

    public PhoneStateReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        CallPhoneStateListener customPhoneListener =
                new CallPhoneStateListener(context);
        // Each broadcast registers another listener instance; the static isRunning flag in the
        // listener is shared by all of them.
        telephony.listen(customPhoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Needs onReceive to have run first; telephony is null until then.
     */
    public void onDestroy() {
        telephony.listen(null,PhoneStateListener.LISTEN_NONE);
    }
}
