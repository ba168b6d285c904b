// Stand-in for the loyalty back end's database: members, SMS codes, OAuth tokens, store activity per phone
// number and inquiries, kept in memory and seeded from data.json.
package stubserver;

import java.nio.file.*;
import java.util.*;

final class Db {
    static final long TOKEN_TTL = 7 * 24 * 3600;

    // data file shapes (read by Gson; absent fields keep these defaults)
    static final class Data {
        String appVerAND = "1.0", appVerIOS = "1.0";
        Map<String, String> client = new HashMap<>();
        List<Store> stores = new ArrayList<>();
        List<Member> members = new ArrayList<>();
        Map<String, List<Act>> activity = new HashMap<>();   // phone number -> activity per store
    }
    static final class Store {
        int companyNo, stampSize = 10;
        String companyName, address, lat, lng, telNo, pointType, businessType, id, couponCaution = "", caution = "";
        List<Img> photos = new ArrayList<>();
        Map<Integer, String> gifts = new HashMap<>();        // slot on the stamp card -> gift product
    }
    static final class Img { String fileName, fileThumb; }
    static final class Act {
        int companyNo;
        List<Pt> points = new ArrayList<>();
        List<String> stamps = new ArrayList<>();             // date of each stamp earned
        Map<Integer, String> giftsUsed = new HashMap<>();    // stamp slot -> date its gift was used
        List<Coupon> coupons = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
    }
    static final class Pt { int point; String date = ""; }
    static final class Coupon { String title = "", contents = "", statue = "N", regDate = "", usedDate = ""; }
    static final class Notice { int notiNo, companyNo; String contents = "", cde = "SAVE", regDate = "", isRead = "N", type, urlScheme; }
    static final class Member { int memNo; String mobileNo, name, birth, privacy, marketing, memberType, fcmToken; }
    record Tok(int memNo, long expires) {}

    final Data d;
    final Map<Integer, Store> stores = new LinkedHashMap<>();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Tok> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<Map<String, Object>> inquiries = new ArrayList<>();
    int nextMemNo = 1;

    static Db load(Path p) throws Exception {
        Db db = new Db(StubServer.GSON.fromJson(Files.readString(p), Data.class));
        StubServer.log("data: " + db.stores.size() + " stores, " + db.members.size() + " members, activity for " + db.d.activity.keySet());
        return db;
    }

    private Db(Data d) {
        this.d = d;
        for (Store s : d.stores) stores.put(s.companyNo, s);
        int no = 1;
        for (List<Act> acts : d.activity.values()) for (Act a : acts) {
            Store s = stores.get(a.companyNo);
            if (s == null) throw new IllegalArgumentException("activity at unknown store " + a.companyNo);
            for (Notice n : a.notices) {
                n.notiNo = no++;
                n.companyNo = a.companyNo;
                n.type = n.type == null ? s.pointType : n.type;
                n.urlScheme = "company/" + a.companyNo;
            }
        }
        for (Member m : d.members) join(m.mobileNo, m.name, m.birth, "Y", m.marketing, "P");
    }

    /** Digits only; a leading 82 country code becomes 0. */
    static String phone(String s) {
        String p = s == null ? "" : s.replaceAll("\\D", "");
        return p.startsWith("82") && p.length() >= 11 ? "0" + p.substring(2) : p;
    }
    static boolean validPhone(String p) { return p.matches("01\\d{8,9}"); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", StubServer.RND.nextInt(1_000_000));
        smsCodes.put(phone, code);
        return code;
    }

    synchronized Member byPhone(String phone) {
        return members.values().stream().filter(m -> m.mobileNo.equals(phone)).findFirst().orElse(null);
    }

    /** Null when the number is a member already. */
    synchronized Member join(String phone, String name, String birth, String privacy, String marketing, String type) {
        if (byPhone(phone = phone(phone)) != null) return null;
        Member m = new Member();
        m.memNo = nextMemNo++;
        m.mobileNo = phone; m.name = name; m.birth = birth; m.privacy = privacy; m.marketing = marketing; m.memberType = type;
        members.put(m.memNo, m);
        return m;
    }

    synchronized String issueToken(Member m) {
        String t = StubServer.token(24);
        tokens.put(t, new Tok(m.memNo, System.currentTimeMillis() / 1000 + TOKEN_TTL));
        return t;
    }

    /** The member of an "Authorization: Bearer <token>" header, or null. */
    synchronized Member auth(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String key = header.substring(7).trim();
        Tok t = tokens.get(key);
        if (t != null && t.expires() < System.currentTimeMillis() / 1000) tokens.remove(key);
        return t == null || !tokens.containsKey(key) ? null : members.get(t.memNo());
    }

    /** False when the new number belongs to another member. */
    synchronized boolean update(Member m, String name, String phone, String birth) {
        if (byPhone(phone) != null && byPhone(phone) != m) return false;
        m.name = name; m.mobileNo = phone; m.birth = birth;
        return true;
    }

    synchronized void leave(Member m) { members.remove(m.memNo); tokens.values().removeIf(t -> t.memNo() == m.memNo); }
    synchronized void setFcm(Member m, String token) { m.fcmToken = token; }

    synchronized int addInquiry(Member m, String email, String contents, List<Map<String, Object>> files) {
        inquiries.add(map("memNo", m.memNo, "email", email, "contents", contents, "files", files));
        return inquiries.size();
    }

    private List<Act> acts(Member m) { return d.activity.getOrDefault(m.mobileNo, List.of()); }
    private static int unused(Act a) { return (int) a.coupons.stream().filter(c -> !"Y".equals(c.statue)).count(); }
    private static int total(Act a) { return a.points.stream().mapToInt(p -> p.point).sum(); }

    /** {point, stamp}: every store the member's number has activity at, in the tab of the store's type. */
    synchronized Map<String, Object> storeList(Member m) {
        List<Object> point = new ArrayList<>(), stamp = new ArrayList<>();
        for (Act a : acts(m)) {
            Store s = stores.get(a.companyNo);
            boolean p = "P".equals(s.pointType);
            String thumb = s.photos.isEmpty() ? "" : s.photos.get(0).fileThumb;
            (p ? point : stamp).add(map("companyNo", s.companyNo, "companyName", s.companyName, "address", s.address,
                    "telNo", s.telNo, "cnt", p ? total(a) : a.stamps.size(), "gubun", p ? "p" : "s",
                    "cuponCnt", unused(a), "fileThumb", thumb, "imagePath", "company/" + s.companyNo + "/" + thumb));
        }
        return map("point", point, "stamp", stamp);
    }

    /** The member's StoreDetail, null for an unknown store. */
    synchronized Map<String, Object> storeDetail(Member m, int companyNo) {
        Store s = stores.get(companyNo);
        if (s == null) return null;
        Act a = acts(m).stream().filter(x -> x.companyNo == companyNo).findFirst().orElseGet(Act::new);
        String pointDate = "";
        for (Pt p : a.points) if (p.point > 0 && p.date.compareTo(pointDate) > 0) pointDate = p.date;
        List<Object> card = new ArrayList<>();
        int size = Math.max(1, s.stampSize), count = a.stamps.size();
        // the card: stampSize slots (more whole cards when more stamps), gifts repeating per card
        for (int n = 1; !"P".equals(s.pointType) && n <= Math.max(size, (count + size - 1) / size * size); n++) {
            String gift = s.gifts.getOrDefault((n - 1) % size + 1, ""), used = a.giftsUsed.get(n);
            card.add(map("n", n, "status", n <= count ? "Y" : "", "stampProduct", gift,
                    "productUse", gift.isEmpty() ? "" : used != null ? "Y" : "N", "useData", used == null ? "" : used,
                    "regDate", n <= count ? a.stamps.get(n - 1) : ""));
        }
        return map("company", map("companyName", s.companyName, "address", s.address, "lat", s.lat, "lng", s.lng,
                        "telNo", s.telNo, "pointType", s.pointType, "businessType", s.businessType, "id", s.id),
                "companyImg", s.photos, "myCupon", a.coupons, "totalPoint", total(a), "pointDate", pointDate,
                "stampDtl", card, "caution", map("couponCaution", s.couponCaution, "caution", s.caution));
    }

    /** The member's notices, newest first. */
    synchronized List<Map<String, Object>> notices(Member m) {
        List<Notice> all = new ArrayList<>();
        for (Act a : acts(m)) all.addAll(a.notices);
        all.sort(Comparator.comparing((Notice n) -> n.regDate).thenComparing(n -> n.notiNo).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Notice n : all) out.add(map("notiNo", n.notiNo, "memNo", m.memNo, "companyNo", n.companyNo, "contents", n.contents,
                "cde", n.cde, "regDate", n.regDate, "isRead", n.isRead, "type", n.type, "urlScheme", n.urlScheme));
        return out;
    }
}
