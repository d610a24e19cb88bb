/*
 * Loads the video list of one course category from the server, marks each video with its local
 * download status, and shows it as a list. A tap opens either an external viewer for Flash files
 * or VideoActivity for the rest. getData runs from onCreateView and again on every onResume, so
 * statuses are read again from DownloadedDBHelper each time the fragment comes back. The reply
 * arrives in onResponseListener, which fills videos, builds the adapter and click handler, and
 * sets isLoadDataFinish. getVideos gives the host the list only after that, and the loading
 * listener brackets each fetch with start and finish calls.
 */
package com.ralnetro.gcymobileclass.fragment;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.VideoActivity;
import com.ralnetro.gcymobileclass.adapter.SelectVideoListAdapter;
import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.network.ConnectionDetector;
import com.ralnetro.gcymobileclass.data.network.JsonDataService;
import com.ralnetro.gcymobileclass.listener.GetDataRespListener;
import com.ralnetro.gcymobileclass.listener.OnLoadingDataListener;
import com.ralnetro.gcymobileclass.listener.OnResumeListener;
import com.ralnetro.gcymobileclass.model.Result;
import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.multhreaddownloader.DownloadedDBHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 课程视频选择碎片，一些初始化在OnCreateView()，一些初始化在onResume()
 */
@SuppressLint("ValidFragment")
public class SelectVideoFrag extends Fragment implements GetDataRespListener {

    private ListView videoListView;
    private ConnectionDetector connectionDetector;
    private SelectVideoListAdapter videoListAdapter;
    /**
     * Static, so it is shared by every instance and holds the activity of whichever instance last
     * created its view.
     */
    private static Context context;
    private OnResumeListener resumeListener;
    private List<Video> videos;
    private String classId;
    /**
     * Used both as a key for download status lookups and as the title handed to VideoActivity.
     */
    private String className;
    // 用于通知activity，碎片加载数据时需要显示进度条，加载完成了，需要隐藏进度条
    private OnLoadingDataListener loadingDataListener;
    private Button backBtn;
    private View view;
    // 判断播放数据是否加载完成
    private boolean isLoadDataFinish = false;
    private String videoName;
    private String allVideoUrl;
    private String videoUrl;

    public SelectVideoFrag(String classId, String className) {
        this.classId = classId;
        this.className = className;
    }

    /**
     * 获取视频列表对象
     */
    public List<Video> getVideos() {
        // Returns null until the first successful reply; after that the flag stays true, so a
        // later failed refresh still returns the last loaded list.
        if (!isLoadDataFinish) {
            return null;
        }
        return videos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        context = getActivity();
        connectionDetector = new ConnectionDetector(context);
        view = inflater.inflate(R.layout.fragment_select_video, null);
        videoListView = (ListView) view.findViewById(R.id.frag_select_video_lv);
        getData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeListener != null) {
            resumeListener.onResume();
        }
        // Runs after the resume listener; with the call in onCreateView, a first display sends two
        // requests.
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // onLoadingStart fires before the network check. When offline, a toast and onLoadingFinish
        // follow.
        if (loadingDataListener != null) {
            loadingDataListener.onLoadingStart();
        }
        if (connectionDetector.isConnectingToInternet()) { // 若网络是可以连接的
            JsonDataService<Result<List<Video>>> ds = new JsonDataService<Result<List<Video>>>(new TypeToken<Result<List<Video>>>() {
            });
            // classId is appended unencoded as class_id.
            ds.getDataFromUrl(Constants.HOST_URL + "/api.php?method=videoList&class_id=" + classId, this);
        } else {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            if (loadingDataListener != null) {
                loadingDataListener.onLoadingFinish();
            }
        }
    }

    public void setOnResumeListener(OnResumeListener resumeListener) {
        this.resumeListener = resumeListener;
    }

    @Override
    public void onResponseListener(Object result) {
        final Result<List<Video>> gcyclasses = (Result<List<Video>>) result;
        if (gcyclasses.getStatus().equals("0")) {
            // The server's list is used directly and later handed to VideoActivity, so the status
            // and class name set below travel with it.
            videos = gcyclasses.getData();

            DownloadedDBHelper helper = new DownloadedDBHelper(context);
            for (int i = 0; i < videos.size(); i++) {
                videoName = videos.get(i).getName();
                allVideoUrl = videos.get(i).getUrl();
                // Status comes from the local database keyed by class name and video name, so two
                // videos with the same name in one class get the same status.
                videos.get(i).setDownloadStatus(helper.getVideoStatus(className, videoName));
                videos.get(i).setClassName(className);
            }
            // Closed here because a new helper is opened on every reply.
            helper.close();

            videoListAdapter = new SelectVideoListAdapter(context, videos);
            videoListView.setAdapter(videoListAdapter);
            videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    videoName = videos.get(position).getName();
                    videoUrl = videos.get(position).getUrl();
                    // Either the URL or the name may carry the suffix; e.g. URL "/files/intro.swf"
                    // opens HOST_URL + "/files/intro.swf" in whatever app handles ACTION_VIEW for
                    // it.
                    if (videoUrl.endsWith(".swf") || videoName.endsWith
                            (".swf")) {
                        Intent player = new Intent();
                        player.setAction(Intent.ACTION_VIEW);
                        String cVideoUrl = Constants.HOST_URL
                                + videoUrl;
                        Uri content_url = Uri.parse(cVideoUrl);
                        player.setData(content_url);
                        startActivity(player);
                    } else {
                        Log.i("videoName", videoName);
                        Intent intent = new Intent(context, VideoActivity.class);
                        // The player gets the tapped index, the category title and the full list
                        // so it can move between videos.
                        intent.putExtra("VideoPosition", position);
                        intent.putExtra("CLASS_TITLE", SelectVideoFrag.this.className);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Videos", (Serializable) videos);
                        intent.putExtra("Videos", bundle);
                        startActivity(intent);
                    }
                }
            });
            // Set only on success and never cleared.
            isLoadDataFinish = true;
        } else {
            Toast.makeText(context, "数据正在更新中，请稍等", Toast.LENGTH_SHORT).show();
        }
        // Called on both branches so the host's progress indicator is hidden either way.
        if (loadingDataListener != null) {
            loadingDataListener.onLoadingFinish();
        }
    }

    @Override
    public void onResponseWithErrowListener(Object result, int errowCode) {
        // The error code is ignored, and videos keeps whatever an earlier reply loaded.
        Toast.makeText(context, "数据正在更新中，请稍等", Toast.LENGTH_SHORT).show();
        if (loadingDataListener != null) {
            loadingDataListener.onLoadingFinish();
        }
    }

    public void setOnLoadingDataListener( OnLoadingDataListener loadingDataListener) {
        this.loadingDataListener = loadingDataListener;
    }

}
