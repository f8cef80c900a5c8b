/*
 * Builds a send intent for one video URI or for a list of URIs. share then sets a video MIME type,
 * grants read access to the URIs and wraps the intent in a system chooser with no title. The
 * single INSTANCE holds no state.
 */
package com.belvovia.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/** Hands videos to the system share sheet. */
public final class ShareUtils {
    private static final ShareUtils INSTANCE = new ShareUtils();

    public static ShareUtils getInstance() {
        return INSTANCE;
    }

    public void videoBySystem(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        share(context, intent);
    }

    public void videosBySystem(Context context, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share(context, intent);
    }

    private void share(Context context, Intent intent) {
        intent.setType("video/*");
        // Without this grant, the chosen app could not open content URIs that belong to this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        IntentUtils.startActivity(context, Intent.createChooser(intent, null));
    }
}
