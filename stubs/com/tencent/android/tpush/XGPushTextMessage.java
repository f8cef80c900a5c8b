// Stand-in for Tencent Push (TPNS, com.tencent.tpns, not served by any registry): a message as the
// app's receiver gets it: its title, its text and the sender's own JSON (custom content).
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
