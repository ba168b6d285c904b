// Stand-in for Firebase Installations (firebaseinstallations.googleapis.com/v1): registers installations,
// issues and refreshes their auth tokens, deletes them; kept in memory.
package stubserver;

import com.google.gson.JsonObject;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

final class Fis {
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();   // fid -> refresh token
    private static final Pattern PATH = Pattern.compile("/v1/projects/([^/]+)/installations(?:/([^/:]+)(/authTokens:generate)?)?/?");

    static Res error(int code, String status, String msg) {
        return Res.json(code, Db.map("error", Db.map("code", code, "message", msg, "status", status)));
    }

    static Map<String, Object> authToken() { return Db.map("token", StubServer.token(48), "expiresIn", "604800s"); }

    /**
     * The real Firebase Installations service also requires a valid API key in the x-goog-api-key
     * header and rejects requests without one; this stub never reads that header and accepts any
     * project id in the path.
     */
    Res handle(Req r) {
        Matcher m = PATH.matcher(r.path);
        if (!m.matches()) return error(404, "NOT_FOUND", "unknown path");
        String fid = m.group(2), refresh = fid == null ? null : refreshTokens.get(fid);
        boolean authorized = refresh != null && ("FIS_v2 " + refresh).equals(r.header("Authorization"));
        if (fid == null && r.method.equals("POST")) {   // create: body {fid, appId, authVersion, sdkVersion}
            JsonObject body;
            try { body = StubServer.GSON.fromJson(r.text(), JsonObject.class); } catch (RuntimeException e) { body = null; }
            if (body == null) return error(400, "INVALID_ARGUMENT", "JSON body expected");
            fid = body.has("fid") ? body.get("fid").getAsString() : "";
            if (!fid.matches("[A-Za-z0-9_-]{22}")) fid = "f" + StubServer.token(16).substring(0, 21);
            refreshTokens.put(fid, refresh = "2_" + StubServer.token(32));
            StubServer.log("FIS: installation " + fid + " registered for app " + body.get("appId"));
            return Res.json(200, Db.map("name", "projects/" + m.group(1) + "/installations/" + fid, "fid", fid,
                    "refreshToken", refresh, "authToken", authToken()));
        }
        if (fid != null && m.group(3) != null && r.method.equals("POST")) {   // authTokens:generate
            if (refresh == null) return error(404, "NOT_FOUND", "no such installation");
            return authorized ? Res.json(200, authToken()) : error(401, "UNAUTHENTICATED", "bad refresh token");
        }
        if (fid != null && m.group(3) == null && r.method.equals("DELETE")) {
            if (refresh != null && !authorized) return error(401, "UNAUTHENTICATED", "bad refresh token");
            refreshTokens.remove(fid);
            return Res.json(200, Map.of());
        }
        return error(404, "NOT_FOUND", "unknown method");
    }
}
