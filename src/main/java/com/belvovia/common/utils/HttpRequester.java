package com.belvovia.common.utils;

import java.nio.charset.StandardCharsets;

public final class HttpRequester {
    private static final HttpRequester INSTANCE = new HttpRequester();

    public static HttpRequester getInstance() {
        return INSTANCE;
    }

    /** The body of url as text, or null when the request fails. Blocks. */
    public String requestSync(String url) {
        byte[] bytes = HttpUtils.getInstance().fetch(url);
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }
}
