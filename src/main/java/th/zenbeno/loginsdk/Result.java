/*
 * Holds fifteen strings, each set once in the constructor and never changed. Only the user id and
 * the SKey have getters; the other fields can be read only through toString.
 */
package th.zenbeno.loginsdk;

/**
 * What a login, registration or cancel hands to LoginSDKListener, in the order the builders
 * (LoginSDK.GenJsonResultToGame, PageFragment.GenJsonResultToGame) fill it.
 */
public class Result {
    private final String strStatus;
    private final String strCode;
    private final String strUserId;
    private final String strUserName;
    private final String strPassword;
    private final String strRemember;
    private final String strLoginBySocial;
    private final String strSocialPassword;
    private final String strLoginWith;
    private final String strShareAccountStatus;
    private final String strSKey;
    private final String strTimeline;
    private final String strProfileEmail;
    private final String strProfileName;
    private final String strProfileImage;

    /**
     * Every parameter is a String, so a swapped argument in a builder compiles without error; the
     * builders' argument order must match this parameter order exactly.
     */
    public Result(String strStatus, String strCode, String strUserId, String strUserName, String strPassword, String strRemember,
                  String strLoginBySocial, String strSocialPassword, String strLoginWith, String strShareAccountStatus, String strSKey,
                  String strTimeline, String strProfileEmail, String strProfileName, String strProfileImage) {
        this.strStatus = strStatus;
        this.strCode = strCode;
        this.strUserId = strUserId;
        this.strUserName = strUserName;
        this.strPassword = strPassword;
        this.strRemember = strRemember;
        this.strLoginBySocial = strLoginBySocial;
        this.strSocialPassword = strSocialPassword;
        this.strLoginWith = strLoginWith;
        this.strShareAccountStatus = strShareAccountStatus;
        this.strSKey = strSKey;
        this.strTimeline = strTimeline;
        this.strProfileEmail = strProfileEmail;
        this.strProfileName = strProfileName;
        this.strProfileImage = strProfileImage;
    }

    /**
     * The login server's user id.
     */
    public String getUserId() {
        return strUserId;
    }

    /**
     * The login server's signature (SKey) of the user id, which the game's auth server checks.
     */
    public String getSocialToken() {
        // This is the eleventh constructor argument, the SKey, not the social password.
        return strSKey;
    }

    @Override
    public String toString() {
        // Lists twelve fields and leaves out the password, the social password and the SKey.
        return "Result{status=" + strStatus + ", code=" + strCode + ", userid=" + strUserId + ", username=" + strUserName
                + ", remember=" + strRemember + ", social=" + strLoginBySocial + ", loginWith=" + strLoginWith
                + ", shareAccount=" + strShareAccountStatus + ", timeline=" + strTimeline + ", email=" + strProfileEmail
                + ", name=" + strProfileName + ", image=" + strProfileImage + "}";
    }
}
