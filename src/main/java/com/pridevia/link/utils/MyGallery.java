/*
 * A plain Gallery subclass that only adds the constructor used when inflating it from layout XML.
 */
package com.pridevia.link.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 模式选择的走马灯
 */
public class MyGallery extends Gallery {
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
