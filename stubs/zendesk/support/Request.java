// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): one support
// request, with the fields the app reads.
package zendesk.support;

import java.util.Date;

public class Request {
    private String id;
    private String subject;
    private String description;
    private Date updatedAt;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
