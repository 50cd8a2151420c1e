// Stand-in for the device's OAID provider (the phone maker's identifier service that the MSA SDK asks),
// which this machine lacks. It answers as a device without the service (no OAID) unless a test's own
// call gives it one.
package standin;

import android.content.Context;

public class OaidProvider {
	private static volatile String oaid;
	private static volatile boolean limited;

	/** A test's own call: the device now has the service and answers this OAID; limited = tracking off. */
	public static void answer(String oaid, boolean limited) {
		OaidProvider.oaid = oaid;
		OaidProvider.limited = limited;
	}

	/** The device's OAID, or null where the device has no OAID service. */
	public static String getOaid(Context context) {
		return oaid;
	}

	public static boolean isLimited() {
		return limited;
	}
}
