package com.zalraria.photo.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * One horizontal, scrolling row of the adapter's items; taps reach setOnItemClickListener.
 */
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gallery otherwise fades the items that aren't selected; here all items are drawn at full
        // opacity.
        setUnselectedAlpha(1f);
    }
}
