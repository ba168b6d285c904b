// Stand-in for the loyalty REST back end at https://api-dev.example/ (the app's retrofit/ApiService.kt):
// routing, form and multipart parsing, validation, status codes.
package stubserver;

import java.util.*;
import java.util.regex.*;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;
import static java.nio.charset.StandardCharsets.*;

final class Api {
    private final Db db;

    Api(Db db) { this.db = db; }

    static Res err(int code, String msg) { return Res.json(code, Db.map("message", msg)); }

    Res handle(Req r) {
        String p = r.path.length() > 1 ? r.path.replaceAll("/+$", "") : r.path, last = p.substring(p.lastIndexOf('/') + 1);
        String key = r.method + " " + p.replaceFirst("^/api/Store/\\d{1,9}$", "/api/Store/{n}")
                .replaceFirst("^/api/Member/AuthSms/[^/]+$", "/api/Member/AuthSms/{m}");
        switch (key) {
            case "GET /api/Service/AppVersion":
                return Res.json(200, Db.map("appVerAND", db.d.appVerAND, "appVerIOS", db.d.appVerIOS));
            case "POST /api/Member/AuthSms/{m}": return sms(last, r.form().get("mobileNo"));
            case "POST /api/Member": return join(r.form());
            case "POST /oauth/token": return login(r.form());
            case "PUT /api/Member", "GET /api/Member/MyInfo", "POST /api/Member/LeaveMember", "PUT /api/Member/fcmToken",
                 "GET /api/Member/Notification", "GET /api/Store", "GET /api/Store/{n}", "POST /api/Inquiry": break;
            default: return err(404, "not found");
        }
        Db.Member me = db.auth(r.header("Authorization"));
        if (me == null) return err(401, "invalid or missing access token");
        switch (key) {
            case "GET /api/Member/MyInfo": return Res.json(200, Db.map("name", me.name, "birth", me.birth, "mobileNo", me.mobileNo));
            case "PUT /api/Member": return edit(me, r.form());
            case "POST /api/Member/LeaveMember":
                db.leave(me);
                StubServer.log("member " + me.memNo + " (" + me.mobileNo + ") left");
                return Res.empty(200);
            case "PUT /api/Member/fcmToken": {
                String t = r.params().get("fcmToken");
                if (t == null || t.isEmpty()) return err(400, "fcmToken required");
                db.setFcm(me, t);
                return Res.empty(200);
            }
            case "GET /api/Member/Notification": return Res.json(200, db.notices(me));
            case "GET /api/Store": return Res.json(200, db.storeList(me));
            case "GET /api/Store/{n}": {
                Map<String, Object> s = db.storeDetail(me, Integer.parseInt(last));
                return s == null ? err(404, "no such store") : Res.json(200, s);
            }
            default: return inquiry(me, r);
        }
    }

    private Res sms(String pathNo, String field) {
        String phone = Db.phone(pathNo);
        if (!Db.validPhone(phone) || field != null && !Db.phone(field).equals(phone)) return err(400, "invalid mobileNo");
        String code = db.newSmsCode(phone);
        StubServer.log("SMS to " + phone + ": code " + code);
        return Res.text(200, code);
    }

    /** yyyyMMdd from digits with any separators; blank gives null; anything else throws. */
    private static String birth(String s) {
        String b = s == null ? "" : s.replaceAll("\\D", "");
        if (b.isEmpty()) return null;
        if (!b.matches("(19|20)\\d\\d(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])")) throw new IllegalArgumentException("invalid birth");
        return b;
    }

    private static String name(String s) { return s == null || s.isBlank() ? null : s.trim(); }

    private Res join(Map<String, String> f) {
        String phone = Db.phone(f.get("mobileNo")), birth;
        if (!Db.validPhone(phone)) return err(400, "invalid mobileNo");
        if (!"Y".equals(f.get("privacy"))) return err(400, "privacy consent required");
        try { birth = birth(f.get("birth")); } catch (IllegalArgumentException e) { return err(400, e.getMessage()); }
        Db.Member m = db.join(phone, name(f.get("name")), birth, "Y", "Y".equals(f.get("marketing")) ? "Y" : "N",
                f.getOrDefault("memberType", "P"));
        if (m == null) return err(409, "이미 가입된 휴대폰 번호입니다.");
        StubServer.log("member " + m.memNo + " joined: " + phone + " name=" + m.name + " birth=" + m.birth);
        return Res.json(200, Db.map("memNo", m.memNo));
    }

    private Res login(Map<String, String> f) {
        if (!"password".equals(f.get("grant_type"))) return Res.json(400, Db.map("error", "unsupported_grant_type"));
        Map<String, String> c = db.d.client;
        if (!Objects.equals(c.get("id"), f.get("client_id")) || !Objects.equals(c.get("secret"), f.get("client_secret")))
            return Res.json(401, Db.map("error", "invalid_client"));
        Db.Member m = db.byPhone(Db.phone(f.get("username")));
        if (m == null) return Res.json(400, Db.map("error", "invalid_grant", "error_description", "no such member"));
        return Res.json(200, Db.map("access_token", db.issueToken(m), "token_type", "Bearer", "expires_in", Db.TOKEN_TTL, "memNo", m.memNo));
    }

    private Res edit(Db.Member me, Map<String, String> f) {
        String phone = Db.phone(f.get("mobileNo")), birth;
        if (!Db.validPhone(phone)) return err(400, "invalid mobileNo");
        try { birth = birth(f.get("birth")); } catch (IllegalArgumentException e) { return err(400, e.getMessage()); }
        if (!db.update(me, name(f.get("name")), phone, birth)) return Res.json(409, "이미 사용중인 휴대폰 번호입니다.");
        return Res.empty(200);
    }

    private Res inquiry(Db.Member me, Req r) {
        String email = null, contents = null;
        List<Map<String, Object>> files = new ArrayList<>();
        List<String[]> parts = multipart(r.header("Content-Type"), r.body);
        if (parts == null) return err(400, "multipart/form-data body expected");
        for (String[] p : parts) {   // {name, filename or null, data as ISO-8859-1 text}
            String text = new String(p[2].getBytes(ISO_8859_1), UTF_8).trim();
            if (p[1] != null) { if (p[0].equals("file")) files.add(Db.map("name", p[1], "size", p[2].length())); }
            else if (p[0].equals("email")) email = text;
            else if (p[0].equals("contents")) contents = text;
        }
        if (email == null || email.isEmpty() || contents == null || contents.isEmpty()) return err(400, "email and contents required");
        if (files.size() > 3) return err(400, "at most 3 files");
        int n = db.addInquiry(me, email, contents, files);
        StubServer.log("INQUIRY #" + n + " member " + me.memNo + " <" + email + "> \"" + contents.replaceAll("\\s+", " ") + "\" files: " + files);
        return Res.empty(200);
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))"),
            NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\""), FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** {name, filename or null, data} for each part of a multipart/form-data body (bytes kept as ISO-8859-1 chars), or null. */
    static List<String[]> multipart(String type, byte[] body) {
        Matcher bm = BOUNDARY.matcher(type = type == null ? "" : type);
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !bm.find()) return null;
        String delim = "\r\n--" + (bm.group(1) != null ? bm.group(1) : bm.group(2)), b = "\r\n" + new String(body, ISO_8859_1);
        List<String[]> parts = new ArrayList<>();
        for (int pos = b.indexOf(delim); pos >= 0; ) {
            int start = pos + delim.length();
            if (b.startsWith("--", start)) return parts;   // closing delimiter
            int hdrEnd = b.indexOf("\r\n\r\n", start), next = hdrEnd < 0 ? -1 : b.indexOf(delim, hdrEnd + 4);
            if (next < 0) return null;
            String disp = "";
            for (String line : new String(b.substring(start, hdrEnd).getBytes(ISO_8859_1), UTF_8).split("\r\n"))
                if (line.regionMatches(true, 0, "content-disposition:", 0, 20)) disp = line;
            Matcher nm = NAME.matcher(disp), fm = FILENAME.matcher(disp);
            if (nm.find()) parts.add(new String[]{nm.group(1), fm.find() ? fm.group(1) : null, b.substring(hdrEnd + 4, next)});
            pos = next;
        }
        return null;
    }
}
