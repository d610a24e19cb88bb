/*
 * Fetches the course categories of one channel from the server and shows them as a list whose taps
 * are passed to the host. The channel id given to the constructor goes into the request URL.
 * getData runs once from onCreateView, and the JsonDataService reply arrives in onResponseListener
 * or onResponseWithErrowListener. The loading listener must be set before the view is created, or
 * onLoadingStart for this first load reaches no one. A tap reports both its position and the
 * category id, and resume events are forwarded through OnResumeListener.
 */
package com.ralnetro.gcymobileclass.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.adapter.SelectClassListAdapter;
import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.ConnectionDetector;
import com.ralnetro.gcymobileclass.data.network.JsonDataService;
import com.ralnetro.gcymobileclass.listener.GetDataRespListener;
import com.ralnetro.gcymobileclass.listener.OnLoadingDataListener;
import com.ralnetro.gcymobileclass.listener.OnResumeListener;
import com.ralnetro.gcymobileclass.model.GCYClass;
import com.ralnetro.gcymobileclass.model.Result;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 课程分类碎片
 */
@SuppressLint("ValidFragment")
public class SelectClassFrag extends Fragment implements GetDataRespListener {

	private ListView classListView;
	private Context context;
	private ConnectionDetector connectionDetector;
	private SelectClassListAdapter classListAdapter;
	private OnFragItemClickListener clickListener;
	private OnResumeListener resumeListener;
	// 用于通知activity，碎片加载数据时需要显示进度条，加载完成了，需要隐藏进度条
	private OnLoadingDataListener loadingDataListener;
	/**
	 * Appended unencoded as channel_id, e.g. "12" gives HOST_URL +
	 * "/api.php?method=class&channel_id=12".
	 */
	private String courseId = "";

	@SuppressLint("ValidFragment")
	public SelectClassFrag(String courseId) {
		this.courseId = courseId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getActivity();
		connectionDetector = new ConnectionDetector(context);
		View view = inflater.inflate(R.layout.fragment_select_class, null);
		classListView = (ListView) view
				.findViewById(R.id.frag_select_class_lv);
		// The fetch begins as soon as the view exists; the list stays empty until a successful
		// reply sets its adapter.
		getData();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (resumeListener != null) {
			resumeListener.onResume();
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// onLoadingStart fires before the network check. The two response callbacks call
		// onLoadingFinish, and so does the offline branch after its toast.
		if (loadingDataListener != null) {
			loadingDataListener.onLoadingStart();
		}
		if (connectionDetector.isConnectingToInternet()) {
			JsonDataService<Result<List<GCYClass>>> ds = new JsonDataService<Result<List<GCYClass>>>(
					new TypeToken<Result<List<GCYClass>>>() {
					});
			ds.getDataFromUrl(Constants.HOST_URL + "/api.php?method=class&channel_id=" + courseId, this);
		} else {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
			if (loadingDataListener != null) {
				loadingDataListener.onLoadingFinish();
			}
		}
	}

	/**
	 * Implemented by the host to receive taps; courseId here is the id of the tapped category, not
	 * the channel id given to the constructor.
	 */
	public interface OnFragItemClickListener {
		public void onFragItemClick(int position, String courseId);
	}

	public void setOnFragItemClickListener(OnFragItemClickListener li) {
		this.clickListener = li;
	}

	public void setOnResumeListener(OnResumeListener resumeListener) {
		this.resumeListener = resumeListener;
	}

	public void setOnLoadingDataListener(OnLoadingDataListener loadingDataListener) {
		this.loadingDataListener = loadingDataListener;
	}

	@Override
	public void onResponseListener(Object result) {
		final Result<List<GCYClass>> gcyclasses = (Result<List<GCYClass>>) result;
		// Status "0" marks success; any other status only shows the updating toast and leaves any
		// earlier adapter in place.
		if (gcyclasses.getStatus().equals("0")) {
			classListAdapter = new SelectClassListAdapter(context,
					gcyclasses.getData());
			classListView.setAdapter(classListAdapter);
			// The handler is attached only on success and reads ids from the same data list the
			// adapter shows, so positions match the rows.
			classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if (clickListener != null) {
						clickListener.onFragItemClick(position, gcyclasses.getData().get(position).getId());
					}
				}
			});
		} else {
			Toast.makeText(context, "数据正在更新中，请稍等", Toast.LENGTH_SHORT).show();
		}
		// Reached on both branches, so the host's progress indicator is hidden whether or not the
		// status was "0".
		if (loadingDataListener != null) {
			loadingDataListener.onLoadingFinish();
		}
	}

	@Override
	public void onResponseWithErrowListener(Object result, int errowCode) {
		// The error code is ignored; the user sees the same message as for a non-zero status.
		Toast.makeText(context, "数据正在更新中，请稍等", Toast.LENGTH_SHORT).show();
		if (loadingDataListener != null) {
			loadingDataListener.onLoadingFinish();
		}
	}

}
