package com.syverio.client.core;

import android.app.Activity;
import android.app.Application;

import com.syverio.client.api.EngineTestBase;
import com.syverio.client.api.SDKFactory;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.inner.XGChannel;
import com.tencent.tmgp.jxqy.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;
import standin.SdkEndpoints;

/** The game with one login channel ("winner") whose user is new to the SDK server. */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();
	/** What reached the game's user callback. */
	protected final List<String> game = Collections.synchronizedList(new ArrayList<>());
	protected final String uid = "u-" + UUID.randomUUID();
	/** Whether the SDK started its channels. */
	protected boolean channelCreated;
	/**
	 * The channels SDKFactory held before the swap, put back by restore.
	 */
	private final List<XGChannel> realChannels = new ArrayList<>();
	/** The game's pay callback: its failures ("code msg"). */
	protected final List<String> payFailures = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Only failures are recorded, as "code msg"; the other outcomes are ignored.
	 */
	protected final PayCallBack payCallBack = new PayCallBack() {
		public void onPaySuccess(PayInfo info, PayResult result) {
		}

		public void onPayFail(PayInfo info, PayResult result) {
			payFailures.add(result.getCode() + " " + result.getMsg());
		}

		public void onPayCancel(PayInfo info, PayResult result) {
		}

		public void onPayProgress(PayInfo info, PayResult result) {
		}

		public void onPayOthers(PayInfo info, PayResult result) {
		}
	};
	protected MainActivity activity;

	@Before
	public void channelAndServer() throws Exception {
		GameServer.start();
		UnityPlayer.messages.clear();
		realChannels.addAll(SDKFactory.getSDKs());
		SDKFactory.getSDKs().clear();
		// The only channel during a test; login reports success at once with auth info built for
		// uid.
		SDKFactory.getSDKs().add(new XGChannel() {
			public String getChannelId() {
				return "winner";
			}

			public void onCreate(Activity activity) {
				channelCreated = true;
			}

			public void login(Activity activity, String extraInfo) {
				// mUserCallBack is the callback SYVERIO gave the channel; the game only hears of
				// the login after the SDK's own checks.
				mUserCallBack.onLoginSuccess(XGErrorCode.SUCCESS, AuthService.authInfo("winner", "102", "token", uid, ""));
			}

			public void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack) {
			}
		});
		// Every outcome is recorded with a leading word, so tests can wait on a prefix such as
		// "login ".
		SYVERIO.getInstance().setUserCallBack(new UserCallBack() {
			public void onInitSuccess(int code, String msg, String channelCode) {
				game.add("init " + code);
			}

			public void onInitFail(int code, String msg, String channelCode) {
				game.add("initFail " + code);
			}

			public void onLoginSuccess(int code, String authInfo) {
				game.add("login " + code + " " + authInfo);
			}

			public void onLoginFail(int code, String msg, String channelCode) {
				game.add("loginFail " + code + " " + channelCode);
			}

			public void onLoginCancel(int code, String msg) {
			}

			public void onLogoutFinish(int code, String msg) {
				game.add("logout " + code);
			}
		});
	}

	@After
	public void restore() {
		SDKFactory.getSDKs().clear();
		SDKFactory.getSDKs().addAll(realChannels);
		XGInfo.loadFromAssertConfig(app);
	}

	protected void startGame() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Logs the channel's user in; the user has passed the activation-code gate before. */
	protected void login() throws InterruptedException {
		// Without this the login stops at the activation-code dialog, as LoginGateTest shows.
		SdkEndpoints.activate(uid);
		SYVERIO.getInstance().login(activity, "");
		// The trailing space excludes "loginFail" entries.
		await(() -> game.stream().anyMatch(heard -> heard.startsWith("login ")));
	}

	/** Runs the main looper until done, for at most 5 s. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		EngineTestBase.await(done);
	}
}
