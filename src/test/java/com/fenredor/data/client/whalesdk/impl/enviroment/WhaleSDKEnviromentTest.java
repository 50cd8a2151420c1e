package com.fenredor.data.client.whalesdk.impl.enviroment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.syverio.client.api.EngineTestBase;
import com.syverio.client.api.utils.XGInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OaidProvider;

@RunWith(RobolectricTestRunner.class)
public class WhaleSDKEnviromentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void deviceParamsCarryTheDeviceIdThePackageAndTheOaidOnceTheProviderAnswers() throws Exception {
		// a device without the OAID provider: no OAID, the device id stands in for it
		XGInfo.loadFromAssertConfig(app);
		WhaleSDKEnviroment.init(app);
		JSONObject params = WhaleSDKEnviroment.getDeviceParams(app);
		String deviceId = params.getString("moDeviceId");
		assertFalse(deviceId.isEmpty());
		assertEquals("", params.getString("moOaid"));
		assertEquals(deviceId, params.getString("moBtDeviceId"));
		assertEquals("com.tencent.tmgp.jxqy", params.getString("moPackageName"));
		assertEquals("1024", params.getString("moAppid"));
		assertEquals("", params.getString("moXgAdChannelId"));

		OaidProvider.answer("oaid-7", false);
		// init runs a second time so that the now-answering provider is asked; the test waits up
		// to 2 s instead of reading the OAID at once.
		WhaleSDKEnviroment.init(app);
		EngineTestBase.await(() -> !WhaleSDKEnviroment.getOaid().isEmpty(), 2000);
		params = WhaleSDKEnviroment.getDeviceParams(app);
		assertEquals("oaid-7", params.getString("moOaid"));
		assertEquals("oaid-7", params.getString("moBtDeviceId"));
		// The device id is unchanged once an OAID exists, so only moBtDeviceId switches source.
		assertEquals(deviceId, params.getString("moDeviceId"));
	}
}
