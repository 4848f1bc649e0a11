// Stand-in for Alibaba ACCS (com.taobao.accs, the channel under Umeng push, not served here): keeps the
// configurations by tag; no channel is opened.
package com.taobao.accs;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ACCSClient {
    private static final Map<String, AccsClientConfig> CONFIGS = new ConcurrentHashMap<>();

    private ACCSClient() {
    }

    public static boolean init(Context context, AccsClientConfig config) {
        CONFIGS.put(config.getTag() != null ? config.getTag() : "default", config);
        return true;
    }
}
