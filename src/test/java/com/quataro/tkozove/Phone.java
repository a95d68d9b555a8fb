/*
 * Test harness shared by CallLogTest, CallTest and StartApp. The constructor must run first: it
 * installs the contacts stub, starts a directory server and clears the static state that Constants
 * and PhoneStateReceiver kept from an earlier test. Tests then seed logs with log, start the app
 * with launch, and drive calls with ring, setCallState and hangUp. Each of those waits for any
 * lookup it started and drains the main looper. calls reads back what the app wrote to db_0.xml.
 */
package com.quataro.tkozove;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.quataro.tkozove.model.CallInstance;
import com.quataro.tkozove.model.CallInstanceList;
import com.quataro.tkozove.stubs.ContactsProviderStub;
import com.quataro.tkozove.stubs.ImenikServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

/**
 * What the start and the tests do to the app as a phone would: hold its contacts, reach the
 * directory, launch it from the launcher and ring it.
 */
public class Phone {

    /**
     * Robolectric's application for the current test; the app reads and writes its logs in this
     * application's files folder.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final ImenikServer imenik;

    /**
     * Registers the contacts stand-in with the rows of stubs/data/contacts.txt and points
     * Constants.IMENIK_URL at the directory stand-in serving stubs/data/imenik.txt.
     */
    public Phone() throws Exception {
        // Registered under ContactsContract.AUTHORITY, so the app's PhoneLookup queries reach the
        // stub.
        ContactsProviderStub contacts = Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        for (String line : Files.readAllLines(new File("stubs/data/contacts.txt").toPath(), StandardCharsets.UTF_8)) {
            // Each line holds number;name, and a line without the separator makes row[1] throw
            // ArrayIndexOutOfBoundsException.
            String[] row = line.split(";");
            contacts.add(row[0], row[1]);
        }
        imenik = new ImenikServer(new File("stubs/data/imenik.txt"));
        // The app takes the directory address from this static field, so it must be set before any
        // ring.
        Constants.IMENIK_URL = imenik.url();
        // Static fields can outlive a test, so they are cleared here, letting each test start with
        // no listener and no call list.
        Constants.CallsList = null;
        Constants.CallsAdapter = null;
        PhoneStateReceiver.customPhoneListener = null;
    }

    /**
     * Starts the activity that the launcher intent names, as a phone's home screen does.
     */
    public Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving the class from the launcher intent also checks that the manifest makes
        // MainActivity the launcher.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the views are laid out when
        // this returns.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * The PHONE_STATE broadcast, then the telephony rings number; waits (bounded) for the lookup.
     */
    public void ring(String number) throws InterruptedException {
        // The broadcast is drained before the state change, so the receiver has registered its
        // listener when RINGING arrives.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    public void hangUp() throws InterruptedException {
        // IDLE ends the call, so the next RINGING counts as a new call rather than a repeat.
        setCallState(TelephonyManager.CALL_STATE_IDLE, null);
    }

    public void setCallState(int state, String number) throws InterruptedException {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        // WhoCallsTask runs on AsyncTask's serial executor, so this runs once a lookup started here is done.
        CountDownLatch lookedUp = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(lookedUp::countDown);
        // Bounded at 20 seconds; the boolean from await is ignored, so a timeout lets the test
        // carry on to its assertions.
        lookedUp.await(20, TimeUnit.SECONDS);
        // Runs what the lookup posted back to the main thread, such as toasts and list updates.
        idle();
    }

    /**
     * Copies the sample call log samples/name into the app's files folder.
     */
    public void log(String name) throws IOException {
        // Files.copy throws if the target already exists, so each name can be seeded only once per
        // test.
        Files.copy(new File("samples", name).toPath(), new File(app.getFilesDir(), name).toPath());
    }

    /**
     * The calls in the app's log file, in the order in which it holds them.
     */
    public List<CallInstance> calls() throws Exception {
        // Parses db_0.xml afresh with Simple XML on every call, so it throws when the file is
        // missing or unreadable.
        return new Persister().read(CallInstanceList.class, new File(app.getFilesDir(), "db_0.xml")).getCalls();
    }

    /**
     * The text of the TextView id inside view.
     */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void idle() {
        // Runs only tasks already due on the main looper; delayed ones wait, unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
