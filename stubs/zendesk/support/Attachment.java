// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): a file
// attached to a comment (its URL is where the uploaded file lies; no thumbnails are made).
package zendesk.support;

import java.util.ArrayList;
import java.util.List;

public class Attachment {
    private final String fileName;
    private final String contentType;
    private final String contentUrl;

    Attachment(String fileName, String contentType, String contentUrl) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.contentUrl = contentUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public List<Attachment> getThumbnails() {
        return new ArrayList<>();
    }
}
