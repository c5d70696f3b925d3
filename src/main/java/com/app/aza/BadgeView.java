/*
 * A counter label that is shown over another view and hides itself at zero. setTargetView moves
 * the target into a new FrameLayout at the target's old slot and stacks the badge on top.
 * setBadgeGravity gives the badge FrameLayout params that pin it to a side or corner, and
 * setBadgeCount sets both the text and the visibility.
 */
package com.app.aza;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(getResources().getColor(R.color.colorAccent));
        setGravity(Gravity.CENTER);
        setPadding(dip(5), 0, dip(5), 0);
        // Starts hidden; only setBadgeCount with a non-zero count makes it visible.
        setVisibility(View.GONE);
    }

    public void setBadgeGravity(int gravity) {
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    /**
     * Needs FrameLayout params already on the badge, from setBadgeGravity or from being added to
     * the frame in setTargetView; otherwise getLayoutParams is null or the cast fails.
     */
    public void setBadgeMargin() {
        ((FrameLayout.LayoutParams) getLayoutParams()).setMargins(dip(5), dip(5), dip(5), dip(5));
    }

    // Puts the target and this badge into one FrameLayout where the target stood, so the badge
    // shows over it.
    public void setTargetView(View target) {
        // The target must already have a ViewGroup parent; a detached target gives null here and
        // the next line throws.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // The target is removed before being added to the frame because a view can have only one
        // parent. The frame takes the old index and params, so sibling order and sizing stay as
        // before.
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(this);
        parent.addView(frame, index, params);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Any non-zero count shows the badge, negatives included: -1 shows "-1".
        setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    private int dip(int value) {
        // The cast truncates: 5 at density 2.0 gives 10 px, and 5 at density 1.5 gives 7 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
