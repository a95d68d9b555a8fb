/*
 * Backs the drawer ListView with the list MainActivity passes in. It keeps a reference to that
 * list rather than a copy, so later changes to the items show the next time the rows are drawn.
 * getView reuses a recycled row when the ListView offers one and otherwise inflates
 * drawer_list_item. It then rewrites both the title and the counter, so no text or visibility left
 * over from the row's earlier item survives.
 */
package com.quataro.tkozove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataro.tkozove.R;
import com.quataro.tkozove.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Binds NavDrawerItem entries to drawer_list_item rows: the title, and the counter when it is set
 * visible.
 */
public class NavDrawerListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; MainActivity's click handler uses only the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent but false for attach lets the row get parent layout params, while the
            // ListView adds the row itself; adding it here would throw.
            view = inflater.inflate(R.layout.drawer_list_item, parent, false);
        }

        NavDrawerItem item = navDrawerItems.get(position);
        TextView title = view.findViewById(R.id.title);
        title.setText(item.getTitle());

        TextView counter = view.findViewById(R.id.counter);
        if (item.getCounterVisibility()) {
            // The count is a String, so the CharSequence overload of setText is used rather than
            // the one that takes a resource id.
            counter.setText(item.getCount());
            counter.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.GONE);
        }
        return view;
    }
}
