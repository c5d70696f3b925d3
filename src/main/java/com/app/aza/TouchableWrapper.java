/*
 * Passes every touch on to the wrapped child views as usual, and also tells one optional listener
 * when a press starts and when it ends.
 */
package com.app.aza;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {
    private OnDragListener mOnDragListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Notify the listener on press and release, then dispatch as usual
        if (mOnDragListener != null) {
            // MOVE and CANCEL events notify no one, so a gesture that is cancelled never reaches
            // onRel.
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
                mOnDragListener.onDrag(ev);
            else if (ev.getAction() == MotionEvent.ACTION_UP)
                mOnDragListener.onRel(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setOnDragListener(OnDragListener listener) {
        mOnDragListener = listener;
    }

    public interface OnDragListener {
        public void onDrag(MotionEvent motionEvent);
        public void onRel(MotionEvent motionEvent);
    }
}
