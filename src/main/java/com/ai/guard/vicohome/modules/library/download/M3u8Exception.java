package com.ai.guard.vicohome.modules.library.download;

/** A playlist that cannot be downloaded: not HLS, no key, an unknown cipher or a bad key. */
public class M3u8Exception extends RuntimeException {
    public M3u8Exception(String message) {
        super(message);
    }
}
