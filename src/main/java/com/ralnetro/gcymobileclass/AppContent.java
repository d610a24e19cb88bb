/*
 * Process-wide Application object that screens reach through getApplication() or getInstance(). It
 * keeps a list of activities for exit() to finish, a back stack of activity hash codes maintained
 * by setCurrentActivity, and shared lists of string maps that screens read and replace through
 * plain getters and setters.
 */
package com.ralnetro.gcymobileclass;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * 如果处理完整区域里的数据，或视图里的数据，那么就可以放在Activity里；这样可以有效的控制生命周期<br/>
 * 如果是离活动无关又必须要长期运行的代码，建议放在Application。
 */

public class AppContent extends Application {

	/**
	 * Set in onCreate when the system creates the application, so after that point getInstance
	 * returns the running application object.
	 */
	private static AppContent instance;

	private boolean bIsExited_ = false;
	private List<Activity> activities = new ArrayList<Activity>();
	// 返回事件序列
	private Stack<Integer> beforeActivityHashCode = new Stack<Integer>();
	/**
	 * Last activity passed to setCurrentActivity; the next call compares against it to decide
	 * whether it goes onto the back stack.
	 */
	private Activity currentActivity;
	private List<HashMap<String, String>> group = new ArrayList<HashMap<String, String>>();
	private List<List<HashMap<String, String>>> child = new ArrayList<List<HashMap<String, String>>>();
	private List<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> newVideoList = new ArrayList<HashMap<String, String>>();

	public List<HashMap<String, String>> getNewVideoList() {
		return newVideoList;
	}

	public void setNewVideoList(List<HashMap<String, String>> newVideoList) {
		this.newVideoList = newVideoList;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public List<HashMap<String, String>> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<HashMap<String, String>> videoList) {
		this.videoList = videoList;
	}

	public synchronized static AppContent getInstance() {
		if (null == instance) {
			instance = new AppContent();
		}
		return instance;
	}

	public boolean isExited() {
		return bIsExited_;
	}

	/**
	 * Walks the list from the end so that removing by index does not shift entries still to be
	 * checked; destroyed activities are dropped before the new one is appended.
	 */
	public void addActivity(Activity activity) {
		// 已销毁的界面不再保留
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isDestroyed())
				activities.remove(i);
		}
		activities.add(activity);
	}

	public void exit() {
		super.onTerminate();
		for (Activity temp : activities) {
			temp.finish();
		}
		System.err.println(0);
	}

	/**
	 * Example: A resumes with an empty stack and becomes current. B resumes; A is current, has no
	 * parent and is not finishing, so A's hash is pushed. Back on A, its hash is on top, so it is
	 * popped, nothing is pushed, and hasBeforeActivity turns false. A null argument clears the
	 * whole stack.
	 */
	public void setCurrentActivity(Activity currentActivity) {

		if (currentActivity == null) {
			beforeActivityHashCode.clear();
		} else {
			// 如果是栈顶元素，则进行回退
			boolean bContinue = true;

			if (currentActivity != null && !beforeActivityHashCode.isEmpty()) {
				// A matching hash on top means the user returned to the previous screen, so the
				// entry is popped and the push step below is skipped.
				if (beforeActivityHashCode.peek().equals(currentActivity.hashCode())) {
					beforeActivityHashCode.pop();
					bContinue = false;
				}
			}
			if (bContinue) {
				// 把当前不是同一个子节点元素添加到后退空间中
				if (this.currentActivity != null
						&& (this.currentActivity.getParent() == null || currentActivity.getParent() == null
								|| this.currentActivity.getParent() == null
								|| currentActivity.getParent() == null || !this.currentActivity.getParent().equals(
								currentActivity.getParent()))) {
					// An activity that is finishing is never pushed, so a screen being closed
					// cannot later count as an earlier activity.
					if (!this.currentActivity.isFinishing()) {
						beforeActivityHashCode.push(this.currentActivity.hashCode());
					}
				}
			}
		}
		this.currentActivity = currentActivity;
	}

	public boolean hasBeforeActivity() {
		return !beforeActivityHashCode.isEmpty();
	}

	public List<List<HashMap<String, String>>> getChild() {
		return child;
	}

	public void setChild(List<List<HashMap<String, String>>> child) {
		this.child = child;
	}

	public List<HashMap<String, String>> getGroup() {
		return group;
	}

	public void setGroup(List<HashMap<String, String>> group) {
		this.group = group;
	}
}
