package th.zenbeno.loginsdk;

/**
 * Intent extra keys of the screens the winner channel starts.
 */
public class Params {
    public static final String USER_ID = "user_id";
    public static final String SERVER_ID = "server_id";
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String APP_VERSION = "app_version";
}
