package th.zenbeno.loginsdk;

/**
 * The login server's forgot-password page, opened from a login page with the page's forgot_url
 * under Consts.KEY_FORGOT_PASSWORD_FOR_ACTIVITY ("url", the extra WebActivity shows).
 */
public class ForgotPasswordActivity extends WebActivity {
}
