// Stand-in for the SDK's activity server (mobile binding, captcha, bind info, gift codes): not part
// of this project. Requests are signed forms (see XGHelpUtils.getSign: MD5 of the pairs sorted by
// name, "&key=" and the app key); answers are {"code":0,"msg":...,"data":...}, code 0 is success.
// Captchas, bindings and used gift codes are kept in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityServer {
    static final String CONFIG = "src/main/assets/syverio-pwd/syverio_config.json";
    private static final String APP_KEY = appKey();
    /** The captcha last sent to each mobile: the stand-in's "SMS". */
    public static final Map<String, String> captchas = new ConcurrentHashMap<>();
    private static final Map<String, String> mobileByUid = new ConcurrentHashMap<>();
    private static final Set<String> usedGiftCodes = ConcurrentHashMap.newKeySet();
    private static final SecureRandom random = new SecureRandom();

    static void register(HttpServer server) {
        server.createContext("/mobile/captcha/send/", exchange -> answer(exchange, ActivityServer::sendCaptcha));
        server.createContext("/mobile/bind/", exchange -> answer(exchange, ActivityServer::bind));
        server.createContext("/mobile/bindInfo/", exchange -> answer(exchange, ActivityServer::bindInfo));
        server.createContext("/giftCode/exchange/", exchange -> answer(exchange, ActivityServer::exchangeGiftCode));
    }

    private interface Handler {
        String handle(Map<String, String> form);
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        Map<String, String> form = GameServer.form(GameServer.body(exchange));
        String sign = form.remove("sign");
        String text = sign != null && sign.equals(sign(form)) ? handler.handle(form) : result(1000, "sign error", "");
        GameServer.reply(exchange, 200, text);
    }

    /** The client's scheme: MD5 hex of "k1=v1&...&kn=vn&key=" + app key, pairs sorted by name. */
    static String sign(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(form).forEach((k, v) -> sb.append(k).append('=').append(v).append('&'));
        sb.append("key=").append(APP_KEY);
        return LoginEndpoints.md5(sb.toString());
    }

    private static String appKey() {
        try {
            Matcher m = Pattern.compile("\"XgAppKey\"\\s*:\\s*\"([^\"]*)\"").matcher(Files.readString(Path.of(CONFIG)));
            return m.find() ? m.group(1) : "";
        } catch (IOException e) {
            return "";
        }
    }

    static String result(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":" + (data.isEmpty() ? "\"\"" : data) + "}";
    }

    private static String quote(String text) {
        return text == null ? "\"\"" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String sendCaptcha(Map<String, String> form) {
        String mobile = form.get("mobile");
        if (mobile == null || !mobile.matches("\\+?\\d{6,15}")) {
            return result(1001, "mobile is not valid", "");
        }
        captchas.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return result(0, "captcha sent", "");
    }

    private static String bind(Map<String, String> form) {
        String mobile = form.get("mobile");
        String uid = form.get("uid");
        if (uid == null || mobile == null || form.get("captcha") == null || !form.get("captcha").equals(captchas.get(mobile))) {
            return result(1002, "captcha is wrong", "");
        }
        captchas.remove(mobile);
        mobileByUid.put(uid, mobile);
        return result(0, "bound", "{\"uid\":" + quote(uid) + ",\"mobile\":" + quote(mobile) + "}");
    }

    private static String bindInfo(Map<String, String> form) {
        String uid = form.get("uid");
        String mobile = uid != null ? mobileByUid.get(uid) : form.get("mobile");
        if (uid == null) {
            for (Map.Entry<String, String> entry : mobileByUid.entrySet()) {
                uid = entry.getValue().equals(mobile) ? entry.getKey() : uid;
            }
        }
        boolean bound = uid != null && mobile != null;
        return result(0, bound ? "bound" : "not bound", "{\"uid\":" + quote(uid) + ",\"mobile\":" + quote(mobile) + ",\"bound\":" + bound + "}");
    }

    /** Any gift code can be exchanged once per role. */
    private static String exchangeGiftCode(Map<String, String> form) {
        String giftCode = form.get("giftCode");
        if (giftCode == null || form.get("roleId") == null) {
            return result(1003, "gift code or role is missing", "");
        }
        if (!usedGiftCodes.add(form.get("roleId") + "/" + giftCode)) {
            return result(1004, "gift code already used", "");
        }
        return result(0, "gift code exchanged", "{\"giftCode\":" + quote(giftCode) + "}");
    }
}
