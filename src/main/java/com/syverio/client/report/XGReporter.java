package com.syverio.client.report;

import com.syverio.client.core.report.XGMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The trace of other modules (channels): reaches XGMonitor with its category and the extra's
 * members as the event's members.
 */
public class XGReporter {
    private static final XGReporter instance = new XGReporter();

    public static XGReporter getInstance() {
        return instance;
    }

    public void xgTrace(String action, String status, String msg, String category, JSONObject extra) {
        List<String> kv = new ArrayList<>();
        kv.add("category");
        kv.add(category);
        if (extra != null) {
            for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                kv.add(key);
                kv.add(extra.optString(key));
            }
        }
        XGMonitor.getInstance().xgTrace(action, status, msg, kv.toArray(new String[0]));
    }
}
