package th.zenbeno.loginsdk;

/**
 * One entry of the "Login" array of setupurl: one login method, one page of the login pager.
 */
public class LoginInfo {
    public String strName;
    public String strTpye;
    public String strLoginUrl;
    public String strRegisUrl;
    public String strForgotUrl;
    public boolean bDefaultLogin;
    public String strRegisRequireEmail;
    public String strAccountIs;
    /**
     * Set when the open-login check lists this type.
     */
    public boolean bOpenSystem;

    public LoginInfo(String strName, String strTpye, String strLoginUrl, String strRegisUrl, String strForgotUrl, boolean bDefaultLogin,
                     String strRegisRequireEmail, String strAccountIs, boolean bOpenSystem) {
        this.strName = strName;
        this.strTpye = strTpye;
        this.strLoginUrl = strLoginUrl;
        this.strRegisUrl = strRegisUrl;
        this.strForgotUrl = strForgotUrl;
        this.bDefaultLogin = bDefaultLogin;
        this.strRegisRequireEmail = strRegisRequireEmail;
        this.strAccountIs = strAccountIs;
        this.bOpenSystem = bOpenSystem;
    }

    @Override
    public String toString() {
        return strName + "(" + strTpye + (bDefaultLogin ? ", default" : "") + ")";
    }
}
