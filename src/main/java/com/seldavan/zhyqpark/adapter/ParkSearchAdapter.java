/*
 * Adapts a list of Parks for a list view by inflating listview_park_search rows and filling each
 * with the park name and a one-line location. The list can be swapped through setMlist, and
 * getCount treats a null list as empty, so the adapter can exist before any data arrives.
 */
package com.seldavan.zhyqpark.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Parks;

import java.util.List;

public class ParkSearchAdapter extends BaseAdapter {
	private List<Parks> mlist;
	private LayoutInflater inflater;
	private Context context;

	public ParkSearchAdapter(Context context, List<Parks> mlist) {
		this.mlist = mlist;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setMlist(List<Parks> mlist) {
		this.mlist = mlist;
	}

	public List<Parks> getMlist() {
		return mlist;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows instead of throwing.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new view is inflated only when convertView is null. Its two
		// TextViews are cached in a ViewHolder stored as the view's tag, so reused views skip
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_park_search, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.park_name);
			holder.address = (TextView) convertView.findViewById(R.id.park_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Parks parks = (Parks) getItem(position);
		holder.name.setText(parks.getParkname());
		// Joins province, county and address with single spaces, giving for example "A B C". A
		// null part shows as the text "null" through string concatenation.
		holder.address.setText(parks.getProvince() + " " + parks.getCounty() + " " + parks.getAddress());
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public TextView address;

	}
}
