/*
 * Lists downloaded videos by name and inflates a new row on every call. When the delete flag is
 * set, each row's button deletes the video's file through FileHelper, using the last path segment
 * of its URL as the file name. It then deletes the database record by video name, removes the
 * video from the list and redraws.
 */
package com.ralnetro.gcymobileclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.data.local.FileHelper;
import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.multhreaddownloader.DownloadedDBHelper;

import java.util.List;

/**
 * 下载后的视频列表界面：给视频列表
 */
public class DownloadedListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Video> videos;
	/**
	 * Fixed at construction; decides for all rows whether the delete button shows.
	 */
	private boolean isShowDelBtn = false;

	public DownloadedListAdapter(Context context, List<Video> videos, boolean isShowDelBtn) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.videos = videos;
		this.isShowDelBtn = isShowDelBtn;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView;
		rowView = inflater.inflate(R.layout.fragment_downloaded_video_item, null);
		final TextView videoNameTv = (TextView) rowView.findViewById(R.id.fra_downloaded_video_item_videoname);
		Button delBtn = (Button) rowView.findViewById(R.id.fra_downloaded_video_item_del_btn);
		if (isShowDelBtn) {
			delBtn.setVisibility(View.VISIBLE);
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] urlss = videos.get(position).getUrl().split("/");
					// Last segment after splitting on "/", e.g. "a/b/lesson1.mp4" gives
					// "lesson1.mp4".
					String filename = urlss[urlss.length - 1];
					FileHelper fileHelper = new FileHelper(context);
					fileHelper.deleteSDFile(filename);

					// 从数据库中删除
					DownloadedDBHelper dDbHelper = new DownloadedDBHelper(context);
					dDbHelper.del(videos.get(position).getName());

					// Removes from the caller's list, so getCount drops by one on the redraw.
					videos.remove(position);
					notifyDataSetChanged();
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so the row layout stays the
			// same.
			delBtn.setVisibility(View.INVISIBLE);
		}
		videoNameTv.setText(videos.get(position).getName());
		return rowView;
	}
}
