/*
 * Holds one static slot per SDK event listener; the setters fill these slots, and SDK screens such
 * as InviteFriendFB read them to report results. Because the slots are static, every
 * LoginSDKListener instance shares them. A later set replaces the earlier listener for all
 * callers, and a slot left null means no listener.
 */
package th.zenbeno.loginsdk;

public class LoginSDKListener {
	
	 /**
	  * These fields are public as well as static, so code can also read or replace them directly;
	  * each setter below writes exactly one of them.
	  */
	 public static LoginListener 			mLoginListener;
	 public static RegisListener 			mRegisListener;
	 public static TopupMallListener 		mTopupMallListener;
	 public static TopupSerialListener 		mTopupSerialListener;
	 public static ShareFacebookListener 	mShareFacebookListener;
	 public static InviteFriendFBListener 	mInviteFriendFBListener;
	 public static CheckOTPListener 		mCheckOTPListener;
	 public static VerifiedListener 		mVerifiedListener;
	 public static DeleteCallBackListener 	mDeleteAccountListener;
	 
	 public void setLoginListener(LoginListener aListener) {
		 mLoginListener = aListener;
	 }
	 
	 public void setRegisListener(RegisListener aListener) {
		 mRegisListener = aListener;
	 }
	 
	 public void setShareFacebookListener(ShareFacebookListener aListener) {
		 mShareFacebookListener = aListener;
	 }
	 
	 public void setInviteFriendFBListener(InviteFriendFBListener aListener) {
		 mInviteFriendFBListener = aListener;
	 }
	 
	 public void setTopupMallListener(TopupMallListener aListener) {
		 mTopupMallListener = aListener;
	 }
	 
	 public void setTopupSerialListener(TopupSerialListener aListener) {
		 mTopupSerialListener = aListener;
	 }

	 /**
	  * The setter names differ from their fields here and in the next two: setOTPListener fills
	  * mCheckOTPListener, setVerifiedAccountListener fills mVerifiedListener, and
	  * setDeleteAccountListener fills mDeleteAccountListener.
	  */
	 public void setOTPListener(CheckOTPListener aListener) {
		 mCheckOTPListener = aListener;
	 }
	 
	 public void setVerifiedAccountListener(VerifiedListener aListener) {
		 mVerifiedListener = aListener;
	 }
	 
	 public void setDeleteAccountListener(DeleteCallBackListener aListener) {
		 mDeleteAccountListener = aListener;
	 }
	 
	/**
	 * LoginListener
	 */
	public interface LoginListener {
		public void onSuccess(Result aResult);
		public void onCancel(Result aResult);
		public void onFailed(Result aResult);
	}
	
	/**
	 * RegisListener
	 */
	public interface RegisListener {
		public void onSuccess(Result aResult);
		public void onCancel(Result aResult);
		public void onFailed(Result aResult);
	}
	
	/**
	 * CheckOTPListener
	 *
	 */
	public interface CheckOTPListener {
		public void onCheckOTPResult(int aFlag);
	}
	
	/**
	 * TopupSerialListener
	 *
	 */
	public interface TopupSerialListener {
		public void onSuccess(String aAmount);
		public void onCancel();
		public void onFailed(String aMsg);
	}
	 
	/**
	 * 
	 * TopupMallListener
	 *
	 */
	public interface TopupMallListener {
		public void onClose();
	}
	
	/**
	 * ShareFacebookListener
	 *
	 */
	public interface ShareFacebookListener {
		public void onSuccess(String aPostId, String aDescription);
		public void onCancel();
		public void onFailed(String aMsg);
	}
	
	/**
	 * InviteFriendFB calls onSuccess after the game request is sent. It calls onCancel when either
	 * the login or the dialog is cancelled. It calls onFailed with the FacebookException message
	 * on a login or dialog error.
	 */
	public interface InviteFriendFBListener {
		/**
		 * From InviteFriendFB, aRecipients receives the recipient list in List.toString form, such as
		 * "[111, 222]".
		 */
		public void onSuccess(String aRecipients);
		public void onCancel();
		public void onFailed(String aMsg);
	}
	 
	/**
	 * VerifiedListener
	 *
	 */
	public interface VerifiedListener {
		public void onSuccess(String aMsg);
		public void onFailed(String aMsg);
	}
	 
	/**
	 * DeleteCallBackListener
	 *
	 */
	public interface DeleteCallBackListener {
		public void onSuccessListener(String aUserid);
		public void onFailedListener(String aError_msg);
	}
}
