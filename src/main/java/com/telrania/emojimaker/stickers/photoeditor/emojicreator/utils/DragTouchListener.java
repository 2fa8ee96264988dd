package com.telrania.emojimaker.stickers.photoeditor.emojicreator.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger moves the touched view, two fingers scale it by the change of their distance. Each
 * event is then passed on to the given listener, which may be null.
 */
public class DragTouchListener implements View.OnTouchListener {
    private final View.OnTouchListener listener;
    private float startRawX, startRawY, startTranslationX, startTranslationY;
    private float startSpacing, startScale;
    private boolean scaling;

    public DragTouchListener(View.OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(view, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaling = true;
                startSpacing = spacing(view, event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startSpacing > 0) {
                        float scale = startScale * spacing(view, event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (scaling) {
                    // A finger was lifted: the drag goes on from here, so the view does not jump.
                    scaling = false;
                    startDrag(view, event);
                } else {
                    view.setTranslationX(startTranslationX + event.getRawX() - startRawX);
                    view.setTranslationY(startTranslationY + event.getRawY() - startRawY);
                }
                break;
        }
        if (listener != null) {
            listener.onTouch(view, event);
        }
        return true;
    }

    private void startDrag(View view, MotionEvent event) {
        startRawX = event.getRawX();
        startRawY = event.getRawY();
        startTranslationX = view.getTranslationX();
        startTranslationY = view.getTranslationY();
    }

    // The distance of the first two fingers in the parent's pixels: event points are in the view's
    // own, scaled coordinates.
    private static float spacing(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.hypot(dx, dy) * view.getScaleX();
    }
}
