/*
 * Lets the user paint freehand strokes over a zoomable image and turns them into a mask the size
 * of the source image. onTouchEvent starts a SelectionPath on a single-finger down, appends points
 * as the finger moves and pushes the finished path onto selectedPaths on lift, leaving
 * multi-finger input to the parent for pan and zoom. drawSelectionPath draws one path either on
 * screen or in source pixels, and onDraw and getMaskBitmap both call it for the finished paths
 * plus any stroke in progress.
 */
package com.draveto.module.maskselectview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.common.module.mask.SelectionPath;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.Stack;

/**
 * Records freehand strokes as SelectionPaths. Points are stored as returned by viewToSourceCoord,
 * passed through sourceToViewCoord when drawn on screen, and used unchanged for the mask bitmap.
 */
public class MaskSelectView extends SubsamplingScaleImageView implements View.OnTouchListener {

    public final Paint maskPaint = new Paint();
    public float brushSize = 50;
    public SelectionPath currentPath = null;
    /**
     * Finished strokes; getSelectedPaths hands out this same stack.
     */
    public final Stack<SelectionPath> selectedPaths = new Stack<>();
    /**
     * Emptied on every new down.
     */
    public final Stack<SelectionPath> redoPaths = new Stack<>();
    public final Path maskPath = new Path();
    /**
     * Scratch state for drawSelectionPath, shared by onDraw and getMaskBitmap, so both must run on
     * the same thread.
     */
    public PointF previousPoint = new PointF();
    public Float xSelect;
    /**
     * Anchor in view pixels for the 4 px threshold and for the lift point; both fields start as
     * the same boxed 0.0f.
     */
    public Float ySelect = xSelect = 0.0f;

    public MaskSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // sourceToViewCoord and getValidRect need a loaded image, so nothing is overlaid until the
        // view is ready.
        if (!isReady()) {
            return;
        }

        canvas.save();

        // The clip keeps wide strokes near the image edge from painting over the area outside the
        // image.
        canvas.clipRect(getValidRect());

        for (final SelectionPath path : selectedPaths) {
            drawSelectionPath(canvas, path, 0);
        }
        if (this.currentPath != null) {
            drawSelectionPath(canvas, currentPath, 0);
        }

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        // Stays false for downs and lifts, so those also reach the parent, keeping its gesture
        // state in step.
        boolean handled = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                redoPaths.clear();
                xSelect = event.getX();
                ySelect = event.getY();
                final PointF p = viewToSourceCoord(xSelect, ySelect);
                // viewToSourceCoord gives null when the image is not ready; then no stroke starts
                // and the move and lift branches do nothing.
                if (p != null) {
                    // The width is divided by the current scale here and multiplied by it when
                    // drawn on screen. Example: brushSize 50 at scale 2 stores 25, which draws 50 px
                    // at scale 2 and 100 px at scale 4, and 25 image pixels in the mask.
                    currentPath = new SelectionPath(brushSize / getScale());
                    currentPath.points.add(p);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (currentPath != null) {
                    // The lift adds the anchor again, not the lift position, so a tap with no
                    // recorded move stores two equal points.
                    final PointF p = viewToSourceCoord(xSelect, ySelect);
                    if (p != null) {
                        currentPath.points.add(p);
                        // Pushed only if the conversion succeeds; currentPath is cleared either
                        // way.
                        selectedPaths.push(currentPath);
                        invalidate();
                    }
                    currentPath = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount == 1) {
                    if (currentPath != null) {
                        final float dx = Math.abs(event.getX() - xSelect);
                        final float dy = Math.abs(event.getY() - ySelect);
                        // record the last point once the finger moved at least 4 px
                        if (dx >= 4.0F || dy >= 4.0F) {
                            // the point added and the anchor are the finger's
                            final PointF p = viewToSourceCoord(event.getX(), event.getY());
                            if (p != null) {
                                currentPath.points.add(p);
                                xSelect = event.getX();
                                ySelect = event.getY();
                                invalidate();
                            }
                        }
                    }
                    // Marking single-finger moves handled stops the parent from panning while
                    // drawing; with two fingers the event falls through so the parent can pan and
                    // zoom.
                    handled = true;
                } else {
                    // a second finger drops the stroke in progress
                    currentPath = null;
                    invalidate();
                }
                break;
            default:
                break;
        }
        return handled || super.onTouchEvent(event);
    }

    // type 0 draws on screen, type 1 draws into the mask bitmap
    public final void drawSelectionPath(Canvas canvas, SelectionPath selectionPath, int type) {
        // maskPath and previousPoint are reused across calls. previousPoint carries the previous point
        // between iterations.
        maskPath.reset();

        // Each point after the first adds a quadratic with the previous point as control and the
        // midpoint as end. Example: (0,0), (10,0), (10,10) gives moveTo(0,0), quadTo(0,0 to 5,0),
        // quadTo(10,0 to 10,5), so the path stops halfway along the last segment.
        for (int i = 0; i < selectionPath.points.size(); i++) {
            final PointF raw = selectionPath.points.get(i);
            final PointF p;
            switch (type) {
                case 0:
                    p = sourceToViewCoord(raw);
                    break;
                case 1:
                    p = raw;
                    break;
                // Any other type leaves every point null, so an empty path is drawn.
                default:
                    p = null;
                    break;
            }
            if (p != null) {
                if (i == 0) {
                    maskPath.moveTo(p.x, p.y);
                } else {
                    maskPath.quadTo(previousPoint.x, previousPoint.y,
                            (p.x + previousPoint.x) / 2, (p.y + previousPoint.y) / 2);
                }
                previousPoint = p;
            }
        }

        // On screen the stored source width is scaled back to view pixels; the mask uses it
        // unchanged.
        maskPaint.setStrokeWidth(type == 0 ? selectionPath.width * getScale() : selectionPath.width);
        canvas.drawPath(maskPath, maskPaint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets each event go on to onTouchEvent.
        return false;
    }

    public final void initPaint() {
        setPanLimit(PAN_LIMIT_CENTER);

        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        // The ALPHA_8 mask keeps only alpha, so opaque red becomes full coverage.
        maskPaint.setColor(Color.RED);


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

        for (final SelectionPath path : selectedPaths) {
            drawSelectionPath(canvas, path, 1);
        }
        // A stroke still in progress is included.
        if (this.currentPath != null) {
            drawSelectionPath(canvas, currentPath, 1);
        }

        return bitmap;
    }

    public Stack<SelectionPath> getSelectedPaths() {
        // Returns the live stack, so changes made by the caller show up in the next draw.
        return selectedPaths;
    }

    public void setBrushSize(float brushSize) {
        // Affects only strokes started later, since each stroke's width is fixed at its down.
        this.brushSize = brushSize;
    }
}
