/*
 * Robolectric tests for the app's broadcast receivers. One checks the boot path: a boot broadcast
 * sets the "shareBootCompleted" flag and starts LockServiceO, and the service's first creation
 * opens the lock screen and clears the flag. The other sends phone-state changes and checks the
 * app broadcasts it derives from them, "incomingCall" and "callEnded", collected by
 * callBroadcasts().
 */
package com.zalvabex.ioslockscreen;

import static com.zalvabex.ioslockscreen.LockScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.zalvabex.ioslockscreen.activities.LockScreenActivity;
import com.zalvabex.ioslockscreen.receivers.BootCompletedReceiver;
import com.zalvabex.ioslockscreen.services.LockServiceO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("shareManager", Context.MODE_PRIVATE);

    @Test
    public void bootStartsTheServiceWhichShowsTheLockOnce() {
        // The receiver is called directly with the locked-boot action, which must be ignored: no
        // flag is written and no service starts.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertFalse(prefs.contains("shareBootCompleted"));
        assertNull(shadowOf(app).getNextStartedService());

        // This goes through sendBroadcast so the receiver registered for the normal boot action
        // handles it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(prefs.getBoolean("shareBootCompleted", false));
        assertEquals(LockServiceO.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The first creation after boot consumes the flag and opens the lock screen. A second
        // creation finds the flag false and opens nothing.
        Robolectric.buildService(LockServiceO.class).create();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("shareBootCompleted", true));
        Robolectric.buildService(LockServiceO.class).create();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Sends each state in order, idling after every one so each receiver call finishes before the
     * next. It then returns only the actions the app sent in reply, skipping the phone-state
     * intents themselves. The list is cleared on return, so each call sees only its own replies.
     */
    private List<String> callBroadcasts(String... states) {
        for (String state : states) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
            idle();
        }
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                sent.add(intent.getAction());
            }
        }
        shadowOf(app).clearBroadcastIntents();
        return sent;
    }

    @Test
    public void phoneStatesBecomeIncomingCallAndCallEndedOncePerChange() {
        String idle = TelephonyManager.EXTRA_STATE_IDLE, ringing = TelephonyManager.EXTRA_STATE_RINGING,
                offhook = TelephonyManager.EXTRA_STATE_OFFHOOK;
        // Primes the receiver with an idle state and discards the reply, so the checks below start
        // from a known state.
        callBroadcasts(idle);
        // Ringing twice yields one "incomingCall": a repeated state sends nothing.
        assertEquals(Arrays.asList("incomingCall"), callBroadcasts(ringing, ringing));
        assertEquals(Arrays.asList("callEnded"), callBroadcasts(idle, idle));
        // Ringing, off-hook, idle: ringing sends "incomingCall", off-hook sends nothing and idle
        // sends "callEnded".
        assertEquals(Arrays.asList("incomingCall", "callEnded"), callBroadcasts(ringing, offhook, idle));
        // An outgoing call (off-hook then idle with no ringing) produces no broadcast at all.
        assertEquals(Arrays.asList(), callBroadcasts(offhook, idle));
    }
}
