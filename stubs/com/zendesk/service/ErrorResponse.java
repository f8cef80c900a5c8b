// Stand-in for the Zendesk SDK service layer (com.zendesk.service, not served by any registry):
// the error a failed provider call reports.
package com.zendesk.service;

public interface ErrorResponse {
    String getReason();

    int getStatus();
}
