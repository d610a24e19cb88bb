/*
 * Adapts a list of Video objects to fragment_select_video_item rows, each with the video's name
 * and a downloaded icon whose visibility follows the video's status; ids are row positions.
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
 * Rows of a class's videos: the name, and the downloaded mark on those whose status is 1.
 */
public class SelectVideoListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Video> videos;

	public SelectVideoListAdapter(Context context, List<Video> videos) {
		inflater = LayoutInflater.from(context);
		// Kept by reference, so changes to the caller's list show after the adapter is refreshed.
		this.videos = videos;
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
		View rowView = convertView != null ? convertView : inflater.inflate(R.layout.fragment_select_video_item, parent, false);
		TextView nameTv = (TextView) rowView.findViewById(R.id.fra_select_video_item_videoname);
		nameTv.setText(videos.get(position).getName());
		View downloadedIcon = rowView.findViewById(R.id.fra_select_video_item_video_download_status_icon);
		// Only 1 shows the icon; 0 or any other value hides it with GONE, which also frees its
		// space. Both branches set it because a recycled row may carry the previous video's
		// visibility.
		downloadedIcon.setVisibility(videos.get(position).getDownloadStatus() == 1 ? View.VISIBLE : View.GONE);
		return rowView;
	}
}
