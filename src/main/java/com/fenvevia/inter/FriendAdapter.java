/*
 * Binds a list of Friends to rows that show a name and a checkbox. The checked state lives in a
 * static map keyed by position, not in the rows. Building an adapter replaces that map and marks
 * every position unchecked. Other code reads or swaps the map through the static accessors, and
 * getView only reflects it.
 */
package com.fenvevia.inter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvevia.entity.Friends;
import com.prireren.activity.R;

import java.util.HashMap;
import java.util.List;

public class FriendAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private List<Friends> fList;
	/**
	 * Shared by every instance: the key is the row position and the value is that row's checked
	 * state.
	 */
	public static HashMap<Integer, Boolean> isSelected;

	@SuppressLint("UseSparseArrays")
	public FriendAdapter(Context context,List<Friends> fList) {
		super();
		this.context = context;
		this.fList = fList;
		inflater = LayoutInflater.from(context);
		// A new adapter discards any selection held by an earlier one.
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		initDate();
	}

	/**
	 * Seeds one false entry for each position. getView unboxes the entry, so every position below
	 * getCount needs one.
	 */
	private void initDate() {
		for (int i = 0; i < fList.size(); i++) {
			getIsSelected().put(i, false);
		}
	}
	@Override
	public int getCount() {
		return fList.size();
	}

	@Override
	public Object getItem(int position) {
		return fList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderFriend contactHolder = null;
		if (convertView == null) {
			contactHolder = new ViewHolderFriend();
			convertView = inflater.inflate(R.layout.friend_list_item, null);

			contactHolder.f_name_tv = (TextView) convertView.findViewById(R.id.tv_f_name);
			contactHolder.f_ischeck_cb = (CheckBox) convertView.findViewById(R.id.cb_f);
			// The holder is stored on the row so that a recycled row skips the findViewById
			// lookups.
			convertView.setTag(contactHolder);
		} else {
			contactHolder = (ViewHolderFriend) convertView.getTag();
		}
		contactHolder.f_name_tv.setText(fList.get(position).getName());
		contactHolder.f_ischeck_cb.setChecked(getIsSelected().get(position));
		return convertView;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		FriendAdapter.isSelected = isSelected;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	
}
