package com.syverio.client.impl;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.os.Looper;
import com.android.billingclient.api.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        Activity a = Robolectric.setupActivity(Activity.class);
        BillingClient c = BillingClient.newBuilder(a).setListener((r, p) -> System.out.println("upd " + r)).enablePendingPurchases().build();
        System.out.println("client " + c);
        c.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) { System.out.println("setup " + r.getResponseCode() + " " + r.getDebugMessage()); }
            public void onBillingServiceDisconnected() { System.out.println("disc"); }
        });
        System.out.println("after start, ready " + c.isReady());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ready " + c.isReady());
    }
}
