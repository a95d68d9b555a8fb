/*
 * Starts a caller lookup with WhoCallsTask when a call rings from a number containing "+385", with
 * at most one lookup running per call.
 */
package com.quataro.tkozove.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quataro.tkozove.task.WhoCallsTask;

public class CallPhoneStateListener extends PhoneStateListener {

    private Context context;
    /**
     * Static, so it is shared by every listener instance; it is true from the start of a lookup
     * until the call goes idle or is answered.
     */
    private static boolean isRunning = false;

    public CallPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state,String incomingNumber) {
        if(state == TelephonyManager.CALL_STATE_IDLE || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            isRunning = false;
        }

        if(state == TelephonyManager.CALL_STATE_RINGING && !isRunning) {
            // Numbers without the "+385" text are ignored, so "+38512345678" starts a lookup while
            // "+4412345678" does not.
            if(incomingNumber != null && incomingNumber != "" && incomingNumber.contains("+385")) {
                try {
                    isRunning = true;
                    WhoCallsTask whoCallsTask = new WhoCallsTask(context);
                    whoCallsTask.execute(incomingNumber);
                } catch(Exception ex) {
                    Log.v("tkozove", ex.getMessage());
                }
            }
        }
    }
}
