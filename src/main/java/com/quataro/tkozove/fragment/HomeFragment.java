/*
 * Shows the saved call log as a list with the newest call first, and shows ads below it when
 * Google Play services are present. onCreateView first merges any leftover database files into the
 * current XML file, then reads that file, sorts it and publishes both the list and its adapter
 * through Constants so that other code can reach them. A long press on a row opens a context menu
 * whose items dial the number, search the address on a map or open a prefilled new-contact screen.
 */
package com.quataro.tkozove.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quataro.tkozove.Constants;
import com.quataro.tkozove.R;
import com.quataro.tkozove.adapter.CallsAdapter;
import com.quataro.tkozove.model.CallInstance;
import com.quataro.tkozove.model.CallInstanceList;
import com.quataro.tkozove.model.NavDrawerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HomeFragment extends Fragment {

    private AdView mAdView = null;
    private View mView = null;
    private ArrayList<NavDrawerItem> mNavDrawerItems = null;

    public HomeFragment(){
    }

    public HomeFragment(ArrayList<NavDrawerItem> navDrawerItems){
        mNavDrawerItems = navDrawerItems;
    }

    /**
     * Depends on mView, so it works only after onCreateView has set the root view.
     */
    private Context getApplicationContext() {
        return mView.getContext().getApplicationContext();
    }

    @Override
    public void onActivityCreated (Bundle savedState) {

        super.onActivityCreated(savedState);

        // Registering the list is what makes a long press reach onCreateContextMenu; mView is null
        // if the view was never created.
        if (mView != null) {
            ListView listViewCallLog=mView.findViewById(R.id.listViewCallLog);
            registerForContextMenu(listViewCallLog);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item){

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ListView lv = mView.findViewById(R.id.listViewCallLog);
        // The menu info gives the pressed row's position, and the list returns the CallInstance
        // that the adapter holds there.
        CallInstance ci = (CallInstance) lv.getItemAtPosition(info.position);

        switch(item.getItemId()){
            case R.id.action_call:
                call(ci.getTelephone());
                return true;
            case R.id.action_show_on_map:
                showOnMap(ci);
                return true;
            case R.id.action_insert_contact:
                createContact(ci);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void call(String telephone){
        if(telephone != null) {
            // ACTION_CALL places the call directly instead of only opening the dialer; nothing
            // happens when the entry has no number.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + telephone));
            startActivity(callIntent);
        }
    }

    private void showOnMap(CallInstance ci){
        if(ci.getAddress() != null) {
            // With 0,0 as the coordinates, the q parameter makes the map app search for the
            // address text.
            Intent searchAddress = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=" + ci.getAddress()));
            startActivity(searchAddress);
        }
    }

    private void createContact(CallInstance ci){
        // Opens the contacts insert screen with the name, number and address prefilled.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, ci.getName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, ci.getTelephone());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, ci.getAddress());

        getActivity().startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if(v.getId() == R.id.listViewCallLog) {
            menu.setHeaderIcon(R.drawable.ic_launcher);
            menu.setHeaderTitle("Opcije");
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.list_item_choices, menu);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // mView is set before the two calls below because both reach the files directory through
        // getApplicationContext, which reads mView.
        mView = rootView;

        // Merging comes first so that calls from older database files are already in the current
        // file when it is read.
        checkDbAndUpgrade();
        PopulateList();

        if((GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS)) {
            mAdView = mView.findViewById(R.id.ad_view);

            // Request for ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // Emulator
                    .addTestDevice("0149C7F008007013")                  // Samsung Y (blue)
                    .build();

            // Load ads into Banner Views.
            mAdView.loadAd(adRequest);
        }

        return rootView;
    }

    private void PopulateList() {
        Serializer serializer = new Persister();
        // The file name is built from the version, so it matches the file that checkDbAndUpgrade
        // writes, for example db_0.xml while the version is "0".
        File db = new File(getApplicationContext().getFilesDir(), "db_" + Constants.APPLICATION_VERSION + ".xml");

        ListView listViewCallLog=mView.findViewById(R.id.listViewCallLog);
        TextView emptyText = mView.findViewById(R.id.emptyElement);
        // As the list's empty view, this text shows whenever the adapter has no rows or no adapter
        // is set, for example when the file does not exist or fails to parse.
        if (emptyText != null) {
            listViewCallLog.setVisibility(View.VISIBLE);
            listViewCallLog.setEmptyView(emptyText);
        }

        if(db.exists()) {
            try {
                Constants.CallsList = serializer.read(CallInstanceList.class, db);

                List<CallInstance> data = Constants.CallsList.getCalls();
                // Sorting ascending by date and then reversing puts the newest call first: calls
                // from the 1st, 3rd and 2nd day come out as 3rd, 2nd, 1st. This reorders the list
                // inside Constants.CallsList itself, because getCalls returns that list directly.
                Collections.sort(data, new Comparator<CallInstance>() {
                    public int compare(CallInstance o1, CallInstance o2) {
                        return o1.getDatum().compareTo(o2.getDatum());
                    }
                });
                Collections.reverse(data);

                // The adapter wraps that same list, so the shared CallsList and the visible rows
                // are one object.
                Constants.CallsAdapter = new CallsAdapter(mView.getContext(), data);

                //set up the count
                if(mNavDrawerItems != null) {
                    // The first drawer entry shows the call count as text, for example "12" for
                    // twelve entries; this runs only when drawer items were passed to the
                    // constructor.
                    mNavDrawerItems.get(0).setCount(Integer.toString(Constants.CallsAdapter.list.size()));
                    mNavDrawerItems.get(0).setCounterVisibility(true);
                }

                listViewCallLog.setAdapter(Constants.CallsAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkDbAndUpgrade() {
        //check for older db version - if found, upgrade
        Serializer serializer = new Persister();
        File validDatabase = new File(getApplicationContext().getFilesDir(),  "db_" + Constants.APPLICATION_VERSION + ".xml");
        CallInstanceList validDatabaseList = new CallInstanceList();
        // With no current file, the merge starts from an empty list, which is then written to
        // create the file.
        if(validDatabase.exists()) {
            try {
                validDatabaseList = serializer.read(CallInstanceList.class, validDatabase);
            } catch (Exception ex) {
                if(ex.getMessage() != null)  Log.e("TkoZove", ex.getMessage());
                ex.printStackTrace();
                // Stops when the current file cannot be read, so the merge never overwrites it
                // with a list that lacks its calls.
                return;
            }
        }

        //iterate over all files inside INTERNAL STORAGE that start with "db_"
        File filesDir = getApplicationContext().getFilesDir();
        for(File f : filesDir.listFiles()) {
            if(f.getName().startsWith("db_")) {
                // Every other file whose name starts with db_ is treated as an older database, and
                // its calls are appended unsorted to the current list.
                if(!f.getName().equals(validDatabase.getName())) {
                    //merge this database with existing
                    try {
                        // An old file is deleted only after its calls have been written into the
                        // current file. If reading or writing fails, the file stays and is tried
                        // again the next time the view is created, and writing after each file
                        // keeps the calls already moved out of files that were deleted.
                        CallInstanceList list = serializer.read(CallInstanceList.class, f);
                        for (CallInstance instance : list.getCalls())
                        {
                            validDatabaseList.Add(instance);
                        }
                        //write existing
                        serializer.write(validDatabaseList, validDatabase);

                        //delete older db
                        f.delete();
                    } catch (Exception e) {
                        if(e.getMessage() != null)  Log.e("TkoZove", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
