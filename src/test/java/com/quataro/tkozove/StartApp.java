/*
 * Asserts nothing: it drives the app as CallLogTest and CallTest do, but prints what it sees and
 * saves screenshots for a person to look at. NATIVE graphics mode makes Robolectric draw real
 * pixels, so the PNGs show the rendered layout. The order matters: logs are copied before launch
 * so the app loads them, each ring is compared with the toast and notification counts taken just
 * before it, and the settings come last because they replace the call log in the content frame.
 */
package com.quataro.tkozove;

import static com.quataro.tkozove.Phone.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, left out of the default test run: copies the db_*.xml files of the folder -Dlogs
 * into the app's files folder, launches the app, rings each number of -Dring, prints what each
 * call shows and the call log after them, then opens the settings; it writes PNGs of the screens
 * and the toasts into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        // logs defaults to samples; a missing folder makes listFiles return null, which is treated
        // as no files.
        File[] logs = new File(System.getProperty("logs", "samples")).listFiles();
        for (File log : logs == null ? new File[0] : logs) {
            // Only names like db_0.xml or db_old.xml match; a file such as notes.txt is skipped.
            if (log.getName().matches("db_.*\\.xml")) {
                Files.copy(log.toPath(), new File(phone.app.getFilesDir(), log.getName()).toPath());
            }
        }

        Activity activity = phone.launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation and then idling leaves the drawer fully open for the first
        // screenshot.
        drawer.openDrawer(Gravity.START, false);
        Phone.idle();
        screen(activity.getWindow().getDecorView(), "drawer");
        drawer.closeDrawer(Gravity.START, false);
        Phone.idle();
        screen(activity.getWindow().getDecorView(), "call_log");

        NotificationManager notifications = phone.app.getSystemService(NotificationManager.class);
        int call = 0;
        // ring is a whitespace-separated list; when it is unset or blank, split yields one empty
        // string, which the check below skips.
        for (String number : System.getProperty("ring", "").trim().split("\\s+")) {
            if (number.isEmpty()) {
                continue;
            }
            // Counts taken before the ring, so only the toast and notifications this call produced
            // are reported.
            int toasts = ShadowToast.shownToastCount();
            List<Notification> notified = shadowOf(notifications).getAllNotifications();
            phone.ring(number);
            System.out.println("Ring " + number + ":");
            if (ShadowToast.shownToastCount() > toasts) {
                View toast = ShadowToast.getLatestToast().getView();
                System.out.println("  toast: " + text(toast, R.id.lblCallerName) + " | "
                        + text(toast, R.id.lblCallerAddress) + " | " + text(toast, R.id.lblCallerPhone));
                screen(toast, "toast_" + ++call);
            } else {
                System.out.println("  no toast");
            }
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                // Prints only notifications that were not in the list taken before the ring.
                if (!notified.contains(n)) {
                    System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
            // Hangs up so the next number rings as a new call.
            phone.hangUp();
        }

        ListView list = activity.findViewById(R.id.listViewCallLog);
        System.out.println("Call log:");
        // The adapter is null when no log was loaded, so no rows print; rows are built with
        // getView rather than read as children, so rows off screen print too.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + text(row, R.id.title) + " | " + text(row, R.id.phonenumber) + " | "
                    + text(row, R.id.address) + " | " + text(row, R.id.timestamp));
        }
        screen(activity.getWindow().getDecorView(), "call_log_after_calls");

        ListView drawerList = activity.findViewById(R.id.list_slidermenu);
        // Drawer entry 1 replaces the call log with the settings.
        drawerList.performItemClick(drawerList.getChildAt(1), 1, 1);
        Phone.idle();
        screen(activity.getWindow().getDecorView(), "settings");
        // Stops the directory server that the Phone constructor started.
        phone.imenik.stop();
        System.out.println("Screens in " + screens.getAbsolutePath());
    }

    private void screen(View view, String name) throws Exception {
        // A view never attached to a window, such as a toast's, has zero width; it is measured at
        // most 320 pixels wide with free height and laid out at that size.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // A view that still has zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        screens.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
