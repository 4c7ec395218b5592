/*
 * Binds User objects to rows of the given layout, reusing recycled rows when the list offers them.
 */
package com.kevin.health.pedometer.ImTalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.kevin.health.pedometer.ImTalk.po.User;
import com.kevin.health.pedometer.R;

import java.util.List;

/** Contact rows; the first row of each index letter shows the letter above it. */
public class ContactAdapter extends ArrayAdapter<User> {
	private final int resource;

	public ContactAdapter(Context context, int resource, List<User> users) {
		super(context, resource, users);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		User user = getItem(position);
		TextView header = (TextView) convertView.findViewById(R.id.header);
		// Each row is compared with the row above it, so the list must already be sorted by
		// header. For Amy, Alan, Bob, the letter shows above rows 0 and 2 only.
		boolean first = position == 0 || !user.getHeader().equals(getItem(position - 1).getHeader());
		header.setVisibility(first ? View.VISIBLE : View.GONE);
		// The text is set even when the header is hidden, so a recycled row never keeps another
		// contact's letter.
		header.setText(user.getHeader());
		((TextView) convertView.findViewById(R.id.name)).setText(user.getUsername());
		return convertView;
	}
}
