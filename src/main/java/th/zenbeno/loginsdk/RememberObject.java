/*
 * Holds one account's name, password and user type as public mutable fields; the constructor
 * stores the three values as given.
 */
package th.zenbeno.loginsdk;

/**
 * One account of the shared-account file.
 */
public class RememberObject {
    public String strUsername;
    public String strPassword;
    public String strUserType;

    public RememberObject(String strUsername, String strPassword, String strUserType) {
        this.strUsername = strUsername;
        this.strPassword = strPassword;
        this.strUserType = strUserType;
    }
}
