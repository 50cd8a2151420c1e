package com.syverio.client.inner.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands SDK events (e.g. XGApkLoaderEvent) to the modules that listen, on the poster's thread.
 */
public class XGEventBus {
    public interface Listener {
        void onEvent(Object event);
    }

    private static final XGEventBus INSTANCE = new XGEventBus();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static XGEventBus instance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void post(Object event) {
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
