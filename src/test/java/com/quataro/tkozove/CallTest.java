/*
 * Drives incoming calls through Phone.ring and hangUp, which send the phone-state broadcast and
 * set the telephony call state. It then checks the toast, the notification, the log file written
 * and the open call log. The contacts stub and the directory server, both fed from stubs/data,
 * decide whom a number belongs to. Each new Phone clears the app's static listener and call list,
 * so one test's state does not carry into the next.
 */
package com.quataro.tkozove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static com.quataro.tkozove.Phone.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.quataro.tkozove.model.CallInstance;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Ring detection, caller lookup, the caller shown, and the settings that change how.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /** Only in the sample directory. */
    private static final String DIRECTORY_NUMBER = "+38512345678";

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        phone.imenik.stop();
    }

    /**
     * Every notification posted so far, read through Robolectric's NotificationManager shadow.
     */
    private List<Notification> notifications() {
        return shadowOf(phone.app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void ringFromCroatianNumberStartsOneLookupPerRing() throws Exception {
        phone.ring(DIRECTORY_NUMBER);
        // A second RINGING without a hang-up in between: one logged call shows that a repeated
        // ringing state starts no second lookup.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, DIRECTORY_NUMBER);
        assertEquals(1, phone.calls().size());
        PhoneStateListener listener = shadowOf(phone.app.getSystemService(TelephonyManager.class)).getListener();

        phone.hangUp();
        // The next broadcast registers no other listener; the first one hears this ring.
        phone.ring(DIRECTORY_NUMBER);
        assertSame(listener, shadowOf(phone.app.getSystemService(TelephonyManager.class)).getListener());
        assertEquals(2, phone.calls().size());
        // Two rings separated by a hang-up give two lookups, two logged calls and two toasts.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void ringFromOtherNumberStartsNothing() throws Exception {
        // A German number is not looked up at all, so there is no toast and no log file.
        phone.ring("+4930123456");

        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(new File(phone.app.getFilesDir(), "db_0.xml").exists());
    }

    @Test
    public void callerIsLookedUpInContactsThenDirectoryElseUnknown() throws Exception {
        // Each row holds the ringing number, then the expected name, address and formatted
        // telephone of the call it logs; an unknown number still gets its number formatted.
        String[][] calls = {
                // in the contacts and in the directory: the contact wins
                {"+38514567890", "Ana Horvat", null, "+385 1 4567 890"},
                {DIRECTORY_NUMBER, "Obrt Babić", "Ilica 12, 10000 Zagreb", "+385 1 2345 678"},
                // the first of two results has no address
                {"+38513456789", "Luka Perić", null, "+385 1 3456 789"},
                {"+385991234567", "Nepoznati pozivatelj", null, "+385 99 123 4567"}};
        for (String[] call : calls) {
            phone.ring(call[0]);
            phone.hangUp();

            // The newest call is first in the file, so index 0 is the call this row just made.
            CallInstance top = phone.calls().get(0);
            assertEquals(call[1], top.getName());
            assertEquals(call[2], top.getAddress());
            assertEquals(call[3], top.getTelephone());
        }
    }

    @Test
    public void unreachableDirectoryShowsAndWritesNothing() throws Exception {
        // Stopping the server before the ring makes the directory unreachable; the failed lookup
        // leaves no toast, no notification and no log file.
        phone.imenik.stop();
        phone.ring(DIRECTORY_NUMBER);

        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, notifications().size());
        assertFalse(new File(phone.app.getFilesDir(), "db_0.xml").exists());
    }

    @Test
    public void callerIsShownInToastNotificationAndOpenCallLog() throws Exception {
        phone.log("db_0.xml");
        Activity activity = phone.launch();
        // The call log stays open during the ring, so it has to pick up the new call itself.
        phone.ring(DIRECTORY_NUMBER);

        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Obrt Babić", text(toast.getView(), R.id.lblCallerName));
        assertEquals("Ilica 12, 10000 Zagreb", text(toast.getView(), R.id.lblCallerAddress));
        assertEquals("+385 1 2345 678", text(toast.getView(), R.id.lblCallerPhone));
        // LONG is the duration while the settings are untouched; the settings test below gets
        // SHORT after changing them.
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());

        Notification notification = notifications().get(0);
        assertEquals("TkoZove", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Obrt Babić", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent reopens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        ListView list = activity.findViewById(R.id.listViewCallLog);
        // Lets the main looper run the list update; the two sample calls plus this one make three,
        // with the new one on top.
        Phone.idle();
        assertEquals(3, list.getChildCount());
        assertEquals("Obrt Babić", text(list.getChildAt(0), R.id.title));
    }

    @Test
    public void settingsChosenOnScreenChangeTheNextCall() throws Exception {
        ListView drawerList = phone.launch().findViewById(R.id.list_slidermenu);
        drawerList.performItemClick(drawerList.getChildAt(1), 1, 1);
        Phone.idle();
        // Drawer entry 1 swaps in SettingsFragment, whose preference list has the id
        // android.R.id.list and is found from the root view.
        ListView settings = drawerList.getRootView().findViewById(android.R.id.list);

        assertEquals(3, settings.getAdapter().getCount());
        // Position 0 is toggled by a single click, which turns off the notification; positions 1
        // and 2 are lists whose entry 0 gives a short toast and a top-centred one.
        settings.performItemClick(null, 0, 0);
        choose(settings, 1, 0);
        choose(settings, 2, 0);
        phone.ring(DIRECTORY_NUMBER);

        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getGravity());
        assertEquals(0, notifications().size());
    }

    /**
     * Opens the list setting at position and picks its entry.
     */
    private static void choose(ListView settings, int position, int entry) {
        // Clicking a list preference opens its choice dialog.
        settings.performItemClick(null, position, position);
        // The dialog's window is laid out before the pick, as on a screen.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the entry saves it and closes the dialog; idle then runs what the pick posted.
        dialog.getListView().performItemClick(null, entry, entry);
        Phone.idle();
    }
}
