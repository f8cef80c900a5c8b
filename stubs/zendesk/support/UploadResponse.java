// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): the token of
// an uploaded file, to name it in a new request.
package zendesk.support;

public class UploadResponse {
    private final String token;

    UploadResponse(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
