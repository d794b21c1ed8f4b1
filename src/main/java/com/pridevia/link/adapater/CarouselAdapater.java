/*
 * Feeds a Gallery one ImageView per list entry, showing the drawable id stored under "modelbutton"
 * in that entry's map; the position also serves as the item id.
 */
package com.pridevia.link.adapater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * 模式选择走马灯的适配器：每个模式一张图片，取自 "modelbutton"
 */
public class CarouselAdapater extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Integer>> list;

	public CarouselAdapater(Context mContext, List<Map<String, Integer>> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused when the Gallery offers one, so only its image and layout
		// params change between positions.
		ImageView image = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		// Every map must hold "modelbutton"; a missing key unboxes null and throws.
		image.setImageResource(list.get(position).get("modelbutton"));
		image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
				Gallery.LayoutParams.WRAP_CONTENT));
		return image;
	}
}
