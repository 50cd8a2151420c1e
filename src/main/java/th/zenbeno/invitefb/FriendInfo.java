package th.zenbeno.invitefb;

/**
 * A Facebook friend of the invite grid.
 */
public class FriendInfo {

	public String strFriendId;
	public String strFriendName;
	public String strFriendImageUrl;
	/**
	 * Selected for the next invitation.
	 */
	public boolean bCheck;
	/**
	 * False once the friend has been invited: the row can no longer be selected.
	 */
	public boolean bActive;
	/**
	 * The row has played its animation.
	 */
	public boolean bAnimation;

	public FriendInfo(String strFriendId, String strFriendName, String strFriendImageUrl, boolean bCheck, boolean bActive) {
		this.strFriendId = strFriendId;
		this.strFriendName = strFriendName;
		this.strFriendImageUrl = strFriendImageUrl;
		this.bCheck = bCheck;
		this.bActive = bActive;
	}
}
