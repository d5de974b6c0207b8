/*
 * Shows an EditInfo's stickers and lets touch gestures pick, move, scale, rotate, clone, flip,
 * delete and edit them. onTouch feeds each event to the TouchHandler's detectors, whose callbacks
 * reach StickTouchCallback. Two-finger rotation is worked out inline from the RotationDetector's
 * pointer ids and start points. onDown picks a part and caches editInfo.current as the target that
 * later tap, drag, scale and rotate calls change, so every gesture depends on a down first. Each
 * change calls invalidate so onDraw redraws through editInfo.draw, and each finger lift also
 * queues a delayed EditInfoUpdateTask through scheduleInvalidate.
 */
package com.draveto.module.editview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.common.module.edit.EditInfo;
import lib.common.module.edit.EditInfoUpdateCallback;
import lib.common.module.edit.EditInfoUpdateTask;
import lib.common.module.edit.StickState;
import lib.common.module.edit.StickStyle;
import lib.common.module.edit.draw.DrawState;
import lib.common.module.edit.touch.GestureListener;
import lib.common.module.edit.touch.RotationDetector;
import lib.common.module.edit.touch.TouchHandler;
import lib.internal.util.math.FloatArithmetic;

import com.sellapk.shuiyin.R;

public class EditView extends View implements View.OnTouchListener {
    /**
     * Null until setEditInfo is called; the touch callbacks, onDraw and invalidateTask each check
     * for null before use.
     */
    public EditInfo editInfo;
    public TouchHandler touchHandler;
    /**
     * 接收 touchHandler 传递的手势回调，手势处理后会触发 invalidate()
     */
    public TouchHandler.Callback touchCallback = new StickTouchCallback();
    /**
     * Built in a field initializer, which runs after super(context, attrs), so getContext() is
     * already set; the constructor then fills in its icons, border paint and scale type.
     */
    public StickStyle stickBitmaps = new StickStyle(getContext());
    public final DrawState drawState = new DrawState();
    public final Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            // Copies the field into a local so the null check and the task use the same reference.
            final EditInfo editInfo = EditView.this.editInfo;
            if (editInfo != null) {
                // AsyncTask.execute runs the update on AsyncTask's default serial executor, off
                // the UI thread.
                AsyncTask.execute(new EditInfoUpdateTask(editInfo, getContext(), new EditInfoUpdateCallback(EditView.this)));
            }
        }
    };

    /**
     * Holds the sticker that is currently being transformed by a gesture.
     */
    private class StickTouchCallback implements TouchHandler.Callback {
        /**
         * Set by onDown and also read by the rotation code in onTouch through a cast of
         * rotation.listener.callback; while it is null, gestures change nothing until the next
         * down.
         */
        public StickState stickState = null;
        /**
         * The part of stickState that the down hit, by EditInfo's part numbers.
         */
        public int part = EditInfo.NONE;

        @Override
        public void onDown(float x, float y) {
            // Cleared first so a down with no editInfo leaves no sticker from an earlier gesture
            // as the target.
            stickState = null;
            if (editInfo != null) {
                // pick returns the part number only; the target sticker is then read from
                // editInfo.current.
                part = editInfo.pick(x, y, stickBitmaps);
                stickState = editInfo.current;
            }
            invalidate();
        }

        @Override
        public void onSingleTap() {
            if (stickState != null) {
                switch (part) {
                    case EditInfo.DELETE:
                        // Removes the target, then clears both current and the cached reference,
                        // so later drags, scales and rotations until the next down do nothing.
                        editInfo.sticks.remove(stickState);
                        editInfo.current = stickState = null;
                        break;
                    case EditInfo.CLONE:
                        // the copy is placed one clone icon's size down and to the right
                        stickState = stickState.copy(stickBitmaps.cloneBitmap.getWidth(),
                                stickBitmaps.cloneBitmap.getHeight());
                        // The copy replaces the cached target and becomes current, so the rest of
                        // this gesture acts on the copy, not the original.
                        editInfo.sticks.add(stickState);
                        editInfo.current = stickState;
                        break;
                    case EditInfo.FLIP:
                        // Toggles, so two taps on the flip icon restore the first orientation.
                        stickState.flipped = !stickState.flipped;
                        break;
                    case EditInfo.EDIT:
                        // the app's OnClickListener edits editInfo.current
                        performClick();
                        break;
                    default:
                        break;
                }
            }
            invalidate();
        }

        @Override
        public void onDrag(float x, float y, float distanceX, float distanceY) {
            if (stickState != null) {
                // Only a drag that began on the scale icon or the body has an effect; one that
                // began on any other part changes nothing.
                if (part == EditInfo.SCALE) {
                    stickState.onScaleIconDrag(x + distanceX, y + distanceY, x, y, stickBitmaps);
                } else if (part == EditInfo.BODY) {
                    // The distances are negated before onMove; e.g. distanceX 5 and distanceY -3
                    // pass -5 and 3.
                    stickState.onMove(-distanceX, -distanceY, stickBitmaps);
                }
            }
            invalidate();
        }

        @Override
        public void onScale(float factor) {
            if (stickState != null) {
                // Factors compound across events, e.g. 1.1 then 1.1 on scale 2 gives 2.42; no
                // bounds are applied here.
                stickState.scale *= factor;
            }
            invalidate();
        }
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // touchHandler takes touchCallback, so gestures land in StickTouchCallback; the gesture
        // and rotation detectors are attached afterwards and both point back to touchHandler.
        touchHandler = new TouchHandler(getContext(), touchCallback);
        touchHandler.gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener(touchHandler));
        touchHandler.rotationDetector = new RotationDetector(touchHandler);
        setOnTouchListener(this);
        // An attribute that is not set keeps its bundled default.
        TypedArray attr = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.EditView, 0, 0);
        // 0 is the value used when the attribute is absent, which the switch below maps to SCALE |
        // ROTATE.
        int stickImageScaleType = 0;
        if (attr.hasValue(R.styleable.EditView_stickImageScaleType)) {
            stickImageScaleType = attr.getInt(R.styleable.EditView_stickImageScaleType, stickImageScaleType);
        }
        // Attribute value 1 selects SCALE. Value 0 and any unknown value select SCALE | ROTATE.
        switch (stickImageScaleType) {
            case 0:
            default:
                stickBitmaps.stickScaleType = StickStyle.SCALE | StickStyle.ROTATE;
                break;
            case 1:
                stickBitmaps.stickScaleType = StickStyle.SCALE;
                break;

        }
        // Each of the five icons follows the same pattern: an attribute resource id if present,
        // else the bundled drawable, decoded once at construction.
        int stickDeleteRid = R.drawable.editview_stick_delete;
        if (attr.hasValue(R.styleable.EditView_stickDeleteIcon)) {
            stickDeleteRid = attr.getResourceId(R.styleable.EditView_stickDeleteIcon, stickDeleteRid);
        }
        stickBitmaps.deleteBitmap = BitmapFactory.decodeResource(getResources(), stickDeleteRid);

        int stickCloneRid = R.drawable.editview_stick_clone;
        if (attr.hasValue(R.styleable.EditView_stickCloneIcon)) {
            stickCloneRid = attr.getResourceId(R.styleable.EditView_stickCloneIcon, stickCloneRid);
        }
        stickBitmaps.cloneBitmap = BitmapFactory.decodeResource(getResources(), stickCloneRid);

        int stickScaleRid = R.drawable.editview_stick_scale;
        if (attr.hasValue(R.styleable.EditView_stickScaleIcon)) {
            stickScaleRid = attr.getResourceId(R.styleable.EditView_stickScaleIcon, stickScaleRid);
        }
        stickBitmaps.scaleBitmap = BitmapFactory.decodeResource(getResources(), stickScaleRid);

        int stickMirrorRid = R.drawable.editview_stick_flip;
        if (attr.hasValue(R.styleable.EditView_stickFlipIcon)) {
            stickMirrorRid = attr.getResourceId(R.styleable.EditView_stickFlipIcon, stickMirrorRid);
        }
        stickBitmaps.flipBitmap = BitmapFactory.decodeResource(getResources(), stickMirrorRid);

        int stickEditRid = R.drawable.editview_stick_edit;
        if (attr.hasValue(R.styleable.EditView_stickEditIcon)) {
            stickEditRid = attr.getResourceId(R.styleable.EditView_stickEditIcon, stickEditRid);
        }
        stickBitmaps.editBitmap = BitmapFactory.decodeResource(getResources(), stickEditRid);

        // stickBorderColor must reference a color resource, because its id is resolved through
        // getColor rather than used as a color value.
        int strokeColorRid = android.R.color.holo_red_light;
        if (attr.hasValue(R.styleable.EditView_stickBorderColor)) {
            strokeColorRid = attr.getResourceId(R.styleable.EditView_stickBorderColor, strokeColorRid);
        }
        final Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(strokeColorRid));
        // The width is in pixels, not density-scaled, so the border is physically thinner on
        // denser screens.
        strokePaint.setStrokeWidth(10);
        stickBitmaps.strokePaint = strokePaint;

        // The TypedArray must not be read after recycle, which is why every attribute is read
        // above.
        attr.recycle();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final TouchHandler handler = touchHandler;
        // Stored before any detector runs, so callbacks fired by this event see its pointer count.
        handler.pointerCount = event.getPointerCount();
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Every lift restarts the 200 ms delay, so the update task runs once, 200 ms after the
            // last lift in a burst.
            scheduleInvalidate();
            invalidate();
        }
        final GestureDetectorCompat gestureDetector = handler.gestureDetector;
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // two-finger rotation tracking
        final RotationDetector rotation = handler.rotationDetector;
        if (rotation != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the first finger's id on the initial down; up and cancel reset it to
                    // -1.
                    rotation.firstPointerId = event.getPointerId(event.getActionIndex());
                    break;
                case MotionEvent.ACTION_UP:
                    rotation.firstPointerId = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Rotation is computed only while both ids are known, that is between a second
                    // finger's down and its up.
                    if (rotation.firstPointerId != -1 && rotation.secondPointerId != -1) {
                        final float x = event.getX(event.findPointerIndex(rotation.firstPointerId));
                        final float y = event.getY(event.findPointerIndex(rotation.firstPointerId));
                        final float x1 = event.getX(event.findPointerIndex(rotation.secondPointerId));
                        final float y1 = event.getY(event.findPointerIndex(rotation.secondPointerId));
                        // The angle is the change, in degrees, from the start vector (first to
                        // second finger) to the current one. Example: start vector (100, 0) gives
                        // atan2 0, current vector (0, 100) gives π/2, so angle is -90.
                        float angle = (float) Math.toDegrees(
                                (float) Math.atan2(rotation.secondStartY - rotation.firstStartY,
                                        rotation.secondStartX - rotation.firstStartX)
                                        - (float) Math.atan2(y1 - y, x1 - x)) % 360.0F;
                        // normalize into [-180, 180]
                        if (angle < -180.0F) {
                            angle += 360.0F;
                        }
                        // The difference of two atan2 values lies within (-360, 360) degrees and %
                        // keeps its sign, so one step of 360 suffices; e.g. 340 becomes -20 here,
                        // and -350 became 10 just above.
                        if (angle > 180.0F) {
                            angle -= 360.0F;
                        }
                        rotation.angle = angle;
                        final float pivotX = rotation.pivotX = FloatArithmetic.combine(x, x1, 2.0F, x1);
                        final float pivotY = rotation.pivotY = FloatArithmetic.combine(y, y1, 2.0F, y1);
                        if (rotation.listener != null) {
                            // The cast requires the detector's listener callback to be a
                            // StickTouchCallback; any other type throws ClassCastException.
                            // Rotation acts on the sticker cached at the last down.
                            final StickTouchCallback callback =
                                    (StickTouchCallback) rotation.listener.callback;
                            if (callback.stickState != null) {
                                // angle is measured from the start points taken at the second
                                // finger's down, not from the previous move, so each call passes
                                // the total turn so far.
                                callback.stickState.onRotate(pivotX, pivotY, angle, editInfo, stickBitmaps);
                            }
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    rotation.firstPointerId = -1;
                    rotation.secondPointerId = -1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A further finger replaces the second id and restarts both start points from
                    // the current positions.
                    rotation.secondPointerId = event.getPointerId(event.getActionIndex());
                    rotation.firstStartX = event.getX(event.findPointerIndex(rotation.firstPointerId));
                    rotation.firstStartY = event.getY(event.findPointerIndex(rotation.firstPointerId));
                    rotation.secondStartX = event.getX(event.findPointerIndex(rotation.secondPointerId));
                    rotation.secondStartY = event.getY(event.findPointerIndex(rotation.secondPointerId));
                    if (rotation.listener != null) {
                        final StickTouchCallback callback =
                                (StickTouchCallback) rotation.listener.callback;
                        if (callback.stickState != null) {
                            // onRotateStart runs once per second-finger down, before any onRotate
                            // for that pair.
                            callback.stickState.onRotateStart(editInfo, stickBitmaps);
                        }
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Cleared whichever finger lifts, so rotation pauses until another finger goes
                    // down.
                    rotation.secondPointerId = -1;
                    if (rotation.listener != null) {
                        final StickTouchCallback callback =
                                (StickTouchCallback) rotation.listener.callback;
                        if (callback.stickState != null) {
                            callback.stickState.onRotateEnd(editInfo, stickBitmaps);
                        }
                        invalidate();
                    }
                    break;
                default:
                    break;
            }
        }
        // The scale detector runs first and its result is kept, so it sees every event even when
        // the drag detector's true would short-circuit the return expression.
        final boolean scaleHandled = handler.scaleDetector.onTouchEvent(event);
        return handler.dragDetector.onTouchEvent(event) || scaleHandled || super.onTouchEvent(event);
    }

    public void scheduleInvalidate() {
        // Removing the pending task first makes calls coalesce: calls at 0 ms and 150 ms run the
        // task once, at 350 ms.
        removeCallbacks(invalidateTask);
        postDelayed(invalidateTask, 200);
    }

    public EditInfo getEditInfo() {
        return editInfo;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editInfo != null) {
            // Nothing is drawn until setEditInfo supplies an instance; drawing uses the shared
            // icon set and drawState.
            editInfo.draw(canvas, stickBitmaps, drawState);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the view's size on the StickStyle that pick, draw and the sticker methods receive.
        stickBitmaps.width = w;
        stickBitmaps.height = h;
    }

    public void setEditInfo(EditInfo editInfo) {
        this.editInfo = editInfo;
        // Redraws at once; the async update is not queued here, only on a finger lift.
        invalidate();
    }
}
