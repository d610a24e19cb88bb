/*
 * Binds a course's video list to rows that show each video's name and its download state, taken
 * from the Video's download status. A video that is not downloaded, or whose download failed,
 * shows an arrow. Tapping the arrow adds a row to the downloaded-videos database, marks the video
 * as downloading, tells the registered listener and redraws. A downloading video shows its
 * download info text in place of the icon. The handler redraws the whole list when sent
 * UPDATE_LISTVIEW, on the looper of the thread that built the adapter.
 */
package com.ralnetro.gcymobileclass.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.multhreaddownloader.DownloadedDBHelper;

import java.util.List;

/**
 * 可下载的视频列表
 */
public class DownloadVideoListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list, read on each bind; the click handler changes a video's status in this
	 * same list.
	 */
	private List<Video> videos;

	/**
	 * Optional; when null, a click still writes the database row and changes the status.
	 */
	private OnDownloadClickListener clickListener;
	
	private String className;// 视频列表属于哪门课程

	private static final int UPDATE_LISTVIEW = 0x401;
	
	private static final int ERROR = 0x402;

	/**
	 * Bound to the looper of the creating thread, so a message with what UPDATE_LISTVIEW sent from
	 * another thread redraws the list on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_LISTVIEW:
				notifyDataSetInvalidated();
				break;
			}
		}
	};

	public DownloadVideoListAdapter(Context context, String className, List<Video> videos) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.videos = videos;
		this.className = className;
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

	/**
	 * Kept in the row's tag so a recycled row skips the findViewById lookups.
	 */
	private final class ViewHolder {
		public TextView videoNameTv;
		public ImageView downloadStatusImg;
		public TextView downloadStatusTv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh helper for each bind, closed before returning.
		final DownloadedDBHelper dbHelper = new DownloadedDBHelper(context);
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_download_list_item, null);
			
			vh.videoNameTv = (TextView) convertView
					.findViewById(R.id.act_download_list_item_videoname_tv);
			vh.downloadStatusTv = (TextView) convertView
					.findViewById(R.id.act_download_list_item_video_download_status_icon_tv);
			vh.downloadStatusImg = (ImageView) convertView
					.findViewById(R.id.act_download_list_item_video_download_status_icon_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.videoNameTv.setText(videos.get(position).getName());
		
		// 0: 未下载
		// 1：已下载
		// 2：下载失败
		// 3: 下载中
		switch (videos.get(position).getDownloadStatus()) {
		// Failed downloads fall through to the not-downloaded case, so they show the same arrow
		// and can be started again.
		case 0: // 未下载
		case 2:
			vh.downloadStatusImg.setVisibility(View.VISIBLE);
			vh.downloadStatusTv.setVisibility(View.GONE);
			vh.downloadStatusImg.setImageResource(R.drawable.down_icon_arrow);
			// Set on every bind because a recycled row may have shown another position.
			vh.downloadStatusImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击后开始下载，并加入到下载列表
					ContentValues values = new ContentValues();
					values.put("name", videos.get(position).getName());
					// "3" matches the downloading status set on the video below.
					values.put("desc", "3");
					values.put("position",String.valueOf(position));
					values.put("classname", className);
					dbHelper.insert(values);
					
					// Changes the status in the shared list, so the redraw below shows the
					// download info text instead of the arrow.
					videos.get(position).setDownloadStatus(3);
					if (null != clickListener) {
						clickListener.onClick(position);
					}
					
					notifyDataSetChanged();
				}
			});
			break;
		case 1: // 已下载
			vh.downloadStatusImg.setVisibility(View.VISIBLE);
			vh.downloadStatusTv.setVisibility(View.GONE);
			vh.downloadStatusImg.setImageResource(R.drawable.class_icon_okdownload);
			break;
		case 3: // 下载中
			vh.downloadStatusImg.setVisibility(View.GONE);
			vh.downloadStatusTv.setVisibility(View.VISIBLE);
			vh.downloadStatusTv.setText(videos.get(position).getDownloadInfo());
			break;
		}
		dbHelper.close();
		return convertView;
	}

	public void setOnDownloadClickListener(OnDownloadClickListener listener) {
		clickListener = listener;
	}

	public interface OnDownloadClickListener {
		public void onClick(int position);
	}
}
