package th.zenbeno.loginsdk;

/**
 * A top-up channel (a kind of prepaid card) of the card top-up list.
 */
public class TopupInfo {

	public String strTopupName;
	public String strTopupImage;
	/**
	 * The channel chosen for the top-up; TopupAdapter keeps one chosen at a time.
	 */
	public boolean bCheck;

	public TopupInfo(String strTopupName, String strTopupImage, boolean bCheck) {
		this.strTopupName = strTopupName;
		this.strTopupImage = strTopupImage;
		this.bCheck = bCheck;
	}
}
