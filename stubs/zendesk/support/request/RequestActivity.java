// Stand-in for the Zendesk Support SDK's request screen (zendesk.support.request, not served by any
// registry): one request's conversation, oldest comment first, each with its author and attached
// file names; started without a request it lets the user write a new one. Built in code, no
// resources of its own.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zendesk.support.Attachment;
import zendesk.support.CommentResponse;
import zendesk.support.CommentsResponse;
import zendesk.support.CreateRequest;
import zendesk.support.ProviderStore;
import zendesk.support.Request;
import zendesk.support.Support;
import zendesk.support.User;

/**
 * Builder puts the request's id and subject into the intent extras, and onCreate reads them back:
 * with no id it shows an editor whose successful createRequest starts this screen again for the
 * new request and finishes the editor. With an id it fetches the comments, which arrive newest
 * first, and reverses them. If Support has not been initialised, the screen shows only the
 * subject, and Send does nothing.
 */
public class RequestActivity extends Activity {
    static final String EXTRA_REQUEST_ID = "zendesk.request.id";
    static final String EXTRA_SUBJECT = "zendesk.request.subject";
    private LinearLayout conversation;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Request request;

        public Builder withRequest(Request request) {
            this.request = request;
            return this;
        }

        public Intent intent(Context context) {
            Intent intent = new Intent(context, RequestActivity.class);
            if (request != null) {
                intent.putExtra(EXTRA_REQUEST_ID, request.getId());
                intent.putExtra(EXTRA_SUBJECT, request.getSubject());
            }
            return intent;
        }

        public void show(Context context) {
            context.startActivity(intent(context));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversation = new LinearLayout(this);
        conversation.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(conversation);
        setContentView(scroll);
        String id = getIntent().getStringExtra(EXTRA_REQUEST_ID);
        ProviderStore store = Support.INSTANCE.provider();
        if (id == null) {
            newRequest(store);
            return;
        }
        line(getIntent().getStringExtra(EXTRA_SUBJECT));
        if (store != null) {
            store.requestProvider().getComments(id, new ZendeskCallback<CommentsResponse>() {
                @Override
                public void onSuccess(CommentsResponse response) {
                    List<CommentResponse> oldestFirst = new ArrayList<>(response.getComments());
                    Collections.reverse(oldestFirst);
                    for (CommentResponse comment : oldestFirst) {
                        line(author(response, comment) + ": " + comment.getBody());
                        for (Attachment attachment : comment.getAttachments()) {
                            line("  [" + attachment.getFileName() + "]");
                        }
                    }
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    line(errorResponse.getReason());
                }
            });
        }
    }

    private void newRequest(ProviderStore store) {
        EditText message = new EditText(this);
        Button send = new Button(this);
        send.setText("Send");
        conversation.addView(message);
        conversation.addView(send);
        send.setOnClickListener(v -> {
            String text = message.getText().toString().trim();
            if (text.isEmpty() || store == null) {
                return;
            }
            CreateRequest create = new CreateRequest();
            create.setSubject(text);
            create.setDescription(text);
            store.requestProvider().createRequest(create, new ZendeskCallback<Request>() {
                @Override
                public void onSuccess(Request request) {
                    startActivity(builder().withRequest(request).intent(RequestActivity.this));
                    finish();
                }

                @Override
                public void onError(ErrorResponse errorResponse) {
                    line(errorResponse.getReason());
                }
            });
        });
    }

    private static String author(CommentsResponse response, CommentResponse comment) {
        for (User user : response.getUsers()) {
            if (user.getId().equals(comment.getAuthorId())) {
                return user.isAgent() ? "Support" : "Me";
            }
        }
        return "?";
    }

    private void line(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        conversation.addView(view);
    }
}
