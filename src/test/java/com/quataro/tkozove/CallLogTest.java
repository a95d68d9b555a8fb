/*
 * Runs the app under Robolectric. Each test seeds the files folder with sample logs, launches the
 * app through its launcher intent with Phone, and checks what the screens then show. Each test
 * gets a new Phone, which registers the contacts stub and starts the directory server. tearDown
 * stops that server after every test.
 */
package com.quataro.tkozove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quataro.tkozove.Phone.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.quataro.tkozove.fragment.HomeFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, the call log, the merge of older log files, the call menu and the banner ad.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // The expected timestamp strings such as 09:30:45 assume UTC; under another default zone
        // the formatted times would differ.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        // Stops the directory server that setUp's Phone started.
        phone.imenik.stop();
    }

    @Test
    public void startShowsDrawerWithCountAndCallLog() throws Exception {
        phone.log("db_0.xml");
        Activity activity = phone.launch();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        ListView drawerList = activity.findViewById(R.id.list_slidermenu);
        assertEquals("Pozivi", text(drawerList.getChildAt(0), R.id.title));
        // Drawer entry 0 counts the calls in the log; db_0.xml holds two, so it reads 2, while
        // entry 1 keeps its counter hidden.
        assertEquals("2", text(drawerList.getChildAt(0), R.id.counter));
        assertEquals("Postavke", text(drawerList.getChildAt(1), R.id.title));
        assertEquals(View.GONE, drawerList.getChildAt(1).findViewById(R.id.counter).getVisibility());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Goes through MainActivity.onOptionsItemSelected, which asks the drawer to open with its
        // slide animation.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // The drawer slides open as frames pass; computeScroll moves it as drawing would.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        // Twenty frames of 50 ms give the slide a full second to finish before the open state is
        // checked.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void callLogListsCallsNewestFirst() throws Exception {
        phone.log("db_0.xml");
        ListView list = phone.launch().findViewById(R.id.listViewCallLog);

        // Rows run newest first: the call at 09:30:45 on the 11th is row 0.
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        assertEquals("Ivana Marić", text(newest, R.id.title));
        assertEquals("+385 1 6543 210", text(newest, R.id.phonenumber));
        assertEquals("Vukovarska 3, 10000 Zagreb", text(newest, R.id.address));
        assertEquals("11.12.2026. 09:30:45", text(newest, R.id.timestamp));
        View unnamed = list.getChildAt(1);
        // A call without a name shows the fixed unknown-caller title, an empty address and the
        // generic ic_contacts picture.
        assertEquals("Nepoznati pozivatelj", text(unnamed, R.id.title));
        assertEquals("", text(unnamed, R.id.address));
        // getCreatedFromResId tells which resource the thumbnail's drawable was loaded from.
        assertEquals(R.drawable.ic_contacts,
                shadowOf(((ImageView) unnamed.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void missingOrEmptyLogShowsEmptyText() throws Exception {
        Activity missing = phone.launch();
        // With no db_0.xml at all, the list gets no adapter, the empty text shows and the drawer
        // counter stays hidden.
        assertEquals(View.VISIBLE, missing.findViewById(R.id.emptyElement).getVisibility());
        assertNull(((ListView) missing.findViewById(R.id.listViewCallLog)).getAdapter());
        assertEquals(View.GONE, counter(missing).getVisibility());

        // A well-formed log with an empty list also shows the empty text, but the counter is set
        // and reads 0.
        Files.write(new File(phone.app.getFilesDir(), "db_0.xml").toPath(),
                "<callInstanceList version=\"0\"><list/></callInstanceList>".getBytes());
        Activity empty = phone.launch();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyElement).getVisibility());
        assertEquals("0", ((TextView) counter(empty)).getText().toString());
    }

    /**
     * Drawer entry 0's counter view, as laid out by the launch.
     */
    private static View counter(Activity activity) {
        return ((ListView) activity.findViewById(R.id.list_slidermenu)).getChildAt(0).findViewById(R.id.counter);
    }

    @Test
    public void olderLogsAreMergedAndDeleted() throws Exception {
        phone.log("db_0.xml");
        phone.log("db_old.xml");
        ListView list = phone.launch().findViewById(R.id.listViewCallLog);

        // The older file is deleted once its call has joined the two of db_0.xml, giving three,
        // and its Josip Novak call sorts second.
        assertFalse(new File(phone.app.getFilesDir(), "db_old.xml").exists());
        assertEquals(3, phone.calls().size());
        assertEquals("Josip Novak", text(list.getChildAt(1), R.id.title));
    }

    @Test
    public void unreadableLogIsNeitherMergedIntoNorOverwritten() throws Exception {
        File log = new File(phone.app.getFilesDir(), "db_0.xml");
        // Truncated XML that cannot be parsed.
        Files.write(log.toPath(), "<callInstanceList".getBytes());
        phone.log("db_old.xml");
        Activity activity = phone.launch();

        // Because db_0.xml could not be read, the older file is left in place and the list shows
        // as empty.
        assertTrue(new File(phone.app.getFilesDir(), "db_old.xml").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyElement).getVisibility());
        phone.ring("+38512345678");
        phone.hangUp();
        phone.ring("+38512345678");
        // Two rings of a directory number would otherwise add calls to the log, yet the file still
        // holds exactly the bytes written above.
        assertEquals("<callInstanceList", new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void callMenuStartsCallMapAndNewContact() throws Exception {
        phone.log("db_0.xml");
        Activity activity = phone.launch();
        ListView list = activity.findViewById(R.id.listViewCallLog);

        // Each pass long-clicks row 0 again to get a new menu, picks item 0, 1 or 2, and records
        // the activity that pick started.
        Intent[] started = new Intent[3];
        for (int item = 0; item < 3; item++) {
            list.getChildAt(0).performLongClick();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Opcije", shadowOf(menu).getTitle());
            menu.getListView().performItemClick(null, item, item);
            started[item] = shadowOf(activity).getNextStartedActivity();
        }

        // Item 0 dials the number, item 1 opens a map search for the address, and item 2 opens a
        // new contact filled in with name, number and address.
        assertEquals(Intent.ACTION_CALL, started[0].getAction());
        assertEquals("tel:+385 1 6543 210", started[0].getDataString());
        assertEquals(Intent.ACTION_VIEW, started[1].getAction());
        assertEquals("geo:0,0?q=Vukovarska 3, 10000 Zagreb", started[1].getDataString());
        Intent contact = started[2];
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Ivana Marić", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+385 1 6543 210", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Vukovarska 3, 10000 Zagreb", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
    }

    @Test
    public void noAdIsRequestedWithoutPlayServices() throws Exception {
        AdView ad = phone.launch().findViewById(R.id.ad_view);

        // With no Play Services on the Robolectric device, loadAd is never called on the AdView
        // stub, so its field stays null.
        assertNull(ad.request);
    }
}
