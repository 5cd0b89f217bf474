/*
 * Spinner adapter for ProfilePlace items that shows each place's Name in both the closed spinner
 * and its drop-down.
 */
package com.obvevo.singleparentdatingsite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ProfilePlaceAdapter extends ArrayAdapter<ProfilePlace> {

    public ProfilePlaceAdapter(Context context, List<ProfilePlace> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Relies on the simple spinner layouts, whose root is a TextView. Both views pass through
     * here, so the two lists show the same text.
     */
    private View showName(int position, View view) {
        ((TextView) view).setText(getItem(position).Name);
        return view;
    }
}
