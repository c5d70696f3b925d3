/*
 * A map fragment whose view is wrapped in TouchableWrapper so that a drag listener can see touches
 * on the map. The listener may be set before or after the view exists. It is kept in mListener and
 * handed over in onCreateView, or at once if the wrapper already exists.
 */
package com.app.aza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {
    private TouchableWrapper mTouchView;
    private TouchableWrapper.OnDragListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mapView);
        mTouchView.setOnDragListener(mListener);
        return mTouchView;
    }

    public void setOnDragListener(TouchableWrapper.OnDragListener listener) {
        mListener = listener;
        // Before onCreateView runs, mTouchView is null; the stored listener is applied there
        // instead.
        if (mTouchView != null)
            mTouchView.setOnDragListener(listener);
    }
}
