package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for Umeng's feedback service, which can't be had here: its feedback screen is a plain
 * dialog that says so.
 */
public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /**
     * Only shows a notice dialog here, whereas Umeng's agent opens its feedback conversation
     * screen.
     */
    public void startFeedbackActivity() {
        new AlertDialog.Builder(context)
                .setTitle("意见反馈")
                .setMessage("反馈服务暂不可用")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
