package com.ai.addxbase.zendesk;

import com.ai.addxbase.contentprovider.MyApp;
import com.alibaba.fastjson.JSON;
import com.belvovia.common.utils.SPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zendesk.support.Request;

/**
 * Remembers the user's help-desk requests (id and last update time) to tell when one has a new
 * reply.
 */
public final class ZenDeskRequestManager {
    private static final String KEY_REQUESTS = "key_zendesk_requests";
    private static final ZenDeskRequestManager INSTANCE = new ZenDeskRequestManager();

    private ZenDeskRequestManager() {
    }

    public static ZenDeskRequestManager getInstance() {
        return INSTANCE;
    }

    public void saveRequests(List<Request> requests) {
        SPUtils.getInstance(MyApp.getInstance()).put(KEY_REQUESTS, JSON.toJSONString(updateTimes(requests)));
    }

    /** True when a request is new or was updated since the requests were last saved. */
    public boolean hasNewReply(List<Request> requests) {
        Map<String, Long> saved = savedUpdateTimes();
        for (Map.Entry<String, Long> entry : updateTimes(requests).entrySet()) {
            Long before = saved.get(entry.getKey());
            if (before == null || before < entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Long> savedUpdateTimes() {
        String json = SPUtils.getInstance(MyApp.getInstance()).getString(KEY_REQUESTS);
        Map<String, Long> saved = new HashMap<>();
        if (json != null) {
            Map<String, Object> raw = JSON.parseObject(json);
            for (Map.Entry<String, Object> e : raw.entrySet()) {
                saved.put(e.getKey(), ((Number) e.getValue()).longValue());
            }
        }
        return saved;
    }

    private static Map<String, Long> updateTimes(List<Request> requests) {
        Map<String, Long> times = new HashMap<>();
        if (requests != null) {
            for (Request r : requests) {
                times.put(r.getId(), r.getUpdatedAt() == null ? 0L : r.getUpdatedAt().getTime());
            }
        }
        return times;
    }

    // ---- interim (owned by help): whether the user asked the help desk before ----

    /** True when requests were saved for this user (the Mine tab then opens the history). */
    public boolean hasRequestHistory() {
        return !savedUpdateTimes().isEmpty();
    }
}
