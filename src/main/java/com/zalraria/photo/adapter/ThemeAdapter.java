/*
 * Shows the effect thumbnails through StickerAdapter by reducing each FrameModel to its frmId,
 * then marks the position set by setSelectedItem as selected.
 */
package com.zalraria.photo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.zalraria.photo.model.FrameModel;

import java.util.ArrayList;

/**
 * Shows the effect thumbnails like stickers; the selected one is marked with a yellow background.
 */
public class ThemeAdapter extends StickerAdapter {
    /**
     * Starts at 0, so the first thumbnail is marked until setSelectedItem is called; setting it
     * does not redraw the list, so callers refresh the views to show the change.
     */
    private int selectedItem;

    public ThemeAdapter(Context context, ArrayList<FrameModel> filterList) {
        super(context, thumbIds(filterList));
    }

    /**
     * Copies the ids in list order, so adapter positions match the FrameModel list.
     */
    private static ArrayList<Integer> thumbIds(ArrayList<FrameModel> filterList) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (FrameModel frameModel : filterList) {
            ids.add(frameModel.getFrmId());
        }
        return ids;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setSelected(position == selectedItem);
        // Both branches set the background, so a recycled view that was marked before loses its
        // yellow.
        view.setBackgroundColor(position == selectedItem ? Color.YELLOW : Color.TRANSPARENT);
        return view;
    }
}
