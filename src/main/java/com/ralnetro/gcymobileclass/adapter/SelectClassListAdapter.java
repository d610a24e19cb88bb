/*
 * Adapts a list of GCYClass objects to fragment_select_class_item rows that show each class's
 * name, with the row position as its id.
 */
package com.ralnetro.gcymobileclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.model.GCYClass;

import java.util.List;

/**
 * Rows of the classes of a course.
 */
public class SelectClassListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GCYClass> classes;

	public SelectClassListAdapter(Context context, List<GCYClass> classes) {
		inflater = LayoutInflater.from(context);
		// Kept by reference, so getCount and getView follow later changes to the caller's list.
		this.classes = classes;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is recycled; the name is set every time so a reused row
		// shows the right class.
		View rowView = convertView != null ? convertView : inflater.inflate(R.layout.fragment_select_class_item, parent, false);
		TextView nameTv = (TextView) rowView.findViewById(R.id.frag_select_class_item_teachername);
		nameTv.setText(classes.get(position).getName());
		return rowView;
	}
}
