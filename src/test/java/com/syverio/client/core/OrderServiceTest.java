/*
 * Drives order creation, cancellation, test-channel notification and pay-failure reports through
 * OrderService against the local server, then checks what SdkEndpoints keeps for each trade
 * number. The success callback collects each created order's response in orders, and failures
 * reach payFailures from the base class through payCallBack. A second creation started before the
 * first finishes is refused at once. A relay that rewrites the reply's trade number makes the
 * creation fail its signature check.
 */
package com.syverio.client.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.syverio.client.api.EngineTestBase;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.OrderService;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.GameServer;
import standin.SdkEndpoints;

public class OrderServiceTest extends CoreTestBase {
	/**
	 * Filled from the callback, possibly after createOrder returns, so tests poll its size with
	 * await instead of reading it at once.
	 */
	private final List<CreateOrderResponse> orders = new ArrayList<>();
	private final Activity shop = Robolectric.setupActivity(Activity.class);

	private void createOrder(String gameTradeNo) throws Exception {
		PayInfo payInfo = PayInfo.parseJson(new JSONObject().put("uid", uid).put("productId", "gem.60").put("productQuantity", 1)
				.put("totalAmount", 600).put("payAmount", 600).put("gameTradeNo", gameTradeNo));
		// Orders built here differ only in gameTradeNo: same Activity, app key, product gem.60 and
		// amounts of 600.
		OrderService.createOrder(shop, XGInfo.getXGAppKey(), payInfo, (info, response) -> orders.add(response), payCallBack);
	}

	@Test
	public void anOrderIsCreatedOnceAtATimeAndItsCancelNotifyAndPayFailReachTheServer() throws Exception {
		createOrder("g-1");
		createOrder("g-2");
		// g-2 is refused synchronously while g-1 is still in progress, so this failure is already
		// recorded before any await.
		assertEquals("[2070 Pay failed : order create too frequently]", payFailures.toString());
		await(() -> orders.size() == 1);
		CreateOrderResponse order = orders.get(0);
		assertEquals("gem.60", order.getData().getPrepayId());
		// The returned map is read again in the awaits below, so later state changes show up in
		// kept.
		Map<String, String> kept = SdkEndpoints.order(order.getTradeNo());
		assertEquals("g-1 600 created", kept.get("gameTradeNo") + " " + kept.get("paidAmount") + " " + kept.get("state"));

		OrderService.cancelOrder(order);
		await(() -> "cancelled".equals(kept.get("state")));
		OrderService.testChannelNotify(order);
		await(() -> "true".equals(kept.get("testNotified")));
		OrderService.orderPayFail(uid, order.getTradeNo(), "no money");
		await(() -> "payFailed:no money".equals(kept.get("state")));

		// the first order's creation is over: the next may start
		createOrder("g-3");
		// Only one response is added for g-3, which shows the refusal of g-2 no longer applies.
		await(() -> orders.size() == 2);
	}

	@Test
	public void anOrderWhoseReplyWasAlteredOnTheWayFails() throws Exception {
		// between the SDK and its recharge server: hands each request on, changes the trade number of the answer
		HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", GameServer.PORT + 1), 0);
		// Fetches the same path from GameServer and changes any trade number starting "XG" to
		// start "XX", e.g. "tradeNo":"XG12" becomes "tradeNo":"XX12", so the reply no longer
		// matches its signature.
		relay.createContext("/", exchange -> {
			try (InputStream in = new URL(GameServer.BASE + exchange.getRequestURI()).openStream()) {
				GameServer.reply(exchange, 200, new String(in.readAllBytes()).replace("\"tradeNo\":\"XG", "\"tradeNo\":\"XX"));
			}
		});
		relay.start();
		try {
			// Setting the recharge URL to the relay's port, one above GameServer's, sends
			// createOrder's request through it.
			EngineTestBase.configWith("XgRechargeUrl", "http://127.0.0.1:" + (GameServer.PORT + 1));
			createOrder("g-4");
			await(() -> payFailures.size() == 1);
			assertEquals("[2010 [XG]order created failed, sign verify failed]", payFailures.toString());
		} finally {
			// stop(0) closes the relay at once and frees its port even when an assertion fails.
			relay.stop(0);
		}
	}
}
