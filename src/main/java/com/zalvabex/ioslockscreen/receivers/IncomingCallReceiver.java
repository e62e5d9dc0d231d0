/*
 * Turns phone-state broadcasts into two app-wide broadcasts: "incomingCall" when ringing starts
 * and "callEnded" when an incoming call is over. The last seen state and whether the current call
 * is incoming live in static fields, because the system gives each broadcast to a fresh receiver
 * instance. Each broadcast is mapped to a CALL_STATE constant and passed to onCallStateChanged,
 * which acts only when the state differs from the previous one.
 */
package com.zalvabex.ioslockscreen.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class IncomingCallReceiver extends BroadcastReceiver {
    /**
     * Starts at IDLE, so a first IDLE broadcast is dropped as a repeat.
     */
    private static int lastState= TelephonyManager.CALL_STATE_IDLE;
    private static boolean isIncoming;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

        // An unrecognised state string stays CALL_STATE_IDLE.
        int stateInt = TelephonyManager.CALL_STATE_IDLE;

        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            stateInt = TelephonyManager.CALL_STATE_IDLE;
        } else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            stateInt = TelephonyManager.CALL_STATE_OFFHOOK;
        }  else if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            stateInt = TelephonyManager.CALL_STATE_RINGING;
            isIncoming = true;
        }

        onCallStateChanged(context, stateInt);

    }

    public void onCallStateChanged(Context context, int state) {
        // A repeated broadcast of the same state does nothing, and lastState stays as it was.
        if(lastState == state){

            return;
        }
        switch(state){
            case TelephonyManager.CALL_STATE_RINGING:
                Intent intent = new Intent();
                intent.setAction("incomingCall");
                context.sendBroadcast(intent);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:

                // Going off-hook straight from idle is an outgoing call, so the incoming flag is
                // cleared; going off-hook after ringing is an answered call and keeps the flag.
                if(lastState!= TelephonyManager.CALL_STATE_RINGING){
                    isIncoming = false;

                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Example traces: RINGING then IDLE sends callEnded here. RINGING, OFFHOOK, IDLE
                // reaches the isIncoming branch and also sends it. IDLE, OFFHOOK, IDLE sends
                // nothing.
                if((lastState == TelephonyManager.CALL_STATE_RINGING)){
                    Intent intent1 = new Intent();
                    intent1.setAction("callEnded");
                    context.sendBroadcast(intent1);

                }
                else if(isIncoming){
                    Intent intent2 = new Intent();
                    intent2.setAction("callEnded");
                    context.sendBroadcast(intent2);

                }
                break;
        }
        // Updated only after the switch, so every case compares against the previous state.
        lastState = state;
    }

}
