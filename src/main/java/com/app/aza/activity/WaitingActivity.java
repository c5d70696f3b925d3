/*
 * Posts to the "waiting" action with activity_waiting; everything else comes from
 * HistoryActivity.onCreate.
 */
package com.app.aza.activity;

import com.app.aza.R;

/**
 * Requests not yet accepted: HistoryActivity's list with its own action and layout.
 */
public class WaitingActivity extends HistoryActivity {

    @Override
    protected String action() {
        return "waiting";
    }

    @Override
    protected int layout() {
        return R.layout.activity_waiting;
    }
}
