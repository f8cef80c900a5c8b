// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): one support
// request, with the fields the app reads.
package zendesk.support;

import java.util.Date;
import java.util.List;

public class Request {
    String id;
    String subject;
    String description;
    Date createdAt;
    Date updatedAt;
    RequestStatus status;
    List<CustomField> customFields;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }
}
