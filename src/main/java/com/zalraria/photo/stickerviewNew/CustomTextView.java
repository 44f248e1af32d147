/*
 * Adapts StickerView's listener to one typed on CustomTextView: setOperationListener wraps the
 * given listener and forwards each callback, casting the sticker back to CustomTextView.
 */
package com.zalraria.photo.stickerviewNew;

import android.content.Context;

/**
 * A text bitmap on the sticker layer, handled as a StickerView; its listener gets it as a
 * CustomTextView.
 */
public class CustomTextView extends StickerView {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(CustomTextView customTextView);

        void onTop(CustomTextView customTextView);
    }

    public CustomTextView(Context context) {
        super(context);
    }

    public void setOperationListener(final OperationListener operationListener) {
        // The casts hold because StickerView passes itself to onEdit and onTop, and this view is a
        // CustomTextView.
        super.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                operationListener.onDeleteClick();
            }

            @Override
            public void onEdit(StickerView stickerView) {
                operationListener.onEdit((CustomTextView) stickerView);
            }

            @Override
            public void onTop(StickerView stickerView) {
                operationListener.onTop((CustomTextView) stickerView);
            }
        });
    }
}
