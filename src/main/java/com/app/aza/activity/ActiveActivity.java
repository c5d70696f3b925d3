/*
 * Only the action and the layout differ. Fetching and listing run in HistoryActivity.onCreate,
 * which posts to the "active" action.
 */
package com.app.aza.activity;

import com.app.aza.R;

/**
 * Requests accepted and not yet done: HistoryActivity's list with its own action and layout.
 */
public class ActiveActivity extends HistoryActivity {

    @Override
    protected String action() {
        return "active";
    }

    @Override
    protected int layout() {
        return R.layout.activity_active;
    }
}
