/*
 * Shows two Wi-Fi-only switches, one for playback and one for download, plus an About entry.
 * onCreateView reads both flags from SharedPreferencesLocalData under PLAY_WITH_WIFI and
 * DOWNLOAD_WITH_WIFI, ticks the boxes to match, then saves every later change back under the same
 * keys. About taps and resume events go to listeners set by the host.
 */
package com.ralnetro.gcymobileclass.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.data.local.SharedPreferencesLocalData;
import com.ralnetro.gcymobileclass.listener.OnResumeListener;

/**
 * 设置碎片
 */
public class SettingFrag extends Fragment{
	
	private OnAboutClickListener aboutClickListener;
	private OnResumeListener resumeListener;
	private SharedPreferencesLocalData preferencesLocalData;
	private CheckBox playCheck,downloadCheck;
	private boolean isPlayCheck,isDownloadCheck;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, null);
		
		// 关于
		view.findViewById(R.id.frag_setting_about_tv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps made before a listener is set are ignored.
						if(aboutClickListener != null){
							aboutClickListener.onClick();
						}
					}
				});

		playCheck = (CheckBox) view.findViewById(R.id.frag_setting_play_check);
		downloadCheck = (CheckBox) view.findViewById(R.id.frag_setting_download_check);
		// 获取本地储存中是否有相应选项的数据
		preferencesLocalData = new SharedPreferencesLocalData(getActivity());
		isPlayCheck = preferencesLocalData.getBooleanInfo("PLAY_WITH_WIFI");
		isDownloadCheck = preferencesLocalData.getBooleanInfo("DOWNLOAD_WITH_WIFI");
		// Boxes are only ever ticked here, never cleared, so an unset or false flag leaves the
		// layout's default state.
		if (isPlayCheck) {
			playCheck.setChecked(true);
		}
		if (isDownloadCheck) {
			downloadCheck.setChecked(true);
		}
		// 选项变化时保存到本地
		playCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved at once; there is no separate save step.
				preferencesLocalData.saveBooleanInfo("PLAY_WITH_WIFI", isChecked);

			}
		});
		downloadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferencesLocalData.saveBooleanInfo("DOWNLOAD_WITH_WIFI", isChecked);
			}
		});
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(resumeListener != null){
			resumeListener.onResume();
		}
	}

	
	public void setOnResumeListener(OnResumeListener resumeListener){
		this.resumeListener = resumeListener;

	}
	
	public interface OnAboutClickListener {
		public void onClick();
	}
	
	public void setOnAboutClickListener(OnAboutClickListener li){
		this.aboutClickListener = li;
	}
	

}
