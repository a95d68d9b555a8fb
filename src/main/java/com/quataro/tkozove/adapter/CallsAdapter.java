/*
 * Feeds a ListView with CallInstance rows from a list that the adapter holds by reference, so the
 * rows follow whatever order and contents that list has. Each row is built in getView, which fills
 * in the name, number, picture, address and time, and puts a fallback in place of each missing
 * value.
 */
package com.quataro.tkozove.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataro.tkozove.R;
import com.quataro.tkozove.model.CallInstance;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class CallsAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    public List<CallInstance> list;

    /**
     * Keeps the given list itself rather than a copy, so changes made to it elsewhere are what
     * getCount and getView read.
     */
    public CallsAdapter(Context c, List<CallInstance> list) {
        this.context = c;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A recycled row view is reused as it is, and only a missing one is inflated.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.call_list_item, null);
        }

        CallInstance callInstance = list.get(position);

        if (callInstance != null) {

            TextView title = view.findViewById(R.id.title);
            // Recycled views keep their old text, so each field is set on both branches: a null
            // name shows the caller_unknown string, and a null number or address shows empty text.
            if(callInstance.getName() == null){
                title.setText(context.getResources().getString(R.string.caller_unknown));
            }else{
                title.setText(callInstance.getName());
            }

            TextView phonenumber = view.findViewById(R.id.phonenumber);
            if(callInstance.getTelephone() != null){
                phonenumber.setText(callInstance.getTelephone());
            }else{
                phonenumber.setText("");
            }

            ImageView image = view.findViewById(R.id.thumbnail);
            // Without a stored image URI, the default contacts icon is shown.
            if(callInstance.getContactImageUri() != null){
                image.setImageURI(Uri.parse(callInstance.getContactImageUri()));
            }else{
                image.setImageResource(R.drawable.ic_contacts);
            }

            TextView address = view.findViewById(R.id.address);
            if(callInstance.getAddress() != null){
                address.setText(callInstance.getAddress());
            }else{
                address.setText("");
            }

            TextView timestamp = view.findViewById(R.id.timestamp);
            // The pattern gives day.month.year. followed by 24-hour time with seconds.
            DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy. HH:mm:ss");
            timestamp.setText(sdf.format(callInstance.getDatum()));
        }
        return view;
    }

    public void onClick(View v) {
    }
}
