/*
 * Supplies one padded ImageView for each drawable resource id in the list, for a scrolling strip;
 * getItem returns the id and getItemId the position.
 */
package com.zalraria.photo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> stickerList;
    private int padding;

    public StickerAdapter(Context context, ArrayList<Integer> stickerList) {
        this.context = context;
        this.stickerList = stickerList;
        // 4 dp in pixels, truncated: at density 1.5 it is 6.
        padding = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return stickerList.size();
    }

    @Override
    public Object getItem(int position) {
        return stickerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view when one is given; the cast relies on recycled views being
        // ImageViews this adapter made.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setImageResource(stickerList.get(position));
        return imageView;
    }
}
