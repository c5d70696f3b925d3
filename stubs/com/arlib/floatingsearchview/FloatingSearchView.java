// Stand-in for the FloatingSearchView library (not served by Maven Central): a query field, the
// layout's menu as buttons, a progress bar and a list of suggestions.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.List;

public class FloatingSearchView extends LinearLayout {
    private final EditText query;
    private final ProgressBar progress;
    private final LinearLayout suggestions;
    private OnQueryChangeListener queryListener;
    private OnSearchListener searchListener;
    private OnMenuItemClickListener menuListener;
    private String oldQuery = "";

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        /**
         * Nothing in this stub calls onSearchAction, since the query field has no editor action
         * listener, whereas the library reports the keyboard's search action here.
         */
        void onSearchAction(String currentQuery);
    }

    public interface OnMenuItemClickListener {
        void onActionMenuItemSelected(MenuItem item);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        LinearLayout bar = new LinearLayout(context);
        query = new EditText(context);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        bar.addView(query, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingSearchView);
        int menuRes = a.getResourceId(R.styleable.FloatingSearchView_floatingSearch_menu, 0);
        a.recycle();
        if (menuRes != 0) {
            PopupMenu popup = new PopupMenu(context, this);
            popup.inflate(menuRes);
            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                Button button = new Button(context);
                button.setText(item.getTitle());
                button.setOnClickListener(v -> {
                    if (menuListener != null)
                        menuListener.onActionMenuItemSelected(item);
                });
                bar.addView(button);
            }
        }
        addView(bar);
        suggestions = new LinearLayout(context);
        suggestions.setOrientation(VERTICAL);
        addView(suggestions);
        query.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                String previous = oldQuery;
                oldQuery = newQuery;
                if (queryListener != null)
                    queryListener.onSearchTextChanged(previous, newQuery);
            }
        });
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    public void swapSuggestions(List<? extends SearchSuggestion> list) {
        clearSuggestions();
        for (final SearchSuggestion suggestion : list) {
            TextView row = new TextView(getContext());
            row.setText(suggestion.getBody());
            row.setPadding(24, 24, 24, 24);
            row.setOnClickListener(v -> {
                if (searchListener != null)
                    searchListener.onSuggestionClicked(suggestion);
            });
            suggestions.addView(row);
        }
    }

    public void clearSuggestions() {
        suggestions.removeAllViews();
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    public void setSearchBarTitle(CharSequence title) {
        query.setHint(title);
    }

    public void setSearchHint(String hint) {
        query.setHint(hint);
    }

    public void clearQuery() {
        query.setText("");
    }

    public void clearSearchFocus() {
        query.clearFocus();
    }

    public void setSearchFocused(boolean focused) {
        if (focused)
            query.requestFocus();
        else
            query.clearFocus();
    }

    /**
     * Does nothing in this stub; the library closes its left menu here.
     */
    public void closeMenu(boolean withAnim) {
    }
}
