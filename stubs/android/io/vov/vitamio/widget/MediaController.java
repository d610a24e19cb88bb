/*
 * Stand-in for the Vitamio player library's MediaController: a bar of previous, play/pause,
 * download and next buttons over the bottom of the player's screen. Only the members this app
 * calls.
 */
package io.vov.vitamio.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MediaController extends LinearLayout {
	private VideoView player;
	private OnShownListener shownListener;
	private OnHiddenListener hiddenListener;
	private MediaPlayerControl2 control2;
	private final Button previousButton;
	private final Button pauseButton;
	private final Button downloadButton;
	private final Button nextButton;

	public MediaController(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setVisibility(GONE);
		previousButton = addButton("上一个");
		pauseButton = addButton("暂停");
		downloadButton = addButton("下载");
		nextButton = addButton("下一个");
		previousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (control2 != null) control2.previousVideo();
			}
		});
		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
					pauseButton.setText("播放");
				} else {
					player.start();
					pauseButton.setText("暂停");
				}
			}
		});
		downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (control2 != null) control2.download();
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (control2 != null) control2.nextVideo();
			}
		});
	}

	private Button addButton(String text) {
		Button button = new Button(getContext());
		button.setText(text);
		addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/** Puts the bar over the bottom of the player's screen. */
	void setMediaPlayer(VideoView player) {
		this.player = player;
		if (getParent() == null) {
			((Activity) getContext()).addContentView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	/**
	 * The bar stays up until hide() or a tap in this stub, whereas Vitamio's controller hides
	 * itself after a default timeout.
	 */
	public void show() {
		setVisibility(VISIBLE);
		if (shownListener != null) shownListener.onShown();
	}

	public void hide() {
		setVisibility(GONE);
		if (hiddenListener != null) hiddenListener.onHidden();
	}

	/** The stand-in's bar shows and hides without animation. */
	public void setAnimationStyle(int animationStyle) {
	}

	public void setOnShownListener(OnShownListener l) {
		shownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		hiddenListener = l;
	}

	public void setMediaPlayerControl2(MediaPlayerControl2 control2) {
		this.control2 = control2;
	}

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	public interface MediaPlayerControl2 {
		void previousVideo();

		void nextVideo();

		void download();
	}
}
