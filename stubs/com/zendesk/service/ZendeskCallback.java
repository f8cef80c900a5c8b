// Stand-in for the Zendesk SDK service layer (com.zendesk.service, not served by any registry):
// the result callback of provider calls.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse errorResponse);
}
