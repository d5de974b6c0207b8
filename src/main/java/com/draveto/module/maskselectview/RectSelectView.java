/*
 * Lets the user drag filled rectangles over a zoomable image and turns them into a mask the size
 * of the source image. A single-finger down fixes one corner, moves update the other, and the lift
 * pushes the rectangle onto rects, while multi-finger input goes to the parent for pan and zoom.
 * drawSelectionRect draws one rectangle on screen or in source pixels, and onDraw and
 * getMaskBitmap both call it for the finished rectangles plus any in progress.
 */
package com.draveto.module.maskselectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.common.module.mask.SelectionRect;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.Stack;

/**
 * Records rectangles as SelectionRects, with corners stored as returned by viewToSourceCoord. The
 * corners pass through sourceToViewCoord on screen and are used unchanged in the mask.
 */
public class RectSelectView extends SubsamplingScaleImageView implements View.OnTouchListener {
    public final Paint rectPaint = new Paint();
    public SelectionRect currentRect = null;
    /**
     * Finished rectangles; getSelectedPaths returns this same stack.
     */
    public final Stack<SelectionRect> rects = new Stack<>();
    /**
     * Emptied on every new down.
     */
    public final Stack<SelectionRect> redoRects = new Stack<>();
    public Float xSelect;
    /**
     * Anchor in view pixels for the 4 px threshold and for the lift corner; both start as the same
     * boxed 0.0f.
     */
    public Float ySelect = xSelect = 0.0f;

    public RectSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Coordinate mapping needs a loaded image, so nothing is overlaid until the view is ready.
        if (!isReady()) {
            return;
        }

        canvas.save();

        // The clip keeps rectangles reaching past the image from painting outside it.
        canvas.clipRect(getValidRect());

        for (final SelectionRect r : rects) {
            drawSelectionRect(canvas, r, 0);
        }
        if (this.currentRect != null) {
            drawSelectionRect(canvas, currentRect, 0);
        }

        canvas.restore();
    }

    // type 0 draws on screen, type 1 draws into the mask bitmap
    public final void drawSelectionRect(Canvas canvas, SelectionRect selectionRect, int type) {
        final PointF p1;
        final PointF p2;
        switch (type) {
            case 0:
                p1 = sourceToViewCoord(selectionRect.start);
                p2 = sourceToViewCoord(selectionRect.end);
                break;
            case 1:
                p1 = selectionRect.start;
                p2 = selectionRect.end;
                break;
            default:
                p1 = null;
                p2 = null;
                break;
        }
        // Skips drawing when either corner is missing, which includes any type other than 0 or 1.
        if (p1 == null || p2 == null) {
            return;
        }

        canvas.drawRect(p1.x, p1.y, p2.x, p2.y, rectPaint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets each event go on to onTouchEvent.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        boolean handled = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                redoRects.clear();
                xSelect = event.getX();
                ySelect = event.getY();
                final PointF p = viewToSourceCoord(xSelect, ySelect);
                // A null result means the image is not ready; then no rectangle starts.
                if (p != null) {
                    currentRect = new SelectionRect();
                    // end stays unset until a move of at least 4 px or the lift.
                    currentRect.start = p;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (currentRect != null) {
                    // The lift sets end to the anchor, the last recorded move position; a tap with
                    // no recorded move gives start equal to end, a zero-size rectangle.
                    final PointF p = viewToSourceCoord(xSelect, ySelect);
                    if (p != null) {
                        currentRect.end = p;
                        rects.push(currentRect);
                        invalidate();
                    }
                    currentRect = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1) {
                    if (currentRect != null) {
                        final float dx = Math.abs(event.getX() - xSelect);
                        final float dy = Math.abs(event.getY() - ySelect);
                        // update the end point once the finger moved at least 4 px
                        if (dx >= 4.0F || dy >= 4.0F) {
                            // the end and the anchor move to the finger
                            final PointF p = viewToSourceCoord(event.getX(), event.getY());
                            if (p != null) {
                                currentRect.end = p;
                                xSelect = event.getX();
                                ySelect = event.getY();
                                invalidate();
                            }
                        }
                    }
                    // Single-finger moves are handled here so the parent does not pan; two fingers
                    // fall through to pan and zoom.
                    handled = true;
                } else {
                    // a second finger drops the rect in progress
                    currentRect = null;
                    invalidate();
                }
                break;
            default:
                break;
        }
        return handled || super.onTouchEvent(event);
    }

    public final void initPaint() {
        setPanLimit(PAN_LIMIT_CENTER);
        rectPaint.setAntiAlias(true);
        // FILL makes each selection a solid area; join and cap affect only stroked drawing.
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setStrokeJoin(Paint.Join.ROUND);
        rectPaint.setStrokeCap(Paint.Cap.ROUND);
        // The ALPHA_8 mask keeps only alpha, so opaque red becomes full coverage.
        rectPaint.setColor(Color.RED);

        setOnTouchListener(this);
    }

    /**
     * The image's rectangle on screen.
     */
    public RectF getValidRect() {
        // Requires a ready image; onDraw calls this only after isReady().
        final PointF topLeft = sourceToViewCoord(0, 0);
        final PointF bottomRight = sourceToViewCoord(getSWidth(), getSHeight());
        return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    public Bitmap getMaskBitmap() {
        //generate binary mask and return.
        Bitmap bitmap = Bitmap.createBitmap(getSWidth(), getSHeight(), Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);

        for (final SelectionRect r : rects) {
            drawSelectionRect(canvas, r, 1);
        }
        if (this.currentRect != null) {
            drawSelectionRect(canvas, currentRect, 1);
        }

        return bitmap;
    }

    public Stack<SelectionRect> getSelectedPaths() {
        // Returns the live stack of rectangles despite the method's name.
        return rects;
    }
}
