package com.ai.feedbackui.ui.store;

import com.ai.addxbase.zendesk.ZenDeskRequestManager;

/** The feedback module's name for the app's store of help-desk requests (one store for both). */
public final class FeedbackStore {
    private FeedbackStore() {
    }

    public static ZenDeskRequestManager getInstance() {
        return ZenDeskRequestManager.getInstance();
    }
}
