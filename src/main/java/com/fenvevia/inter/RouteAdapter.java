/*
 * Shows a list of route strings as single text rows, reusing recycled rows through a
 * ViewHolderRoute stored as the row tag.
 */
package com.fenvevia.inter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prireren.activity.R;

import java.util.List;

public class RouteAdapter extends BaseAdapter{
	private Context context=null;;
	private List<String> routeList=null;
	
	
	/**
	 * Keeps the caller's list as it is, so later changes appear after notifyDataSetChanged.
	 */
	public RouteAdapter(Context context, List<String> data) {
		super();
		this.context = context;
		this.routeList = data;
	}

	@Override
	public int getCount() {
		return routeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderRoute viewHolder=null;
		if(convertView==null){
			viewHolder = new ViewHolderRoute();
			convertView = View.inflate(context, R.layout.route_list_item, null);
			viewHolder.tv_route = (TextView) convertView.findViewById(R.id.tv_route);
			viewHolder.tv_route.setText(routeList.get(position));
			viewHolder.tv_route.setTag(position);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolderRoute) convertView.getTag();
		}
		// The text is set on every call, because a recycled row may still show another position's
		// route.
		viewHolder.tv_route.setText(routeList.get(position));
		return convertView;
	}

}
