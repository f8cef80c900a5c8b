package com.ai.addxbase.zendesk;

import com.zendesk.service.ZendeskCallback;

/** A help-desk callback the caller can mark as cancelled, so a late answer is ignored. */
public abstract class MyZendeskCallback<T> extends ZendeskCallback<T> {
    private volatile boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
