package com.ai.addxbase.zendesk;

import com.ai.addxbase.contentprovider.MyApp;
import com.alibaba.fastjson.JSON;
import com.belvovia.common.utils.SPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zendesk.support.Request;

/**
 * Remembers the user's help-desk requests: those last fetched (is there a history?) and how far the
 * user has read each (the update time when the history showed it), to tell when one has a new
 * reply.
 */
public final class ZenDeskRequestManager {
    private static final String KEY_REQUESTS = "key_zendesk_requests";
    private static final String KEY_READ_REQUESTS = "key_zendesk_read_requests";
    private static final ZenDeskRequestManager INSTANCE = new ZenDeskRequestManager();

    private ZenDeskRequestManager() {
    }

    public static ZenDeskRequestManager getInstance() {
        return INSTANCE;
    }

    public void saveRequests(List<Request> requests) {
        save(KEY_REQUESTS, updateTimes(requests));
    }

    /** The user has seen these requests as they are now. */
    public void saveReadRequest(List<Request> requests) {
        Map<String, Long> read = saved(KEY_READ_REQUESTS);
        read.putAll(updateTimes(requests));
        save(KEY_READ_REQUESTS, read);
    }

    /** True once a fetch found requests of the user. */
    public boolean hasRequestHistory() {
        return !saved(KEY_REQUESTS).isEmpty();
    }

    /**
     * True when a request was updated (answered) after the user last saw it; a request the user
     * has not seen yet counts as read as far as its creation.
     */
    public boolean hasNewReply(List<Request> requests) {
        if (requests == null) {
            return false;
        }
        Map<String, Long> read = saved(KEY_READ_REQUESTS);
        for (Request r : requests) {
            Long seen = read.get(r.getId());
            long upTo = seen != null ? seen : time(r.getCreatedAt());
            if (time(r.getUpdatedAt()) > upTo) {
                return true;
            }
        }
        return false;
    }

    private static void save(String key, Map<String, Long> times) {
        SPUtils.getInstance(MyApp.getInstance()).put(key, JSON.toJSONString(times));
    }

    private static Map<String, Long> saved(String key) {
        String json = SPUtils.getInstance(MyApp.getInstance()).getString(key);
        Map<String, Long> saved = new HashMap<>();
        if (json != null && !json.isEmpty()) {
            Map<String, Object> raw = JSON.parseObject(json);
            for (Map.Entry<String, Object> e : raw.entrySet()) {
                saved.put(e.getKey(), ((Number) e.getValue()).longValue());
            }
        }
        return saved;
    }

    private static long time(java.util.Date date) {
        return date == null ? 0L : date.getTime();
    }

    private static Map<String, Long> updateTimes(List<Request> requests) {
        Map<String, Long> times = new HashMap<>();
        if (requests != null) {
            for (Request r : requests) {
                if (r.getId() != null) {
                    times.put(r.getId(), time(r.getUpdatedAt()));
                }
            }
        }
        return times;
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
}
