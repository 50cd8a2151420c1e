package com.syverio.client.core.report;

import com.fenredor.data.client.whalesdk.impl.WhaleSDKKeyEvent;
import com.fenredor.data.client.whalesdk.impl.enviroment.WhaleSDKEnviroment;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's events for the whale data module: the device's identifiers (WhaleSDKEnviroment) and the
 * key-event counters (WhaleSDKKeyEvent) with the event. The config names no whale server, so they
 * go to the SDK's server (auth host, /whale/event).
 */
public class WhaleSdkUtils {
    private static final String EVENT_URL = "/whale/event";
    // events that came before the whale module started (the player's agreement), null once it has
    private static List<Runnable> held = new ArrayList<>();

    public static void onEventSync(final String eventId, String desc, JSONObject ext) {
        synchronized (WhaleSdkUtils.class) {
            if (held != null) {
                held.add(() -> onEventSync(eventId, desc, ext));
                return;
            }
        }
        try {
            JSONObject body = WhaleSDKEnviroment.getDeviceParams(SYVERIO.getInstance().getGameActivity());
            body.put("eventId", eventId).put("desc", desc).put("ext", ext);
            for (Map.Entry<String, String> number : WhaleSDKKeyEvent.getInstance().getCallNumberMap().entrySet()) {
                body.put(number.getKey(), number.getValue());
            }
            HttpUtils.executeHttpPost(XGInfo.getXGAuthUrl() + EVENT_URL, body.toString(), true,
                    (code, data) -> XGLog.i("whale event " + eventId + " sent, code = " + code));
        } catch (Exception e) {
            XGLog.w("whale event " + eventId + " failed", e);
        }
    }

    /**
     * The whale module has started: the events held until then are sent, with its values.
     */
    public static void sendHeldEvents() {
        List<Runnable> events;
        synchronized (WhaleSdkUtils.class) {
            events = held;
            held = null;
        }
        events.forEach(Runnable::run);
    }
}
