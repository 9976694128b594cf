/*
 * Stand-in backend (see StubServer): the routes of login and account — captcha image, SMS codes,
 * code / password / WeChat / one-key login, WeChat binding, forgotten and modified password, and
 * the protocol links with their pages.
 *
 * Image-code rule: the first SMS code sent to a phone needs no image code; every later send to the
 * same phone needs the code of the last captcha image (magic/verify), which the check uses up.
 * Without it the answer is {"need_img_code": "1"} and no SMS is sent.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class LoginRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private LoginRoutes() {
    }

    static void register(StubServer server) {
        server.route("magic/verify", req -> {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) code.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
            req.store.captchaCode = code.toString();
            Map<String, String> data = new LinkedHashMap<>();
            data.put("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(captchaPng(code.toString())));
            return data;
        });
        server.route("magic/sendsms", req -> {
            String phone = phone(req);
            JsonObject sends = req.store.obj("login_sms_sends");
            int sent = sends.has(phone) ? sends.get(phone).getAsInt() : 0;
            Map<String, String> data = new LinkedHashMap<>();
            if (sent > 0) {
                String imgCode = req.str("img_code");
                if (imgCode == null || imgCode.isEmpty()) {
                    data.put("need_img_code", "1");
                    return data;
                }
                String kept = req.store.captchaCode;
                req.store.captchaCode = null;
                if (kept == null || !kept.equalsIgnoreCase(imgCode.trim())) {
                    throw new StubServer.ApiError(1, "图形验证码错误");
                }
            }
            req.store.smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            sends.addProperty(phone, sent + 1);
            data.put("need_img_code", "0");
            return data;
        });
        server.route("client/passport/smslogin", req -> {
            String phone = checkSmsCode(req);
            JsonObject user = req.store.userByPhone(phone);
            return loginAnswer(req.store, user != null ? user : newUser(req.store, phone));
        });
        server.route("client/passport/login", req -> {
            String password = req.str("passwd");
            JsonObject user = req.store.userByPhone(phone(req));
            if (user == null || password == null || password.isEmpty()
                    || !password.equals(str(user, "password"))) {
                throw new StubServer.ApiError(1, "手机号或密码错误");
            }
            return loginAnswer(req.store, user);
        });
        server.route("client/passport/wxlogin", req -> {
            String unionid = wxUnionid(req);
            for (JsonElement e : req.store.list("users")) {
                if (unionid.equals(str(e.getAsJsonObject(), "wx_unionid"))) return loginAnswer(req.store, e.getAsJsonObject());
            }
            Map<String, String> data = new LinkedHashMap<>();
            data.put("need_bind", "1");
            return data;
        });
        server.route("client/passport/wxbind", req -> {
            String unionid = wxUnionid(req);
            String phone = checkSmsCode(req);
            JsonObject user = req.store.userByPhone(phone);
            if (user == null) user = newUser(req.store, phone);
            String bound = str(user, "wx_unionid");
            if (!bound.isEmpty() && !bound.equals(unionid)) throw new StubServer.ApiError(1, "该手机号已绑定其他微信");
            synchronized (req.store) {
                user.addProperty("wx_unionid", unionid);
                user.addProperty("wx_openid", req.str("wx_openid"));
                if (str(user, "nickname").isEmpty() && req.str("nickname") != null) user.addProperty("nickname", req.str("nickname"));
            }
            return loginAnswer(req.store, user);
        });
        server.route("client/passport/onekey", req -> {
            // Only the carrier can turn a one-key token into a phone number; none answers here.
            throw new StubServer.ApiError(1, "一键登录认证失败");
        });
        server.route("client/passport/forgot", req -> {
            String phone = checkSmsCode(req);
            JsonObject user = req.store.userByPhone(phone);
            if (user == null) throw new StubServer.ApiError(1, "该手机号未注册");
            setPassword(req, user);
            return null;
        });
        server.route("client/member/passwd", req -> {
            JsonObject user = req.requireUser();
            if (!phone(req).equals(str(user, "phone"))) throw new StubServer.ApiError(1, "手机号与账号不符");
            checkSmsCode(req);
            setPassword(req, user);
            return null;
        });
        server.route("client/passport/protocol", req -> {
            Map<String, String> data = new LinkedHashMap<>();
            for (String key : req.store.obj("login_protocols").keySet()) data.put(key, server.url() + "page/" + key);
            return data;
        });
        for (String key : server.store.obj("login_protocols").keySet()) {
            server.route("page/" + key, req -> {
                JsonObject page = req.store.obj("login_protocols").getAsJsonObject(key);
                String html = "<html><head><meta charset=\"utf-8\"><title>" + str(page, "title") + "</title></head><body><h3>"
                        + str(page, "title") + "</h3><p>" + str(page, "body") + "</p></body></html>";
                return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            });
        }
    }

    private static String phone(StubServer.Req req) {
        String phone = req.str("mobile");
        if (phone == null || !phone.matches("1\\d{10}")) throw new StubServer.ApiError(1, "请输入正确的手机号");
        return phone;
    }

    /** Checks the SMS code sent to the request's phone and uses it up; returns the phone. */
    private static String checkSmsCode(StubServer.Req req) {
        String phone = phone(req);
        String code = req.str("sms_code");
        if (code == null || !code.equals(req.store.smsCodes.get(phone))) throw new StubServer.ApiError(1, "验证码错误");
        req.store.smsCodes.remove(phone);
        return phone;
    }

    private static String wxUnionid(StubServer.Req req) {
        String unionid = req.str("wx_unionid");
        if (unionid == null || unionid.isEmpty()) throw new StubServer.ApiError(1, "微信授权信息不完整");
        return unionid;
    }

    private static void setPassword(StubServer.Req req, JsonObject user) {
        String password = req.str("new_passwd");
        if (password == null || password.length() < 6) throw new StubServer.ApiError(1, "密码至少6位");
        synchronized (req.store) {
            user.addProperty("password", password);
        }
    }

    private static JsonObject newUser(Store store, String phone) {
        synchronized (store) {
            JsonArray users = store.list("users");
            int id = 0;
            for (JsonElement e : users) id = Math.max(id, Integer.parseInt(str(e.getAsJsonObject(), "id")));
            JsonObject user = new JsonObject();
            user.addProperty("id", String.valueOf(id + 1));
            user.addProperty("uid", String.valueOf(id + 1));
            user.addProperty("phone", phone);
            user.addProperty("mobile", phone);
            user.addProperty("password", "");
            user.addProperty("nickname", "用户" + phone.substring(7));
            user.addProperty("face", "");
            user.addProperty("money", "0.00");
            user.addProperty("wx_openid", "");
            user.addProperty("wx_unionid", "");
            users.add(user);
            return user;
        }
    }

    /** The answer of every login: a new token and the user without the password. */
    private static JsonObject loginAnswer(Store store, JsonObject user) {
        JsonObject shown = user.deepCopy();
        shown.remove("password");
        JsonObject data = new JsonObject();
        data.addProperty("token", store.login(user));
        data.add("user", shown);
        return data;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static byte[] captchaPng(String code) throws java.io.IOException {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F4F8));
        g.fillRect(0, 0, 100, 40);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(RANDOM.nextInt(0xFFFFFF)).brighter());
            g.drawLine(RANDOM.nextInt(100), RANDOM.nextInt(40), RANDOM.nextInt(100), RANDOM.nextInt(40));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(160)));
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 21, 28 + RANDOM.nextInt(6) - 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
