package com.syverio.client.core.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * On the "xgMonitor" thread: every FLUSH_INTERVAL sends the cached events, up to ten at a time,
 * to the SDK server, and deletes from the cache those the server took.
 */
final class MonitorHandler extends Handler {
    static final int MSG_FLUSH = 863;
    private static final long FLUSH_INTERVAL = 10 * 1000;
    private static final String REPORT_URL = "/monitor/report";

    MonitorHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_FLUSH) {
            return;
        }
        // a full batch was sent: there may be more at once
        boolean more = flush();
        sendEmptyMessageDelayed(MSG_FLUSH, more ? 0 : FLUSH_INTERVAL);
    }

    private boolean flush() {
        final MonitorCacheManager cache = MonitorCacheManager.getInstance();
        final List<JSONObject> events = cache.getEventsFromCacheDB();
        if (events.isEmpty()) {
            return false;
        }
        final boolean[] sent = {false};
        try {
            JSONObject body = new JSONObject().put("xgAppId", XGInfo.getXGAppId()).put("events", new JSONArray(events));
            HttpUtils.executeHttpPost(XGInfo.getXGAuthUrl() + REPORT_URL, body.toString(), false, (code, data) -> {
                if (code != HttpURLConnection.HTTP_OK) {
                    XGLog.w("[XGTrace] report failed, code = " + code + " data = " + data);
                    return;
                }
                for (JSONObject event : events) {
                    cache.deleteEventFromCacheDB(event);
                }
                sent[0] = true;
            });
        } catch (Exception e) {
            XGLog.w("[XGTrace] report failed", e);
        }
        return sent[0] && events.size() == 10;
    }
}
