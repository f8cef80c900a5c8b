// Stand-in for the Zendesk Guide SDK's help-centre screen (zendesk.support.guide, not served by
// any registry): the desk's help-centre pages in a web view (the help centre of the URL the app
// initialised Zendesk with) and, when showContactZendesk shows it, a button to write to support.
// Built in code, no resources of its own.
package zendesk.support.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import zendesk.core.Zendesk;
import zendesk.support.request.RequestActivity;

public class HelpCenterActivity extends Activity {
    private Button contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        WebView pages = new WebView(this);
        root.addView(pages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        contact = new Button(this);
        contact.setText("Contact us");
        contact.setVisibility(View.GONE);
        contact.setOnClickListener(v -> RequestActivity.builder().show(this));
        root.addView(contact);
        setContentView(root);
        String url = Zendesk.INSTANCE.getZendeskUrl();
        pages.loadUrl((url == null ? "" : url.endsWith("/") ? url : url + "/") + "hc");
        showContactZendesk();
    }

    /** Offers to write to support. */
    public void showContactZendesk() {
        contact.setVisibility(View.VISIBLE);
    }
}
