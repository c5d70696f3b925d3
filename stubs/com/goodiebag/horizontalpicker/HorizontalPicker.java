// Stand-in for the HorizontalPicker library (not served by Maven Central): a row of choices, one selected.
package com.goodiebag.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class HorizontalPicker extends LinearLayout {
    private int selectedIndex = -1;

    public interface PickerItem {
        String getText();
    }

    public static class TextItem implements PickerItem {
        private final String text;

        public TextItem(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<? extends PickerItem> items, int selectedIndex) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(items.get(i).getText());
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            item.setOnClickListener(v -> select(index));
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(selectedIndex);
    }

    /**
     * Selection only stores the index and repaints with fixed colors; the library reads its colors
     * from layout attributes and also notifies a change listener.
     */
    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == index ? Color.rgb(0, 121, 107) : Color.TRANSPARENT);
            ((TextView) getChildAt(i)).setTextColor(i == index ? Color.WHITE : Color.DKGRAY);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
