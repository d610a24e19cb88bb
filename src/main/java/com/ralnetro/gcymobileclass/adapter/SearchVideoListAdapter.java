/*
 * Adapts a list of Video objects to search_video_item rows that show only each video's name, with
 * the row position as its id.
 */
package com.ralnetro.gcymobileclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.model.Video;

import java.util.List;

/**
 * Rows of video names for the search screens.
 */
public class SearchVideoListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Video> videos;

	public SearchVideoListAdapter(Context context, List<Video> videos) {
		inflater = LayoutInflater.from(context);
		// The caller's list is kept by reference; addItem only appends to it, so the caller must
		// call notifyDataSetChanged for a new row to appear.
		this.videos = videos;
	}

	public void addItem(Video video) {
		videos.add(video);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its name text is reset.
		View rowView = convertView != null ? convertView : inflater.inflate(R.layout.search_video_item, parent, false);
		TextView nameTv = (TextView) rowView.findViewById(R.id.search_video_item_videoname);
		nameTv.setText(videos.get(position).getName());
		return rowView;
	}
}
