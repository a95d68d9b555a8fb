/*
 * Identifies the caller behind an incoming phone number in the background, then shows the result
 * on the UI thread. The number is first matched against the phone's own contacts, and only if no
 * contact matches is it looked up on a web directory page whose HTML is parsed for a name and
 * address. Each identified call is inserted at the top of the shared in-memory call list in
 * Constants and persisted to an XML file. The result then drives a custom toast, an optional
 * status-bar notification and a refresh of the shared list adapter.
 */
package com.quataro.tkozove.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quataro.tkozove.Constants;
import com.quataro.tkozove.MainActivity;
import com.quataro.tkozove.R;
import com.quataro.tkozove.model.CallInstance;
import com.quataro.tkozove.model.CallInstanceList;
import com.quataro.tkozove.model.CallerID;
import com.quataro.tkozove.model.PhoneContact;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class WhoCallsTask extends AsyncTask<String,Void,CallerID> {

    /**
     * Used for resources, the contacts provider, the private files directory and the UI, both on
     * the background thread and in onPostExecute.
     */
    private Context context = null;

    public WhoCallsTask(Context ctx)
    {
        this.context = ctx;
    }

    /**
     * Expects the raw incoming number in params[0]. Returns null when any exception escapes the
     * lookup, and onPostExecute then shows nothing.
     */
    @Override
    protected CallerID doInBackground(String... params) {
        // The web lookup uses the prefix-stripped raw number, while the contacts lookup and the
        // saved call use the normalized form; for example, "+38512345678" gives phoneNr
        // "12345678".
        String incomingNumber = params[0];

        // otkloni +385 (ako postoji neizbjezno je int format)
        String phoneNr = incomingNumber.replace("+385", "");

        try
        {
            CallerID caller = new CallerID();

            // normaliziraj podatke ako dolaze s greskom u formatu (radimo sa Google PhoneNumber API)
            Phonenumber.PhoneNumber NumberProto = null;
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // Numbers without a country prefix are read as Croatian. If parsing fails,
                // incomingNumber keeps its raw value for the rest of the lookup.
                NumberProto = phoneUtil.parse(incomingNumber, "HR");

                // clean
                incomingNumber = phoneUtil.format(NumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }

            // provjeri postoji li vec ova osoba u imeniku telefona, te ako postoji koristi taj njen podatak, u suprotnom uzimaj sa imenik.hr
            PhoneContact phCont = checkContacts(incomingNumber);
            // A contact match returns early, so no web request is made, and the saved call carries
            // the contact photo instead of an address.
            if(phCont != null)
            {
                caller.Name = phCont.getContactName();
                caller.Address = "";
                caller.PhoneNumber = incomingNumber;
                caller.ImageUri = phCont.getPhotoUri();
                caller.isKnown = true;

                CallInstance ci = new CallInstance(phCont.getContactName(),"",incomingNumber);
                ci.setContactImageUri(caller.ImageUri);
                writeCall(ci);

                return caller;
            }

            // The page name is the directory base URL plus the stripped number plus ".html";
            // network failures go to the IOException handlers below.
            Document doc = Jsoup.connect(Constants.IMENIK_URL + phoneNr + ".html").userAgent("Mozilla").get();
            Elements page = doc.select(".list_content");

            String imeSrc = "";
            String adresa = "";

            if(page != null && page.size() > 0)
            {
                // Only the first result block is read, and html() returns the link's inner markup
                // rather than plain text.
                imeSrc = page.get(0).select(".list_naslov a").html().trim();
            }

            if(page != null && page.size() > 0)
            {
                if(page.get(0).select(".adresa a").size() > 0)
                {
                    Element fAddr = page.get(0).select(".adresa a").get(0);
                    // Inserts a space after each comma, e.g. "Ilica 1,Zagreb" becomes "Ilica 1,
                    // Zagreb".
                    adresa = fAddr.html().trim();
                    // updatati novi format adrese
                    adresa = adresa.replace(",", ", ");
                }
            }

            // upisati u bazu poziva
            if(!imeSrc.isEmpty())
            {
                // found
                caller.isKnown = true;
            }
            else
            {
                // isKnown is set to true only when the page yielded a non-empty name; otherwise
                // the localized "unknown" label is shown and saved as the name.
                imeSrc = context.getResources().getString(R.string.caller_unknown);
            }

            // Unknown callers are recorded as well, so every completed lookup adds one entry to
            // the call history.
            CallInstance ci = new CallInstance(imeSrc, adresa, incomingNumber);
            writeCall(ci);
            caller.Name = ci.getName();
            caller.Address = ci.getAddress();
            caller.PhoneNumber = ci.getTelephone();

            return caller;
        }
        catch (SocketTimeoutException stex)
        {
            // SocketTimeoutException is a subclass of IOException, so it must be caught first; all
            // three handlers just log and fall through to return null.
            if(stex.getMessage() != null)  Log.e("TkoZove", stex.getMessage());
            stex.printStackTrace();
        }
        catch (IOException io)
        {
            if(io.getMessage() != null)  Log.e("TkoZove", io.getMessage());
            io.printStackTrace();
        }
        catch (Exception ex)
        {
            if(ex.getMessage() != null)  Log.e("TkoZove", ex.getMessage());
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Failures while reading or writing the file are logged and swallowed, so the caller is still
     * returned and shown even when history saving fails.
     */
    private void writeCall(CallInstance newCallInst)
    {
        Serializer serializer = new Persister();
        // The file name includes the application version, so each version reads and writes its own
        // history file.
        File db = new File(context.getFilesDir(),"db_" + Constants.APPLICATION_VERSION + ".xml");

        try
        {
            // The shared list is loaded from disk only once per process, and is set only once the
            // file is read. Later calls reuse the in-memory list and rewrite the whole file after
            // each insert.
            if(Constants.CallsList == null)
            {
                CallInstanceList callsList = new CallInstanceList();

                if(db.exists())
                {
                    // With no existing file, the list starts empty and the first write creates the
                    // file.
                    callsList = serializer.read(CallInstanceList.class, db);
                }
                Constants.CallsList = callsList;
            }

            // The shared list is modified here on the background thread; the UI adapter is told
            // about the change only later, in onPostExecute.
            Constants.CallsList.InsertAtTop(newCallInst);
            // saving updated
            serializer.write(Constants.CallsList,db);
        }
        catch (Exception ex)
        {
            if(ex.getMessage() != null)  Log.e("TkoZove", ex.getMessage());
            ex.printStackTrace();
        }
    }


    /**
     * Queries the contacts PhoneLookup filter with the URI-encoded number and uses only the first
     * matching row, or returns null when nothing matches.
     */
    private PhoneContact checkContacts(String phoneNr)
    {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                       Uri.encode(phoneNr));

        Cursor phonesLookupCursor = context.getContentResolver()
                .query(uri, new String[]{
                        ContactsContract.PhoneLookup.DISPLAY_NAME,
                        ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.PHOTO_URI,
                        ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI},
                        null, null, null
                );

        try
        {
            if(phonesLookupCursor.moveToNext())
            {
                String contactName = phonesLookupCursor.getString(phonesLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String id = phonesLookupCursor.getString(phonesLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                String photoUriThumb = phonesLookupCursor.getString(phonesLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
                String photoUri = phonesLookupCursor.getString(phonesLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI));

                return new PhoneContact(id,contactName,photoUriThumb,photoUri);
            }
            else
            {
                return null;
            }
        }
        finally
        {
            // Closing in finally releases the cursor on both the match and no-match paths.
            phonesLookupCursor.close();
        }
    }

    @Override
    protected void onPostExecute(CallerID caller)
    {
        // Runs on the UI thread after doInBackground(Params...)

        if(caller != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

            Toast toast = new Toast(this.context.getApplicationContext());
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);

            // The stored preference is a string holding a Gravity constant. It replaces the
            // centered gravity set just above, and a non-numeric value would throw
            // NumberFormatException here.
            int nToastPos = Integer.parseInt(prefs.getString(Constants.SETTING_Gravity,"0"));
            toast.setGravity(nToastPos, 0, 5);

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.notification_toast, null);
            TextView lblCallerName = v.findViewById(R.id.lblCallerName);
            lblCallerName.setText(caller.Name);
            TextView lblCallerAddress = v.findViewById(R.id.lblCallerAddress);
            lblCallerAddress.setText(caller.Address);
            TextView lblCallerPhone = v.findViewById(R.id.lblCallerPhone);
            lblCallerPhone.setText(caller.PhoneNumber);

            ImageView img = v.findViewById(R.id.toastImage);
            // The toast keeps the layout's default image unless a contact photo URI is present,
            // which happens only on the contacts path.
            if(caller.ImageUri != null)
            {
                img.setImageURI(Uri.parse(caller.ImageUri));
            }

            toast.setView(v);

            // short vs long toast; 0=short, 1=long
            int _duration = Integer.parseInt(prefs.getString(Constants.SETTING_Duration,"1"));
            toast.setDuration(_duration);

            Intent appIntent = new Intent(this.context.getApplicationContext(), MainActivity.class);
            // Tapping the notification opens MainActivity with request code 0 and no flags.
            PendingIntent pIntent = PendingIntent.getActivity(this.context.getApplicationContext(), 0, appIntent, 0);

            // prikazivati notifikacije u statusbar-u
            if(prefs.getBoolean(Constants.SETTING_ShowNotification, true) == true)
            {
                Bitmap bitmap = null;
                if(caller.ImageUri != null)
                {
                    Uri tmpUri = Uri.parse(caller.ImageUri);

                    try
                    {
                        // A failed photo load leaves bitmap null, and the launcher icon is then
                        // used as the large icon.
                        bitmap = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), tmpUri);
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                Notification.Builder notBuilder = new Notification.Builder(this.context.getApplicationContext());
                notBuilder.setAutoCancel(true);
                notBuilder.setOnlyAlertOnce(true);

                notBuilder.setContentTitle(this.context.getResources().getString(R.string.app_name));

                if(bitmap != null)
                {
                    notBuilder.setLargeIcon(bitmap);
                }
                else
                {
                    notBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                }

                notBuilder.setContentText(caller.Name);
                notBuilder.setSmallIcon(R.drawable.ic_launcher);
                notBuilder.setContentIntent(pIntent);

                Notification noti = notBuilder.build();

                NotificationManager notificationManager = (NotificationManager)this.context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // hack to generate unique ID to show multiple notification in status bar
                String tmpTime = String.valueOf(new Date().getTime());
                // Takes the last five digits of the current millisecond time, e.g. 1700000012345
                // gives id 12345. Ids therefore fall in 0..99999 and repeat every 100 seconds, and
                // a repeated id replaces the older notification.
                int nTmpId = Integer.parseInt(tmpTime.substring(tmpTime.length()-5));
                notificationManager.notify(nTmpId, noti);
            }

            // UI SET
            if(Constants.CallsAdapter != null)
            {
                // ako je CallAdapter referenca postavljena, napunit u obavijest o novom pozivu
                Constants.CallsAdapter.notifyDataSetChanged();
            }

            // The toast is shown last, after the notification and the adapter refresh have been
            // issued.
            toast.show();
        }
    }

}
