// Stand-in for the media (ad attribution) SDKs behind the whale data module's media adapter: Ocean
// Engine's and GDT's conversion SDKs, which report to their ad services and are not on this machine.
// Each one records what it is given, one line per call, and prints it.
package standin;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaSdk {
	public static final MediaSdk OCEAN = new MediaSdk("ocean");
	public static final MediaSdk GDT = new MediaSdk("gdt");

	public final String name;
	public final List<String> events = new CopyOnWriteArrayList<>();

	private MediaSdk(String name) {
		this.name = name;
	}

	public void onResume(Context context) {
		record("resume " + context.getPackageName());
	}

	public void onPause(Context context) {
		record("pause " + context.getPackageName());
	}

	public void onEvent(String event, JSONObject params) {
		record(event + " " + params);
	}

	private void record(String line) {
		events.add(line);
		System.out.println("[" + name + "] " + line);
	}
}
