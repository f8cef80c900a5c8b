// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): one comment
// of a request.
package zendesk.support;

import java.util.Date;
import java.util.List;

public class CommentResponse {
    private final String body;
    private final Long authorId;
    private final List<Attachment> attachments;
    private final Date createdAt;

    CommentResponse(String body, Long authorId, List<Attachment> attachments, Date createdAt) {
        this.body = body;
        this.authorId = authorId;
        this.attachments = attachments;
        this.createdAt = createdAt;
    }

    public String getBody() {
        return body;
    }

    public Long getAuthorId() {
        return authorId;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
