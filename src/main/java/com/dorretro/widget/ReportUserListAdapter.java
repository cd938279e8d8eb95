/*
 * Feeds a ListView with one TextView row per report reason. It keeps the caller's list by
 * reference and reuses recycled rows through the view tag.
 */
package com.dorretro.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorretro.R;

import java.util.List;

/**
 * The reasons of the report screen, one text row each. The item is the reason itself.
 */
public class ReportUserListAdapter extends BaseAdapter {

	protected static final String TAG = "ReportUserListAdapter";

	private Context mContext;
	private List<String> mReasons;

	public ReportUserListAdapter(Context context, List<String> reasons) {
		mContext = context;
		mReasons = reasons;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before the reasons are loaded and
		// the list asks it for no rows.
		return (mReasons == null) ? 0 : mReasons.size();
	}

	@Override
	public Object getItem(int position) {
		return mReasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvReason = null;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_reportuser, null);
			tvReason = (TextView) convertView.findViewById(R.id.reportuser_reason_item);
			// The TextView is stored as the row's tag, so a recycled row skips findViewById in the
			// else branch.
			convertView.setTag(tvReason);
		} else {
			tvReason = (TextView) convertView.getTag();
		}

		tvReason.setText(mReasons.get(position));

		return convertView;
	}

}
