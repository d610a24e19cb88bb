/*
 * Lays out lessons three per group row of an ExpandableListView, and a group's children lay out
 * the sublessons of one chosen lesson, also three per row. Tapping a lesson button stores its
 * column in arrowPosition, collapses any other open group and expands this one, so the children
 * read from lesson groupPosition*3+arrowPosition. Tapping the same button again leaves the group
 * collapsed, with lastOpenPosition and lastArrowPosition used to spot the repeat. Tapping a
 * sublesson starts GCYFragmentActivity with its name and id. The ExpandableListView passed in must
 * be the one using this adapter, since the click handlers expand and collapse groups on it.
 */
package com.ralnetro.gcymobileclass.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ralnetro.gcymobileclass.GCYFragmentActivity;
import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.model.Lesson;
import com.ralnetro.gcymobileclass.model.SubLesson;

import java.util.ArrayList;
import java.util.List;

public class SelectCourseXListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Flat list; group g covers indexes 3g to 3g+2.
	 */
	private ArrayList<Lesson> lessons;
	/**
	 * Column 0..2 last clicked in a group row, and -1 before any click. Child methods read
	 * lessons[groupPosition * 3 + arrowPosition], so it must be set before a group expands. All
	 * groups share this one value, so opening a group closes the one open before.
	 */
	private int arrowPosition = -1;// 箭头的位置
	/**
	 * Group and column expanded by the last click, or -2 when none; -2 never equals a group
	 * position or column, so after a reset the next click always expands.
	 */
	private int lastOpenPosition = -2;
	private int lastArrowPosition = -2;

	private ExpandableListView expandableListView;

	@SuppressLint("UseSparseArrays")
	public SelectCourseXListAdapter(Context context, ArrayList<Lesson> lessons, ExpandableListView expandableListView) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.lessons = lessons;
		this.expandableListView = expandableListView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are built in getChildView from lessons and arrowPosition, not from this value.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 列表的二级目录
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		// Lesson index from group and chosen column, e.g. group 1 with column 2 reads lesson 5.
		final List<SubLesson> subLessons = lessons.get(groupPosition * 3 + arrowPosition).getSublist();

		// A new row is inflated on each call; convertView is not reused.
		View view = inflater.inflate(R.layout.activity_select_course_xlist_child_item, null);

		Button button0 = (Button) view.findViewById(R.id.act_select_course_xlist_child_item_button0);
		Button button1 = (Button) view.findViewById(R.id.act_select_course_xlist_child_item_button1);
		Button button2 = (Button) view.findViewById(R.id.act_select_course_xlist_child_item_button2);

		// Button k of child row r opens sublesson r*3+k, e.g. row 2 button 1 opens sublesson 7.
		button0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GCYFragmentActivity.class);
				intent.putExtra("CLASS_TITLE", subLessons.get(childPosition * 3 + 0).getName());
				intent.putExtra("COURSE_ID", subLessons.get(childPosition * 3 + 0).getId());
				context.startActivity(intent);
			}
		});

		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GCYFragmentActivity.class);
				intent.putExtra("CLASS_TITLE", subLessons.get(childPosition * 3 + 1).getName());
				intent.putExtra("COURSE_ID", subLessons.get(childPosition * 3 + 1).getId());
				context.startActivity(intent);
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GCYFragmentActivity.class);
				intent.putExtra("CLASS_TITLE", subLessons.get(childPosition * 3 + 2).getName());
				intent.putExtra("COURSE_ID", subLessons.get(childPosition * 3 + 2).getId());
				context.startActivity(intent);
			}
		});

		LinearLayout arrow00 = (LinearLayout) view.findViewById(R.id.act_select_course_xlist_child_item_arrow00);
		LinearLayout arrow01 = (LinearLayout) view.findViewById(R.id.act_select_course_xlist_child_item_arrow01);
		LinearLayout arrow02 = (LinearLayout) view.findViewById(R.id.act_select_course_xlist_child_item_arrow02);

		// Columns past the end are hidden, e.g. with 7 sublessons, row 2 shows only sublesson 6
		// and hides buttons 1 and 2.
		if (childPosition * 3 + 0 < subLessons.size()) {
			button0.setText(subLessons.get(childPosition * 3 + 0).getName());
		} else {
			button0.setVisibility(View.INVISIBLE);
		}
		if (childPosition * 3 + 1 < subLessons.size()) {
			button1.setText(subLessons.get(childPosition * 3 + 1).getName());
		} else {
			button1.setVisibility(View.INVISIBLE);
		}
		if (childPosition * 3 + 2 < subLessons.size()) {
			button2.setText(subLessons.get(childPosition * 3 + 2).getName());
		} else {
			button2.setVisibility(View.INVISIBLE);
		}

		// Only the first child row marks the open column, with the arrow placed under it.
		if (childPosition == 0) {
			switch (arrowPosition) {
			case 0:
				arrow00.setVisibility(View.VISIBLE);
				arrow01.setVisibility(View.INVISIBLE);
				arrow02.setVisibility(View.INVISIBLE);
				break;
			case 1:
				arrow00.setVisibility(View.INVISIBLE);
				arrow01.setVisibility(View.VISIBLE);
				arrow02.setVisibility(View.INVISIBLE);
				break;
			case 2:
				arrow00.setVisibility(View.INVISIBLE);
				arrow01.setVisibility(View.INVISIBLE);
				arrow02.setVisibility(View.VISIBLE);
				break;
			}
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Rounds up: 7 sublessons give 3 rows, 6 give 2.
		int childCount = lessons.get(groupPosition * 3 + arrowPosition).getSublist().size();
		if (childCount % 3 != 0)
			return childCount / 3 + 1;
		return childCount / 3;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// Same rounding for groups: 10 lessons give 4 groups, the last holding only lesson 9.
		int lessonSize = lessons.size();
		if (lessonSize % 3 != 0)
			return lessonSize / 3 + 1;
		return lessonSize / 3;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.activity_select_course_xlist_item, null);

		Button button0 = (Button) view.findViewById(R.id.act_select_course_xlist_item_button0);
		Button button1 = (Button) view.findViewById(R.id.act_select_course_xlist_item_button1);
		Button button2 = (Button) view.findViewById(R.id.act_select_course_xlist_item_button2);
		// In the last group, columns with no lesson are hidden.
		if (groupPosition * 3 < lessons.size()) {
			button0.setText(lessons.get(groupPosition * 3).getName());
		} else {
			button0.setVisibility(View.INVISIBLE);
		}
		if (groupPosition * 3 + 1 < lessons.size()) {
			button1.setText(lessons.get(groupPosition * 3 + 1).getName());
		} else {
			button1.setVisibility(View.INVISIBLE);
		}
		if (groupPosition * 3 + 2 < lessons.size()) {
			button2.setText(lessons.get(groupPosition * 3 + 2).getName());
		} else {
			button2.setVisibility(View.INVISIBLE);
		}

		button0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before expanding, because expanding the group calls getChildrenCount and
				// getChildView, which read it.
				arrowPosition = 0;
				// Collapsing first means a group that is already open rebuilds its children for
				// the new column when it expands again.
				expandableListView.collapseGroup(groupPosition);
				// Same group and column as the last expand: the group stays collapsed and the
				// tracking resets, so this click toggles it closed.
				if (lastOpenPosition == groupPosition && lastArrowPosition == arrowPosition) {
					lastOpenPosition = -2;
					lastArrowPosition = -2;
				} else {
					if (lastOpenPosition >= 0) // 各组共用 arrowPosition，同时只展开一组
						expandableListView.collapseGroup(lastOpenPosition);
					expandableListView.expandGroup(groupPosition);
					// Recorded for the next click's toggle check and for collapsing this group
					// when another opens.
					lastOpenPosition = groupPosition;
					lastArrowPosition = arrowPosition;
				}
			}
		});

		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as the first button, for column 1.
				arrowPosition = 1;
				expandableListView.collapseGroup(groupPosition);
				if (lastOpenPosition == groupPosition && lastArrowPosition == arrowPosition) {
					lastOpenPosition = -2;
					lastArrowPosition = -2;
				} else {
					if (lastOpenPosition >= 0) // 各组共用 arrowPosition，同时只展开一组
						expandableListView.collapseGroup(lastOpenPosition);
					expandableListView.expandGroup(groupPosition);
					lastOpenPosition = groupPosition;
					lastArrowPosition = arrowPosition;
				}
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps, for column 2.
				arrowPosition = 2;
				expandableListView.collapseGroup(groupPosition);
				if (lastOpenPosition == groupPosition && lastArrowPosition == arrowPosition) {
					lastOpenPosition = -2;
					lastArrowPosition = -2;
				} else {
					if (lastOpenPosition >= 0) // 各组共用 arrowPosition，同时只展开一组
						expandableListView.collapseGroup(lastOpenPosition);
					expandableListView.expandGroup(groupPosition);
					lastOpenPosition = groupPosition;
					lastArrowPosition = arrowPosition;
				}
			}
		});
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Group and child ids are their positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; the buttons inside them take the clicks.
		return false;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so changes to it affect what
	 * getGroupCount and the rows read.
	 */
	public ArrayList<Lesson> getLessons() {
		return lessons;
	}

}
