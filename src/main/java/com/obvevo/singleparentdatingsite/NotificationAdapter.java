/*
 * Shows Notification items in a ListView, one line of stock single-text row per item. getView
 * reuses a recycled row when one is given and inflates a new row only otherwise, then fills it
 * from the item at that position.
 */
package com.obvevo.singleparentdatingsite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<Notification> {

	private Context context;
	private List<Notification> itemList;

	public NotificationAdapter(Context context, List<Notification> objects) {
		super(context, R.layout.list_search_item, objects);
		this.context = context;
		this.itemList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initView(position, convertView, parent);
	}

	private View initView(int position, View convertView, ViewGroup parent) {

		// Only inflate the view if it is null
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}

		// itemList is the same list given to the superclass, so positions match the adapter's
		// count.
		Notification item = itemList.get(position);
		TextView textView = (TextView) convertView
				.findViewById(android.R.id.text1);

		// Null or empty text is set to an empty string so a recycled row never keeps its earlier
		// item's text.
		if (!TextUtils.isEmpty(item.Text))
			textView.setText(item.Text);
		else
			textView.setText("");

		return convertView;
	}

}
