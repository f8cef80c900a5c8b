package com.ai.feedbackui.ui;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Metadata;

import zendesk.support.guide.HelpCenterActivity;

@Metadata(mv = {1, 6, 0}, k = 1, d1 = {"\u0000\u0012\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0000\u0018\u00002\u00020\u0001B\u0005¢\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0016¨\u0006\u0005"}, d2 = {"Lcom/ai/feedbackui/ui/CustomHelperCenterActivity;", "Lzendesk/support/guide/HelpCenterActivity;", "()V", "showContactZendesk", "", "FeedbackUI_release"}, xi = 48)
public final class CustomHelperCenterActivity extends HelpCenterActivity {
    public Map<Integer, View> _$_findViewCache = new LinkedHashMap();

    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    public View _$_findCachedViewById(int i) {
        Map<Integer, View> map = this._$_findViewCache;
        View view = map.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            if (findViewById == null) {
                return null;
            }
            map.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }

    @Override // zendesk.support.guide.HelpCenterActivity
    public void showContactZendesk() {
    }
}
