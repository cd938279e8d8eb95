/*
 * Adapts the product list to list rows, inflating the row layout only when no recycled view is
 * given. The row's child views are cached in a ViewHolder stored as the view's tag. Each row shows
 * the product's title, description and icon.
 */
package com.dorretro.iab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretro.R;
import com.dorretro.iab.util.SkuDetails;
import com.dorretro.util.MyUtil;

import java.util.List;

public class SkuListAdapter extends BaseAdapter {

    
	private   List<SkuDetails> mSkus ;
	private Context mContext ;

	public SkuListAdapter(Context context ,  List<SkuDetails> skus ) {
		mContext=context ;
		mSkus=skus ;
	}

	public final class ViewHolder {
        public ImageView imgLeft;
        public ImageView imgRight;
        public TextView title;
        public TextView info;
        public TextView price;
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem and getView assume a non-null list and a position
		// below getCount.
		return mSkus==null?0:mSkus.size();
	}

	@Override
	public Object getItem(int position) {
		return mSkus.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated with no parent and gets its holder as its tag, so a recycled row
		// can skip the findViewById lookups.
		if (convertView == null) {
			convertView=View.inflate(mContext, R.layout.list_item_sku, null);
			holder = new ViewHolder();
			holder.imgLeft = (ImageView) convertView.findViewById(R.id.skulist_imageview_sender);
			holder.title = (TextView) convertView.findViewById(R.id.skulist_tv_user_item);
			holder.info = (TextView) convertView.findViewById(R.id.skulist_tv_user_description);
			holder.price = (TextView) convertView.findViewById(R.id.skulist_tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder != null) {
			SkuDetails sku = mSkus.get(position);
			holder.title.setText(sku.getTitle());
			holder.info.setText(sku.getDescription());
			// The icon string set in IABConfig.getSkuList is turned into a resource id by
			// MyUtil.getDrawableID.
			holder.imgLeft.setImageResource(MyUtil.getDrawableID(mContext, sku.getIcon()));
		}
		return convertView;
	}



}
