// Stand-in for the Zendesk Support SDK (zendesk.support, not served by any registry): uploads a
// file for a later request; the desk keeps where the file lies and hands back a token.
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.io.File;

public class UploadProvider {

    public void uploadAttachment(String fileName, File file, String mimeType, ZendeskCallback<UploadResponse> callback) {
        if (RequestProvider.user() == null) {
            callback.onError(RequestProvider.Failure.UNAUTHORIZED);
            return;
        }
        if (file == null || !file.isFile()) {
            callback.onError(RequestProvider.Failure.NOT_FOUND);
            return;
        }
        callback.onSuccess(new UploadResponse(HelpDesk.upload(fileName, mimeType, file)));
    }
}
