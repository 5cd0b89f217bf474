/*
 * Turns a list of ResultProfile search results into rows of the list_search_item layout, and uses
 * the same rows for both the list view and the drop-down view. Each row shows the username and
 * loads the photo from its URL with Ion. It also joins age, place and bio into one comma-separated
 * description, leaving out any that are empty.
 */
package com.obvevo.singleparentdatingsite;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class ResultProfileAdapter extends ArrayAdapter {

    private final Context context;

    /**
     * The same list is passed to super, and initView reads it by position, so items added through
     * the adapter show up here too.
     */
    private final List<ResultProfile> itemList;

    public ResultProfileAdapter(Context context, List<ResultProfile> objects) {
        super(context, R.layout.list_search_item, objects);
        this.context = context;
        this.itemList = objects;
    }

    /**
     * Adds items one by one through ArrayAdapter.add, which notifies observers after each add
     * while notifyOnChange is on.
     */
    public void myAddAll(List<ResultProfile> objects){
        for (int i=0;i<objects.size();i++) {
            add(objects.get(i));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every view in it is set again below, so nothing from the
        // previous item remains.
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_search_item, parent, false);
        }

        ResultProfile item = itemList.get(position);

        TextView textView = (TextView) rowView.findViewById(R.id.username);
        if (!TextUtils.isEmpty(item.Username)) {
            textView.setText(item.Username);
        } else {
            // Cleared explicitly because a recycled row would otherwise keep the previous
            // username.
            textView.setText("");
        }


        ImageView imageView = (ImageView) rowView.findViewById(R.id.photo);
        Log.w("photo_url",item.Photo);
        Ion.with(context)
                .load(item.Photo)
                .withBitmap()
                .intoImageView(imageView);

        TextView descTextView = (TextView) rowView.findViewById(R.id.description);
        List<String> descList=new ArrayList<String>();
        // For example, if Helper.BirthDateToAge yields "34", the place is "Leeds" and the bio is
        // empty, the description reads "34, Leeds".
        if (!TextUtils.isEmpty(item.BirthDate)) {
            descList.add(Helper.BirthDateToAge(item.BirthDate));
        }
        if (!TextUtils.isEmpty(item.Place)) {
            descList.add(item.Place);
        }
        if (!TextUtils.isEmpty(item.Bio)) {
            descList.add(item.Bio);
        }
        String description = TextUtils.join(", ",descList);
        descTextView.setText(description);

        return rowView;
    }
}
