/*
 * Stand-in for the SlidingMenu library (not served by any registry): a menu layer over the
 * activity's content that showMenu() shows and closeMenu() hides. Only the members this app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private View menu;

	public SlidingMenu(Activity activity) {
		super(activity);
	}

	public void setMenu(int layoutId) {
		menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		menu.setVisibility(GONE);
		addView(menu);
	}

	/** Lays the menu over the activity's content view, or over its whole window. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = slideStyle == SLIDING_CONTENT
				? (ViewGroup) activity.findViewById(android.R.id.content)
				: (ViewGroup) activity.getWindow().getDecorView();
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The width of the content left uncovered beside the open menu. */
	public void setBehindOffset(int offset) {
		((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
		menu.requestLayout();
	}

	public void showMenu() {
		menu.setVisibility(VISIBLE);
	}

	public void closeMenu() {
		menu.setVisibility(GONE);
	}
}
