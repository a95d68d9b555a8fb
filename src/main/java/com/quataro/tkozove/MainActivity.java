/*
 * Hosts the app's one screen. onCreate fills the drawer list from the nav_drawer_items string
 * array, routes row clicks to displayView, and shows entry 0 only on a fresh start. displayView
 * swaps the fragment in frame_container and keeps the checked drawer row and the activity title in
 * step with it. The same navDrawerItems list goes to the drawer adapter and to HomeFragment, so
 * both work on the same NavDrawerItem objects.
 */
package com.quataro.tkozove;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quataro.tkozove.adapter.NavDrawerListAdapter;
import com.quataro.tkozove.fragment.HomeFragment;
import com.quataro.tkozove.fragment.SettingsFragment;
import com.quataro.tkozove.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * The launcher screen: a navigation drawer (entry 0 the call log, entry 1 the settings) beside the
 * content area, which shows the call log when first created.
 */
public class MainActivity extends Activity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Indexed by drawer position: displayView reads titles from it, and the adapter draws its rows
     * from it.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_slidermenu);

        navDrawerItems = new ArrayList<>();
        // One item per string of nav_drawer_items, in array order, so a clicked row's position is
        // also its index in navDrawerItems.
        for (String title : getResources().getStringArray(R.array.nav_drawer_items)) {
            navDrawerItems.add(new NavDrawerItem(title));
        }
        mDrawerList.setAdapter(new NavDrawerListAdapter(this, navDrawerItems));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });

        // Shows the home button, whose click onOptionsItemSelected turns into opening the drawer.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the fragment that was already shown, so a
        // new one is added only on first creation.
        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button opens the drawer.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(mDrawerList);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the fragment of the drawer entry at position: 0 the call log, 1 the settings.
     */
    private void displayView(int position) {
        // Any position other than 0 gives the settings; each call builds a new fragment, and
        // replace removes the one shown before.
        Fragment fragment = position == 0 ? new HomeFragment(navDrawerItems) : new SettingsFragment();
        getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();

        // Marks the chosen row, retitles the activity from the same item, and closes the drawer so
        // the new content is visible; position must lie within navDrawerItems or get throws.
        mDrawerList.setItemChecked(position, true);
        setTitle(navDrawerItems.get(position).getTitle());
        mDrawerLayout.closeDrawer(mDrawerList);
    }
}
