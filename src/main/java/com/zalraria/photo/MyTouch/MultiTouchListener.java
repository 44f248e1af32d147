package com.zalraria.photo.MyTouch;

import android.view.MotionEvent;
import android.view.View;

import com.zalraria.photo.OnTouch;

/**
 * Drags the view with one finger and scales and rotates it with two. Touch points are mapped to
 * the parent's coordinates, so the view's own movement does not feed back into the gesture.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private OnTouch onTouch;
    private float lastX, lastY, lastDistance, lastAngle;

    public MultiTouchListener(OnTouch onTouch) {
        this.onTouch = onTouch;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Only the first finger of a gesture clears the border; later fingers leave it as it is.
        if (action == MotionEvent.ACTION_DOWN) {
            onTouch.removeBorder();
        }
        // The first two pointers that stay down; a pointer going up is left out.
        float[] points = new float[4];
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            // On ACTION_POINTER_UP the lifting finger is skipped, so the stored baseline already
            // belongs to the fingers that stay down and the next move does not jump.
            if (action != MotionEvent.ACTION_POINTER_UP || i != event.getActionIndex()) {
                points[2 * count] = event.getX(i);
                points[2 * count + 1] = event.getY(i);
                count++;
            }
        }
        // getMatrix carries the view's translation, scale and rotation, so the points don't shift
        // as the view moves. The layout offset is left out, and deltas, distances and angles don't
        // need it.
        view.getMatrix().mapPoints(points);
        float distance = (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
        float angle = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
        if (action == MotionEvent.ACTION_MOVE) {
            if (count == 1) {
                view.setTranslationX(view.getTranslationX() + points[0] - lastX);
                view.setTranslationY(view.getTranslationY() + points[1] - lastY);
            } else {
                // Ratio example: fingers 40 px apart, then 80 px apart, doubles both scales.
                view.setScaleX(view.getScaleX() * distance / lastDistance);
                view.setScaleY(view.getScaleY() * distance / lastDistance);
                view.setRotation(view.getRotation() + angle - lastAngle);
            }
        }
        // Stored on every action, including the down events, so each move is measured from the
        // last event of any kind.
        lastX = points[0];
        lastY = points[1];
        lastDistance = distance;
        lastAngle = angle;
        return true;
    }
}
