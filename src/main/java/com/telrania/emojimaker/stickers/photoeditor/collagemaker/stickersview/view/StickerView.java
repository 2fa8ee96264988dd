/*
 * The sticker's position lives in left and top. bounds() sets them lazily on the first draw or
 * touch once the view has a width, and ACTION_MOVE deltas shift them afterwards. onDraw and
 * onTouchEvent both take their rectangle from bounds(), so hit tests match exactly what is drawn,
 * and the delete control is tested before the bitmap.
 */
package com.telrania.emojimaker.stickers.photoeditor.collagemaker.stickersview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker of the collage: its bitmap, centred at first and moved by dragging. While editing it
 * also draws a frame and a delete control at the frame's top-left corner. A touch outside the
 * bitmap and the control is left to the views below.
 */
public class StickerView extends View {
    /**
     * Used both as the drawn radius of the delete control and as the tap tolerance around the
     * frame's top-left corner.
     */
    private static final float CONTROL_RADIUS = 24;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private OperationListener listener;
    private boolean editing = true;
    /**
     * Stays false until bounds() has centred the bitmap; setBitmap resets it, so a new bitmap is
     * centred again.
     */
    private boolean placed;
    /**
     * lastX and lastY hold the previous event point, so each move shifts the sticker by the change
     * since that event.
     */
    private float left, top, lastX, lastY;

    public StickerView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.BLUE);
        controlPaint.setColor(Color.RED);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    private RectF bounds() {
        // Centring waits until layout has given the view a width; until then left and top stay at
        // 0. For example, a 1080x1920 view and a 200x100 bitmap give left 440 and top 910.
        if (!placed && getWidth() > 0) {
            left = (getWidth() - bitmap.getWidth()) / 2f;
            top = (getHeight() - bitmap.getHeight()) / 2f;
            placed = true;
        }
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        RectF bounds = bounds();
        canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
        if (editing) {
            canvas.drawRect(bounds, framePaint);
            canvas.drawCircle(bounds.left, bounds.top, CONTROL_RADIUS, controlPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF bounds = bounds();
                // The delete test comes first and is consumed even without a listener; because the
                // method returns here, lastX and lastY are not updated.
                if (editing && Math.hypot(x - bounds.left, y - bounds.top) <= CONTROL_RADIUS) {
                    if (listener != null) listener.onDelete(this);
                    return true;
                }
                // Returning false on ACTION_DOWN leaves the gesture to the views below, and this
                // view receives no further events from it.
                if (!bounds.contains(x, y)) return false;
                if (listener != null) listener.onSelect(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is not gated on editing, so a sticker moves whether or not its frame is
                // shown.
                left += x - lastX;
                top += y - lastY;
                invalidate();
                break;
        }
        // Recorded for ACTION_DOWN as well, so the first move is measured from the touch point.
        lastX = x;
        lastY = y;
        return true;
    }

    public interface OperationListener {
        void onDelete(StickerView stickerView);

        void onSelect(StickerView stickerView);

        void onTop(StickerView stickerView);
    }
}
