/*
 * Shows the videos recorded in DownloadedDBHelper as a list, with a no-data text when there are
 * none. onCreateView reads the list once, builds the adapter and makes the operation text toggle
 * the adapter's delete mode. A tap goes to onItemClick, which either only logs a document-type
 * name or hands the whole list plus the tapped position to VideoActivity. getFileUri turns a video
 * into a local SD path or a remote URL and records in fileCanRead whether local storage was
 * available.
 */
package com.ralnetro.gcymobileclass.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.VideoActivity;
import com.ralnetro.gcymobileclass.adapter.DownloadedListAdapter;
import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.local.FileHelper;
import com.ralnetro.gcymobileclass.listener.OnResumeListener;
import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.multhreaddownloader.DownloadedDBHelper;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 已经下载的视频的碎片
 */
public class DownloadedFrag extends Fragment implements AdapterView.OnItemClickListener {

	private OnResumeListener resumeListener;
	private ListView videoListView;
	private List<Video> videos;
	private Boolean fileCanRead;
	private String uriStr;
	private Uri uriPath;
	private Context context;
	private boolean isShowDelBtn = false;
	private String videoName;

	@Override
	public void onResume() {
		super.onResume();
		if (resumeListener != null) {
			resumeListener.onResume();
		}
	}

	public void setOnResumeListener(OnResumeListener resumeListener) {
		this.resumeListener = resumeListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_downloaded_video, null);
		context = getActivity();
		videoListView = (ListView) view.findViewById(R.id.frag_downloaded_video_lv);
		videoListView.setOnItemClickListener(this);

		DownloadedDBHelper dbHelper = new DownloadedDBHelper(context);
		videos = dbHelper.getDownloadedVideos();

		// A null and an empty result are treated alike: only the no-data text is shown and the
		// list gets no adapter.
		if (videos == null || videos.size() == 0) {
			view.findViewById(R.id.frag_downloaded_video_nodata_tv).setVisibility(View.VISIBLE);
		} else {
			videoListView.setAdapter(new DownloadedListAdapter(getActivity(),videos, isShowDelBtn));
			for (int i = 0; i < videos.size(); i++) {
				// Each pass overwrites uriPath, videoName and uriStr, so after the loop they hold
				// the values for the last video; getFileUri can also show the no-SD toast once for
				// each video with status 1.
				uriPath = getFileUri(videos.get(i));
				FileHelper helper = new FileHelper(context);
				videoName = videos.get(i).getName();
				uriStr = helper.getSDPATH() + "/" + videoName;
			}
		}

		// 删除和完成按钮
		view.findViewById(R.id.frag_downloaded_video_operation_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode flips even when the list is empty, so it still alternates on every tap;
				// a new adapter is built only when there are videos to show.
				if(!isShowDelBtn){
					isShowDelBtn = true;
				}else{
					isShowDelBtn = false;
				}
				if(videos == null || videos.size() == 0){
					return;
				}
				videoListView.setAdapter(new DownloadedListAdapter(getActivity(),videos, isShowDelBtn));
			}
		});

		return view;
	}


	/**
	 * 获取需要打开文件的URI
	 *
	 */
	private Uri getFileUri(Video video){
			// The file name is the last path segment of the URL, e.g. "/upload/course/a.mp4" gives
			// "a.mp4"; a URL with no slash yields the whole string.
			String [] strSplit = video.getUrl().split("/");
			final String fileName = strSplit[strSplit.length - 1];

			// Status 1 means the file is on local storage; any other status streams from
			// Constants.HOST_URL plus the stored URL.
			if(video.getDownloadStatus() == 1){
				FileHelper helper = new FileHelper(context);
				if(helper.hasSD()){
					String uriStr = helper.getSDPATH() + "/" + fileName;
					fileCanRead = true;
					return Uri.parse(uriStr);
				}else{
					Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
					fileCanRead = false;
					return null;
				}
			}else {
				return Uri.parse(Constants.HOST_URL + video.getUrl());
			}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		videoName = videos.get(position).getName();
		// Names ending in .doc, .ppt, .pdf or .swf only log the name and open nothing; every other
		// name opens VideoActivity.
		if (videoName.endsWith(".doc") || videoName.endsWith(".ppt") || videoName.endsWith(".pdf")|| videoName.endsWith(".swf")) {
			File pathFile = new File("uriStr");
			System.out.println("videoName" + videoName);
			Log.i("videoName", videoName);
			System.out.println("videoName" + videoName);
			Log.i("videoName", videoName);
		} else {
			Intent intent = new Intent(context, VideoActivity.class);
			intent.putExtra("VideoPosition", position);

			Bundle bundle = new Bundle();
			// The cast succeeds only if the list object returned by DownloadedDBHelper is itself
			// Serializable.
			bundle.putSerializable("Videos", (Serializable) videos);
			intent.putExtra("Videos", bundle);
			startActivity(intent);
		}
	}

}
