/*
 * Keeps the bitmap's whole placement in one Matrix: onSizeChanged centres it on first layout,
 * onDraw draws through it and places the outline and handles with it, and onTouchEvent changes it
 * by translating, scaling and rotating. The kind of gesture is chosen at ACTION_DOWN and stored in
 * mode, and each ACTION_MOVE applies it against the previous touch point in lastX and lastY.
 * isInEdit is only set from outside, through setInEdit; the view reports taps through its
 * OperationListener, which must be set before any touch arrives.
 */
package com.zalraria.photo.stickerviewNew;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap on the sticker layer, drawn through a matrix and centred at first. While in edit it has
 * an outline, a delete handle at its top-left corner and a scale-and-rotate handle at its
 * bottom-right corner. Touches off the bitmap and its handles are not consumed.
 */
public class StickerView extends View {
    /**
     * mode is chosen at ACTION_DOWN and cleared at ACTION_UP or ACTION_CANCEL; a MOVE in MODE_NONE
     * only redraws.
     */
    private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_SCALE_ROTATE = 2;

    /**
     * Must be set before layout or drawing: onSizeChanged, getPoints, onDraw and isOnBitmap all
     * read its size with no null check.
     */
    private Bitmap mBitmap;
    private Matrix matrix = new Matrix();
    private boolean isInEdit;
    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * 12 dp, used both as the drawn radius of the handles and as their hit radius.
     */
    private float handleRadius;
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OperationListener operationListener;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.BLUE);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Centres only on the first size change, from 0x0, so later resizes keep the user's
        // placement; a 48x48 bitmap in a 1080x1920 view is moved to (516, 936).
        if (oldw == 0 && oldh == 0) {
            matrix.setTranslate((w - mBitmap.getWidth()) / 2f, (h - mBitmap.getHeight()) / 2f);
        }
    }

    // The bitmap's corners clockwise from top-left, then its centre, in view coordinates.
    private float[] getPoints() {
        float w = mBitmap.getWidth(), h = mBitmap.getHeight();
        // Indices 0-1 are the top-left corner, 4-5 the bottom-right and 8-9 the centre; onDraw and
        // onTouchEvent read the handles and the pivot at these positions.
        float[] points = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, matrix, null);
        if (isInEdit) {
            float[] p = getPoints();
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last side from the bottom-left corner back to the
                // top-left.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], borderPaint);
            }
            // Drawn after the outline, so both handles cover the corners they sit on.
            canvas.drawCircle(p[0], p[1], handleRadius, deletePaint);
            canvas.drawCircle(p[4], p[5], handleRadius, resizePaint);
        }
    }

    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap pixels, so the hit test follows any scale or rotation;
        // the right and bottom edges count as outside.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] < mBitmap.getWidth() && point[1] < mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getX and getY read pointer index 0 only; other fingers have no effect.
        float x = event.getX(), y = event.getY();
        // Taken before the matrix changes, so a scale-and-rotate step pivots on the centre as it
        // was before this event.
        float[] p = getPoints();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is tested first, so where its circle overlaps the bitmap a tap
                // deletes rather than starting a move.
                if (isInEdit && Math.hypot(x - p[0], y - p[1]) < handleRadius) {
                    mode = MODE_NONE;
                    // MODE_NONE makes the rest of the gesture do nothing; removing the view is up
                    // to the listener.
                    operationListener.onDeleteClick();
                } else if (isInEdit && Math.hypot(x - p[4], y - p[5]) < handleRadius) {
                    mode = MODE_SCALE_ROTATE;
                } else if (isOnBitmap(x, y)) {
                    mode = MODE_MOVE;
                    if (!isInEdit) {
                        operationListener.onEdit(this);
                        operationListener.onTop(this);
                        bringToFront();
                    }
                } else {
                    // Not consuming ACTION_DOWN means this view gets no more events from the
                    // gesture, so the touch can reach views beneath it; lastX and lastY keep their
                    // old values.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // Moves the bitmap by the finger's step since the last event: from (100, 100)
                    // to (130, 90) moves it 30 right and 10 up.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_SCALE_ROTATE) {
                    // Scales by the change in the handle's distance from the centre and turns by
                    // the change in its angle, both about the centre.
                    float scale = (float) (Math.hypot(x - p[8], y - p[9]) / Math.hypot(lastX - p[8], lastY - p[9]));
                    double angle = Math.atan2(y - p[9], x - p[8]) - Math.atan2(lastY - p[9], lastX - p[8]);
                    // A handle 34 px from the centre dragged to 68 px away gives scale 2; moving
                    // it from due right of the centre to straight below raises atan2 by 90
                    // degrees, a clockwise quarter turn on screen.
                    matrix.postScale(scale, scale, p[8], p[9]);
                    matrix.postRotate((float) Math.toDegrees(angle), p[8], p[9]);
                }
                // Redraws on every MOVE, whatever the mode.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        // Stored after each consumed event, so every MOVE measures only the step since the one
        // before.
        lastX = x;
        lastY = y;
        return true;
    }
}
