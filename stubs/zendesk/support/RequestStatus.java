// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): the states
// of a support request.
package zendesk.support;

public enum RequestStatus {
    New, Open, Pending, Hold, Solved, Closed
}
