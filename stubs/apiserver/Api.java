package apiserver;

// Stand-in for the app's backend (api/ApiUrls): the endpoint table and the in-memory store that
// seed.json fills. Each answer is built from the store and the request; keys that start with '_'
// are private to the store and never sent. ApiServer carries the HTTP side.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

class Api {
    interface H { JsonObject run(Req r) throws Exception; }

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonObject extra;
        Fail(int code, String msg, JsonObject extra) { super(msg); this.code = code; this.extra = extra; }
    }

    static class Req {
        String method = "GET", path = "", base = "http://localhost/", fileName;
        byte[] file;
        final Map<String, String> p = new HashMap<>();
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        int i(String k) { try { return (int) Double.parseDouble(s(k)); } catch (RuntimeException e) { return 0; } }
        boolean has(String k) { return !s(k).isEmpty(); }
    }

    static final long TTL = 30L * 86400, ORDER_TTL = 1800;
    final JsonObject db;
    final Map<String, JsonObject> sessions = new HashMap<>(), codes = new HashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, H> routes = new HashMap<>();
    final SecureRandom rnd = new SecureRandom();
    int seq = 10000;

    Api(JsonObject seed) {
        db = seed;
        long t0 = now();
        for (String c : new String[]{"posts", "post_comments", "video_comments", "chat_msgs"})
            for (JsonObject o : all(c)) if (o.has("ago")) {
                long t = t0 - l(o, "ago");
                o.addProperty(c.equals("chat_msgs") ? "timestamp" : c.equals("video_comments") ? "comment_time" : "post_time", c.equals("chat_msgs") ? t * 1000 : t);
            }
        for (JsonObject c : all("courses")) if (i(c, "real_diamond_price") > 0 && i(c, "product_id") == 0)
            product(c, 1000 + i(c, "video_id"), 1, "video_id", c.get("video_title"), c.get("video_cover"), i(c, "real_diamond_price"), i(c, "diamond_price"));
        for (JsonObject v : all("lives")) if (i(v, "product_id") == 0)
            product(v, 2000 + i(v, "live_id"), 5, "live_id", v.get("live_name"), v.get("live_cover"), i(v, "real_price"), i(v, "orig_price"));
        table();
    }

    private void product(JsonObject src, int pid, int entity, String key, JsonElement name, JsonElement cover, int real, int orig) {
        src.addProperty("product_id", pid);
        a(db, "products").add(o("product_id", pid, "type", entity, "entity_type", entity, key, i(src, key), "product_name", name,
                "product_cover", cover, "product_real_price", real, "product_orig_price", orig, "price_type", 1, "stock", -1, "max_buy_count", 1));
    }

    // ---- dispatch ---------------------------------------------------------------------------

    synchronized JsonObject call(Req r) {
        JsonObject out = new JsonObject();
        try {
            H h = routes.get(r.path);
            JsonObject page = ob(db, "pages").has(r.path) ? ob(ob(db, "pages"), r.path) : null;
            if (h == null && page == null) throw fail(6, "未知接口 " + r.path);
            JsonObject res = h != null ? h.run(r) : page.deepCopy();
            out.addProperty("status", 0);
            for (Map.Entry<String, JsonElement> e : res.entrySet()) out.add(e.getKey(), e.getValue());
        } catch (Fail f) {
            out.addProperty("status", f.code);
            out.addProperty("error_info", f.getMessage());
            if (f.extra != null) for (Map.Entry<String, JsonElement> e : f.extra.entrySet()) out.add(e.getKey(), e.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            out.addProperty("status", 6);
            out.addProperty("error_info", "参数错误");
        }
        return out;
    }

    private void on(String path, H h) { routes.put(path, h); }

    private void table() {
        // -- account & user
        on("user/register_v2/telnum", r -> { String t = tel(r); if (byMobile(t) != null) throw fail(11, "该手机号已注册"); return code("reg", r.s("did"), t); });
        on("user/register_v2/login", r -> {
            String t = useCode("reg", r.s("did"), r.s("verify_code"));
            if (byMobile(t) != null) throw fail(11, "该手机号已注册");
            if (!r.has("password")) throw fail(6, "请输入密码");
            JsonObject u = newUser(t);
            u.addProperty("_pwd", r.s("password"));
            if (r.has("inviter")) u.addProperty("_inviter", r.s("inviter"));
            return profile(u, login(u, r));
        });
        on("user/login", r -> {
            JsonObject u = byMobile(r.s("telnum"));
            if (u == null) throw fail(13, "该手机号未注册");
            if (!r.s("password").equals(s(u, "_pwd"))) throw fail(17, "密码错误");
            return profile(u, login(u, r));
        });
        on("user/third_party/login", r -> {
            String key = r.s("account_src") + ":" + r.s("guid");
            if (!r.has("guid")) throw fail(6, "参数错误");
            JsonObject u = first(where("users", x -> s(x, "_guid").equals(key)));
            if (u == null) { u = newUser(""); u.addProperty("_guid", key); u.addProperty("account_src", r.s("account_src")); }
            return profile(u, login(u, r));
        });
        on("user/reset_pswd/telnum", r -> { String t = tel(r); if (byMobile(t) == null) throw fail(13, "该手机号未注册"); return code("reset", r.s("did"), t); });
        on("user/register_v2/reset_pswd", r -> {
            JsonObject u = byMobile(useCode("reset", r.s("did"), r.s("verify_code")));
            if (u == null) throw fail(13, "该手机号未注册");
            if (!r.has("password")) throw fail(6, "请输入密码");
            u.addProperty("_pwd", r.s("password"));
            return ok();
        });
        on("user/bind/telnum", r -> {
            JsonObject u = me(r), o = byMobile(tel(r));
            if (o != null && o != u) throw fail(11, "该手机号已注册");
            return code("bind", s(u, "user_id"), r.s("telnum"));
        });
        on("user/register_v2/bind", r -> {
            JsonObject u = me(r);
            String t = useCode("bind", s(u, "user_id"), r.s("verify_code"));
            JsonObject o = byMobile(t);
            if (o != null && o != u) throw fail(11, "该手机号已注册");
            u.addProperty("mobile", t);
            if (r.has("password")) u.addProperty("_pwd", r.s("password"));
            staff(u);
            return profile(u, r.s("sid"));
        });
        on("user/setprofile", this::setProfile);
        on("user/profile", r -> profile(me(r), r.s("sid")));
        on("user/renew", r -> { me(r); return ok(); });
        on("user/logout", r -> { me(r); sessions.remove(r.s("sid")); return ok(); });
        on("user/upload/usericon", r -> { me(r); return o("fileURL", store(r)); });
        on("", r -> {
            if (r.method.equals("GET")) return rootPlay(r);
            JsonObject u = me(r);
            if (r.has("old_password")) {
                if (!r.s("old_password").equals(s(u, "_pwd"))) throw fail(17, "原密码错误");
                if (!r.has("new_password")) throw fail(6, "请输入新密码");
                u.addProperty("_pwd", r.s("new_password"));
            } else if (r.has("password")) u.addProperty("_pwd", r.s("password"));
            else throw fail(6, "参数错误");
            return ok();
        });
        on("user/balance", r -> o("coin_gold", i(me(r), "coin_gold")));
        on("user/schools", r -> {
            JsonArray names = new JsonArray();
            for (JsonObject x : all("schools"))
                if (match(x, "province", r.s("province")) && match(x, "city", r.s("city")) && match(x, "area", r.s("area"))) names.add(s(x, "name"));
            return o("school_name", names);
        });
        on("user/follow", r -> follow(r, true));
        on("user/unfollow", r -> follow(r, false));
        on("user/teachers", r -> {
            JsonObject u = me(r);
            List<JsonObject> l = teachers(t -> in(u, "_follow", i(t, "teacher_id")));
            return o("time", now(), "teacher_total", l.size(), "teachers", map(after(l, "teacher_id", r.i("lasttid"), r.i("pagesize"), false), t -> teacher(t, u, false)));
        });
        on("user/album/upload", r -> {
            JsonObject u = me(r), ph = r.has("photo_id") ? need("photos", "photo_id", r.i("photo_id")) : null;
            if (ph != null && l(ph, "uid") != id(u)) throw fail(6, "参数错误");
            if (ph == null) a(db, "photos").add(ph = o("photo_id", ++seq, "uid", id(u), "teacher_id", i(u, "teacher_id")));
            if (r.has("photo")) ph.add("photo", JsonParser.parseString(r.s("photo")));
            ph.addProperty("note", r.s("note"));
            return o("photo_id", i(ph, "photo_id"));
        });
        on("user/album/list", r -> { JsonObject u = me(r); return album(where("photos", x -> l(x, "uid") == id(u)), u, r); });
        on("user/album/delete", r -> {
            JsonObject u = me(r), ph = need("photos", "photo_id", r.i("photo_id"));
            if (l(ph, "uid") != id(u)) throw fail(6, "参数错误");
            a(db, "photos").remove(ph);
            return ok();
        });
        on("user/suggestion_feedback", r -> {
            JsonObject u = me(r);
            if (!r.has("suggest")) throw fail(6, "请填写反馈内容");
            a(db, "feedback").add(o("uid", id(u), "suggest", r.s("suggest"), "contact", r.s("contact"), "images_url", r.s("images_url"), "type", r.s("type"), "t", now()));
            return ok();
        });
        on("user/role", r -> { JsonObject u = me(r); return o("role", where("rooms", x -> in(x, "_admins", id(u))).isEmpty() ? i(u, "role") : 2); });
        on("user/pushid", r -> { ob(db, "_push").addProperty(r.s("did"), r.s("pushid")); return ok(); });
        on("user/give_diamon", r -> {
            JsonObject u = me(r), g = ob(db, "daily_gift");
            boolean give = i(g, "diamonds") > 0 && !s(u, "_gift_day").equals(today());
            if (give) { u.addProperty("_gift_day", today()); add(u, "diamond_balance", i(g, "diamonds")); }
            return o("out_window", give, "icon_url", g.get("icon_url"), "to_url", g.get("to_url"),
                    "text_description", String.format(s(g, "text"), i(g, "diamonds"), i(u, "diamond_balance")));
        });

        // -- college service (guide/ApiConfig.COLLEGE_URL)
        on("college/suggest_summary", this::suggestSummary);

        // -- home, courses, video
        on("banner/list", r -> o("banners", a(db, "banners")));
        on("layout/entry", r -> { JsonObject e = ob(ob(db, "pages"), "layout/entry").deepCopy(); e.addProperty("entry_count", a(e, "entries").size()); return e; });
        on("video/subjects", r -> o("video_subjects", a(db, "subjects")));
        on("video/list_read", r -> { need("subjects", "video_subject_id", r.i("subject_id")).addProperty("new_coming", false); return ok(); });
        on("video/list", this::videoList);
        on("video/search", r -> {
            JsonObject u = opt(r);
            String k = r.s("keyword").toLowerCase();
            if (k.isEmpty()) throw fail(6, "请输入关键词");
            JsonArray anchors = new JsonArray();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject c : courses()) {
                if ((s(c, "video_title") + s(c, "video_description") + s(teacherOf(c), "teacher_name")).toLowerCase().contains(k)) hits.add(c);
                for (JsonObject an : objs(a(c, "anchors")))
                    if (s(an, "anchor_title").toLowerCase().contains(k)) { JsonObject x = an.deepCopy(); x.addProperty("video_id", i(c, "video_id")); anchors.add(x); }
            }
            return o("videos", map(hits, c -> course(c, u, false)), "anchors", anchors);
        });
        on("video/detail", r -> course(need("courses", "video_id", r.i("vid")), opt(r), true));
        on("video/play", r -> {
            JsonObject u = me(r), c = need("courses", "video_id", r.i("vid"));
            if (!owns(u, c)) throw fail(22, "请先购买课程");
            return play(u, c);
        });
        on("video/progress", r -> {
            JsonObject u = me(r), c = need("courses", "video_id", r.i("vid"));
            JsonObject p = ob(ob(u, "_progress"), s(c, "video_id"));
            int dur = Math.max(i(c, "video_duration"), r.i("max_progress"));
            p.addProperty("progress", r.i("progress"));
            p.addProperty("watched", Math.max(i(p, "watched"), r.i("timer")));
            p.addProperty("t", now());
            if (dur > 0 && i(p, "watched") * 10 >= dur * 9) p.addProperty("done", true);
            set(u, "_days", today(), true);
            event(u, "watch");
            return ok();
        });
        on("video/praise", r -> judge(r, "_praise", "_critical"));
        on("video/critical", r -> judge(r, "_critical", "_praise"));
        on("video/collect", r -> {
            JsonObject u = me(r), c = need("courses", "video_id", r.i("vid"));
            set(u, "_collect", i(c, "video_id"), Boolean.parseBoolean(r.s("collect")));
            return ok();
        });
        on("video/collect_list", r -> {
            JsonObject u = me(r);
            List<JsonObject> l = filter(courses(), c -> in(u, "_collect", i(c, "video_id")));
            return o("total", l.size(), "time", now(), "videos", map(after(l, "video_id", r.i("lastvid"), r.i("pagesize"), true), c -> course(c, u, false)));
        });
        on("video/all", r -> { JsonArray ids = new JsonArray(); for (JsonObject c : all("courses")) ids.add(i(c, "video_id")); return o("videos", ids); });
        on("video/comment_list", r -> {
            JsonObject u = opt(r);
            int vid = i(need("courses", "video_id", r.i("vid")), "video_id");
            List<JsonObject> l = where("video_comments", x -> i(x, "video_id") == vid), f = filter(l, x -> grade(x, r.s("type")));
            l.sort(Comparator.comparingLong(x -> -l(x, "comment_time")));
            f.sort(Comparator.comparingLong(x -> -l(x, "comment_time")));
            int good = filter(l, x -> grade(x, "g")).size();
            return o("total", f.size(), "comment_display", l.isEmpty() ? 0 : 1, "comment_rate", l.isEmpty() ? 0f : (float) good / l.size(),
                    "commented", u != null && !filter(l, x -> l(x, "user_id") == id(u)).isEmpty() ? 1 : 0,
                    "comments", map(page(f, r.i("page"), r.i("page_size")), this::videoComment));
        });
        on("video/comment_save", r -> {
            JsonObject u = me(r), c = need("courses", "video_id", r.i("vid"));
            if (!r.has("content")) throw fail(6, "请填写评价内容");
            if (!where("video_comments", x -> l(x, "video_id") == l(c, "video_id") && l(x, "user_id") == id(u)).isEmpty()) throw fail(6, "您已评价过该课程");
            int id = ++seq;
            a(db, "video_comments").add(o("comment_id", id, "video_id", i(c, "video_id"), "user_id", id(u), "grade", Math.max(1, Math.min(5, r.i("grade"))),
                    "comment_content", r.s("content"), "comment_time", now()));
            event(u, "comment");
            return o("comment_id", id);
        });
        on("video/reply_save", r -> {
            JsonObject u = me(r), c = need("video_comments", "comment_id", r.i("cid"));
            if (i(u, "role") == 0) throw fail(6, "只有老师可以回复");
            int id = ++seq;
            a(c, "replys").add(o("reply_id", id, "video_id", i(c, "video_id"), "comment_id", i(c, "comment_id"), "user_id", id(u),
                    "reply_content", r.s("content"), "reply_time", now(), "user_gender", i(u, "sex"), "user_name", s(u, "name")));
            return o("repley_id", id);
        });
        on("video/shared", r -> {
            JsonObject u = opt(r);
            a(db, "shares").add(o("vid", r.i("vid"), "uid", u == null ? -1 : id(u), "plat", r.s("plat"), "type", r.s("type"), "url", r.s("url"), "t", now()));
            if (u != null) event(u, "share");
            return ok();
        });
        on("sub_video/pull", r -> { need("courses", "video_id", r.i("vid")); return ok(); });
        on("question/paper", r -> paper(r, false));
        on("question/last_paper", r -> paper(r, true));
        on("question/upload", r -> { me(r); return o("fileURL", store(r)); });
        on("question/upload_paper", r -> {
            JsonObject u = me(r), c = need("courses", "video_id", r.i("vid"));
            JsonArray ans = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(r.s("answers")), StandardCharsets.UTF_8)).getAsJsonArray();
            ob(u, "_answers").add(s(c, "video_id"), ans);
            event(u, "test");
            return ok();
        });
        on("log", r -> { JsonObject n = ob(db, "_log"); n.addProperty(r.s("key"), i(n, r.s("key")) + 1); return ok(); });
        on("video_quality_claim", r -> {
            a(db, "claims").add(o("uid", r.s("uid"), "time", r.s("time"), "video_id", r.s("video_id"), "cnd_ip", r.s("cnd_ip"), "is_live", r.s("is_live"), "net_status", r.s("net_status")));
            return ok();
        });

        // -- teachers
        on("teacher/subject_list", r -> {
            JsonArray l = new JsonArray();
            for (JsonObject s : all("subjects")) {
                int sid = i(s, "video_subject_id");
                if (!where("teachers", t -> i(t, "teacher_subject") == sid).isEmpty())
                    l.add(o("id", sid, "teacher_subject_id", sid, "priority", l.size(), "alive", 1, "teacher_subject_name", s.get("video_subject_name"), "subject_icon", s.get("icon")));
            }
            // the app keeps the all-teachers tab (100) only in last place (TeacherSubjectModel.syncHomeToTeacher)
            l.add(o("id", 100, "teacher_subject_id", 100, "priority", l.size(), "alive", 1, "teacher_subject_name", "综合"));
            return o("subject_total", l.size(), "subjects", l);
        });
        on("teacher/listV2", r -> {
            JsonObject u = opt(r);
            int sub = r.i("subject_id");
            List<JsonObject> l = teachers(t -> sub == 0 || sub == 100 || i(t, "teacher_subject") == sub);
            return o("time", now(), "teacher_total", l.size(), "teachers", map(after(l, "teacher_id", r.i("lasttid"), r.i("pagesize"), false), t -> {
                // a list card shows the teacher's first two courses (TeacherItemView)
                JsonObject o = teacher(t, u, false);
                o.add("videos", map(page(filter(courses(), c -> i(c, "teacher_id") == i(t, "teacher_id")), 1, 2), c -> course(c, u, false)));
                return o;
            }));
        });
        on("teacher/detail", r -> teacher(need("teachers", "teacher_id", r.i("teacher_id")), opt(r), true));
        on("teacher/video/list", r -> {
            JsonObject u = opt(r);
            int tid = i(need("teachers", "teacher_id", r.i("teacher_id")), "teacher_id");
            List<JsonObject> l = filter(courses(), c -> i(c, "teacher_id") == tid);
            return o("video_count", l.size(), "videos", map(after(l, "video_id", r.i("lastvid"), r.i("pagesize"), true), c -> course(c, u, false)));
        });
        on("teacher/fans/list", r -> {
            JsonObject t = need("teachers", "teacher_id", r.i("teacher_id"));
            List<JsonObject> l = fans(t);
            return o("video_total", l.size(), "fans", map(after(l, "user_id", r.i("lastuid"), r.i("pagesize"), false), this::card));
        });
        on("teacher/album", r -> {
            JsonObject u = opt(r);
            int tid = i(need("teachers", "teacher_id", r.i("teacher_id")), "teacher_id");
            return album(where("photos", x -> i(x, "teacher_id") == tid), u, r);
        });
        on("teacher/album/praise", r -> { set(need("photos", "photo_id", r.i("photo_id")), "_praisers", id(me(r)), true); return ok(); });
        on("teacher/detail_client_teacher", r -> {
            JsonObject u = me(r), t = find("teachers", "teacher_id", i(u, "teacher_id"));
            if (i(u, "role") == 0 || t == null) throw fail(6, "您不是老师");
            JsonObject o = teacher(t, u, true), room = find("rooms", "room_id", i(t, "chat_room_id"));
            o.addProperty("teacher_id", s(t, "teacher_id"));
            long start = dayStart(0);
            o.addProperty("message_count", where("chat_msgs", m -> i(m, "room_id") == i(t, "chat_room_id") && l(m, "timestamp") / 1000 >= start).size());
            o.addProperty("online_users_in_chat", room == null ? 0 : ob(room, "_online").size());
            o.add("assistants", room == null ? new JsonArray() : map(users(a(room, "_admins")), this::card));
            return o;
        });

        // -- chat rooms
        on("chat/rongyun_token", r -> {
            JsonObject s = sessions.get(r.s("sid")), u = s == null ? null : user(l(s, "uid"));
            return u == null ? o("status", 16, "error_info", 16) : o("token", sha("chat:" + s(u, "chat_name")));
        });
        on("chat/list_v2", r -> { opt(r); return o("rooms", a(db, "rooms")); });
        on("chat/password", r -> {
            JsonObject u = me(r), room = need("rooms", "room_id", r.i("rid"));
            String open = s(room, "open"), close = s(room, "close"), hm = new SimpleDateFormat("HH:mm").format(new Date());
            if (!open.isEmpty() && (hm.compareTo(open) < 0 || hm.compareTo(close) >= 0))
                throw fail(34, "聊课室开放时间 " + open + "-" + close + "，请准时参加");
            u.addProperty("login_time", now());
            ob(room, "_online").addProperty(s(u, "user_id"), now());
            JsonObject t = find("teachers", "teacher_id", i(room, "teacher_id"));
            List<JsonObject> h = chatMsgs(room, 0);
            return o("host", r.base.replaceAll("^https?://|:\\d+/$|/$", ""), "port", 0, "password", sha(r.s("sid") + ":" + i(room, "room_id")).substring(0, 12),
                    "sys_tip", room.get("trailer"), "teacher_id", i(t, "teacher_id"), "teacher_name", s(t, "teacher_name"),
                    "history", map(page(h, 1, 20), this::chatBody), "teachers", t == null ? new JsonArray() : map(list(t), x -> teacher(x, u, false)), "role", roomRole(room, u));
        });
        on("chat/history", r -> {
            me(r);
            long last = r.i("lasttime");
            List<JsonObject> h = filter(chatMsgs(need("rooms", "room_id", r.i("rid")), r.i("filter")), m -> last <= 0 || l(m, "timestamp") / 1000 < last);
            return o("totle", h.size(), "result", map(page(h, 1, r.i("pagesize")), this::chatBody));
        });
        on("chat/online_users", r -> {
            me(r);
            JsonObject room = need("rooms", "room_id", r.i("rid")), on = ob(room, "_online");
            long last = r.i("lasttime");
            List<JsonObject> l = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : on.entrySet()) { JsonObject u = user(Long.parseLong(e.getKey())); if (u != null && (last <= 0 || l(u, "login_time") < last)) l.add(u); }
            l.sort(Comparator.comparingLong(x -> -l(x, "login_time")));
            return o("online_total", on.size(), "result", map(page(filter(l, x -> roomRole(room, x) == 0), 1, r.i("pagesize")), this::card),
                    "represents", map(filter(l, x -> roomRole(room, x) > 0), this::card));
        });
        on("chat/grant_admin", r -> {
            JsonObject u = me(r), room = first(where("rooms", x -> i(x, "teacher_id") == i(u, "teacher_id")));
            if (i(u, "role") != 1 || room == null) throw fail(32, "普通老师不能授权管理员");
            // the app names the user by user_id (chat_name when it has none) and sends grant=0 to grant, 1 to revoke
            JsonObject who = first(where("users", x -> s(x, "user_id").equals(r.s("uid")) || s(x, "chat_name").equals(r.s("uid"))));
            if (who == null) throw fail(6, "参数错误");
            set(room, "_admins", id(who), !r.s("grant").equals("1"));
            return ok();
        });
        on("chat/logout", r -> { JsonObject u = me(r); ob(need("rooms", "room_id", r.i("rid")), "_online").remove(s(u, "user_id")); return ok(); });
        on("chat/catch", r -> {
            me(r);
            JsonObject t = need("teachers", "teacher_id", i(need("rooms", "room_id", r.i("rid")), "teacher_id"));
            return o("teacher_id", i(t, "teacher_id"), "teacher_name", s(t, "teacher_name"));
        });

        // -- live
        on("live/filter", r -> {
            JsonArray st = new JsonArray(), su = new JsonArray();
            String[] names = {"全部", "招生中", "直播中", "已结束", "直播录像"};
            for (int k = 0; k < names.length; k++) st.add(o("status_id", k, "status_name", names[k]));
            su.add(o("subject_id", 0, "subject_name", "全部"));
            for (JsonObject s : all("subjects")) {
                int id = i(s, "video_subject_id");
                if (!where("lives", v -> i(v, "live_subject_id") == id).isEmpty()) su.add(o("subject_id", id, "subject_name", s.get("video_subject_name")));
            }
            return o("live_status", st, "live_subjects", su);
        });
        on("live/list", r -> {
            JsonObject u = opt(r);
            int sub = r.i("subject_id"), st = r.i("status");
            List<JsonObject> l = where("lives", v -> (sub == 0 || i(v, "live_subject_id") == sub) && (st == 0 || liveStatus(v) == st));
            return o("live_count", l.size(), "lives", map(page(l, r.i("page"), r.i("page_size")), v -> live(v, u, false)));
        });
        on("live/detail", r -> live(need("lives", "live_id", r.i("live_id")), opt(r), true));
        on("live/login", r -> {
            JsonObject u = me(r), v = need("lives", "live_id", r.i("live_id"));
            if (i(v, "real_price") > 0 && !in(u, "_lives", i(v, "live_id"))) throw fail(22, "请先购买直播课");
            int st = liveStatus(v);
            if (st == 1) throw fail(74, "直播尚未开始");
            if (st > 2) throw fail(75, "直播已结束");
            JsonObject t = teacherOf(v), room = find("rooms", "room_id", i(v, "live_chat_room"));
            if (room != null) { u.addProperty("login_time", now()); ob(room, "_online").addProperty(s(u, "user_id"), now()); }
            String hls = "@/media/live" + i(v, "live_id") + ".m3u8";
            JsonObject chat = o("domain", r.base, "host", r.base.replaceAll("^https?://|:\\d+/$|/$", ""), "port", 0, "password", sha(r.s("sid") + ":live").substring(0, 12),
                    "role", room == null ? 0 : roomRole(room, u), "room_id", i(v, "live_chat_room"), "sys_tip", v.get("live_name"),
                    "teacher_id", i(t, "teacher_id"), "teacher_name", s(t, "teacher_name"),
                    "history", room == null ? new JsonArray() : map(page(chatMsgs(room, 0), 1, 20), this::chatBody));
            return o("live_hls_address", hls, "live_rtmp_address", r.base.replaceFirst("^https?", "rtmp") + "live/" + i(v, "live_id"),
                    "live_urls", list(o("url", hls)), "chat", chat);
        });
        on("live/progress", r -> { JsonObject u = me(r); ob(u, "_live_seen").addProperty(s(need("lives", "live_id", r.i("live_id")), "live_id"), now()); return ok(); });
        on("live/gift_rank", r -> {
            int lid = r.has("live_id") ? r.i("live_id") : i(first(where("lives", v -> i(v, "video_id") == r.i("vid"))), "live_id");
            Map<Long, Integer> sum = new HashMap<>();
            for (JsonObject g : where("gifts", g -> i(g, "live_id") == lid && lid > 0)) sum.merge(l(g, "uid"), i(g, "value"), Integer::sum);
            List<JsonObject> l = new ArrayList<>();
            for (Map.Entry<Long, Integer> e : sum.entrySet()) { JsonObject c = card(user(e.getKey())); c.addProperty("contribute", e.getValue()); l.add(c); }
            l.sort(Comparator.comparingInt(x -> -i(x, "contribute")));
            for (int k = 0; k < l.size(); k++) l.get(k).addProperty("rank", k + 1);
            return o("users", l);
        });

        // -- pay, wallet, shop, orders
        on("pay/balance", r -> o("diamond_balance", i(me(r), "diamond_balance")));
        on("pay/ticket_balance", r -> {
            JsonObject u = me(r), t = ob(db, "ticket").deepCopy();
            t.addProperty("ticket_balance", i(u, "ticket_count"));
            return o("tickets", list(t));
        });
        on("pay/entry", r -> { me(r); JsonObject e = ob(ob(db, "pages"), "pay/entry").deepCopy(); e.add("pay_plats", a(db, "pay_plats")); return e; });
        on("pay/banner", r -> { me(r); return o("banners", a(db, "pay_banners")); });
        on("pay/recharge_history", r -> {
            JsonObject u = me(r);
            List<JsonObject> l = where("recharges", x -> l(x, "uid") == id(u));
            l.sort(Comparator.comparingLong(x -> -l(x, "timestamp")));
            // The history shows price + gift_num as the diamonds a recharge brings, so price is the diamond count here.
            return o("total", l.size(), "recharge_historys", map(page(l, r.i("page"), r.i("page_size")), x -> { JsonObject h = x.deepCopy(); h.addProperty("price", i(x, "recharge_num")); return h; }));
        });
        on("pay/prepare", r -> {
            JsonObject u = me(r);
            String no = "R" + (++seq);
            JsonObject x = o("server_trade_no", no, "uid", id(u), "timestamp", now(), "price", (int) Math.round(Double.parseDouble(r.has("price") ? r.s("price") : "0")),
                    "recharge_num", r.i("recharge_num"), "gift_num", r.i("gift"), "recharge_status", 1, "type", r.i("type"), "buy_trade_no", r.s("buy_trade_no"));
            a(db, "recharges").add(x);
            return prepared(x, r);
        });
        // No payment platform can notify this stand-in, so a recharge stays unpaid.
        on("pay/confirm", r -> { recharge(r); throw fail(22, "支付未到账", o("diamond_balance", i(me(r), "diamond_balance"))); });
        on("pay/cancel", r -> { JsonObject x = recharge(r); x.addProperty("recharge_status", 2); return prepared(x, r); });
        on("pay/failed", r -> { JsonObject x = recharge(r); if (i(x, "recharge_status") == 1) x.addProperty("recharge_status", 3); return prepared(x, r); });
        on("pay/buy", this::buy);
        on("pay/finish", this::finish);
        // A share link pays for a recharge (its counts) or for one of the user's orders (its trade number).
        on("pay/prepareQrCodeUrl", r -> {
            JsonObject u = me(r);
            if (!r.has("recharge_num") && order(u, r.s("buy_trade_no")) == null) throw fail(22, "非法订单");
            String what = r.has("recharge_num") ? "&recharge_num=" + r.i("recharge_num") + "&gift=" + r.i("gift") : "&buy_trade_no=" + r.s("buy_trade_no");
            return o("code_url", r.base + "pay/prepareQrCode?type=" + r.i("type") + what + "&price=" + r.s("price") + "&sid=" + r.s("sid"));
        });
        on("pay/prepareQrCode", r -> { me(r); return ok(); });
        on("pay/queryOrder", r -> {
            JsonObject u = me(r), ord = r.has("buy_trade_no") ? order(u, r.s("buy_trade_no")) : null;
            if (ord == null || i(ord, "order_status") < 2 || i(ord, "order_status") > 4) throw fail(22, "订单未支付", o("diamond_balance", i(u, "diamond_balance")));
            return o("diamond_balance", i(u, "diamond_balance"));
        });
        on("pay/product_list", r -> {
            JsonObject u = me(r);
            int type = r.i("type");
            List<JsonObject> l = where("products", p -> i(p, "type") == type && !b(p, "_off"));
            if (type == 3) {
                JsonObject room = find("rooms", "room_id", r.i("chat_room_id"));
                return o("gift_total", l.size(), "gifts", map(l, this::gift), "teachers", room == null ? new JsonArray() : map(where("teachers", t -> i(t, "teacher_id") == i(room, "teacher_id")), t -> teacher(t, u, false)));
            }
            return o("malls_total", l.size(), "malls", map(page(l, r.i("page"), r.i("page_size")), this::goods));
        });
        on("pay/product_detail", r -> {
            me(r);
            JsonObject p = product(r.i("product_id")), d = goods(p);
            d.addProperty("coins", i(p, "coins"));
            d.addProperty("entity_type", i(p, "entity_type"));
            d.add("express", o("express_price", i(p, "express_price")));
            d.add("product_description", p.get("product_description"));
            d.addProperty("itemImageUrl", s(p, "product_cover").replaceFirst("^img:(\\w{6}).*", "@/img/$1_320x320.png"));
            return o("product_detail", d);
        });
        on("pay/has_bought", r -> {
            JsonObject u = me(r);
            JsonObject x = first(filter(orders(u), ord -> i(ord, "product_id") == r.i("product_id") && i(ord, "order_status") <= 4));
            return o("exist_order_id", x == null ? "" : s(x, "order_id"));
        });
        on("pay/order_list", r -> { JsonObject u = me(r); List<JsonObject> l = orders(u); return o("total", l.size(), "orders", map(page(l, r.i("page"), r.i("page_size")), this::myOrder)); });
        on("pay/order_detail", r -> {
            JsonObject x = order(me(r), r.s("oid"));
            if (x == null) throw fail(22, "订单不存在");
            return o("order_detail", myOrder(x));
        });
        on("pay/order_address_list", r -> { JsonObject u = me(r); return o("addresses", where("addresses", x -> l(x, "uid") == id(u))); });
        on("pay/order_add_address", r -> {
            JsonObject u = me(r), x = r.has("aid") ? address(u, r.i("aid")) : null;
            if (x == null) a(db, "addresses").add(x = o("address_id", ++seq, "uid", id(u), "is_default", 0));
            for (String k : new String[]{"province", "city", "area", "address", "mobile", "name", "post_code"}) if (r.p.containsKey(k)) x.addProperty(k, r.s(k));
            if (r.s("set_default").matches("true|1") || where("addresses", y -> l(y, "uid") == id(u)).size() == 1)
                for (JsonObject y : where("addresses", y -> l(y, "uid") == id(u))) y.addProperty("is_default", y == x ? 1 : 0);
            return x.deepCopy();
        });
        on("pay/order_address_del", r -> { JsonObject x = address(me(r), r.i("aid")); a(db, "addresses").remove(x); return x.deepCopy(); });

        // -- cafe
        on("post/pub/post_list", r -> {
            JsonObject u = opt(r);
            List<JsonObject> l = filter(posts(), p -> match(user(l(p, "user_id")), "province", r.s("province")) && (!r.has("sex") || i(user(l(p, "user_id")), "sex") == r.i("sex")));
            return o("post_total", l.size(), "posts", map(page(l, r.i("page"), r.i("page_size")), p -> post(p, u)));
        });
        on("post/pub/post", this::postDetail);
        on("post/pub/publish", this::publish);
        on("post/pub/praise", r -> {
            JsonObject u = me(r), p = livePost(r.i("post_id")), c = r.has("comment_id") ? comment(p, r.i("comment_id")) : p;
            boolean on = r.i("praise") == 1;
            if (on && !in(c, "_praisers", id(u)) && l(c, "user_id") != id(u)) msg(l(c, "user_id"), u, p, c == p ? 0 : i(c, "comment_id"), 3, "赞了你", text(c));
            set(c, "_praisers", id(u), on);
            return ok();
        });
        on("post/pub/vote", r -> {
            JsonObject u = me(r), p = livePost(r.i("post_id"));
            if (ob(p, "_votes").has(s(u, "user_id"))) throw fail(6, "您已投过票");
            JsonArray v = new JsonArray();
            for (String x : r.s("vote").split(",")) if (!x.trim().isEmpty()) v.add(Integer.parseInt(x.trim()));
            if (v.size() == 0) throw fail(6, "请先投票");
            ob(p, "_votes").add(s(u, "user_id"), v);
            return ok();
        });
        on("post/pub/delete", r -> {
            JsonObject u = me(r), p = livePost(r.i("post_id"));
            boolean mine = l(p, "user_id") == id(u);
            if (!r.has("comment_id")) {
                if (!mine) throw fail(6, "只能删除自己的帖子");
                a(db, "posts").remove(p);
                for (JsonObject c : where("post_comments", c -> l(c, "post_id") == l(p, "post_id"))) a(db, "post_comments").remove(c);
                return ok();
            }
            JsonObject c = comment(p, r.i("comment_id"));
            if (!r.has("reply_id")) {
                if (!mine && l(c, "user_id") != id(u)) throw fail(6, "只能删除自己的评论");
                a(db, "post_comments").remove(c);
                return ok();
            }
            JsonObject y = first(filter(objs(a(c, "replys")), x -> i(x, "reply_id") == r.i("reply_id")));
            if (y == null) throw fail(61, "回复已删除");
            if (!mine && l(y, "user_id") != id(u)) throw fail(6, "只能删除自己的回复");
            a(c, "replys").remove(y);
            return ok();
        });
        on("post/pub/report", r -> {
            JsonObject u = me(r);
            livePost(r.i("post_id"));
            a(db, "reports").add(o("uid", id(u), "post_id", r.i("post_id"), "comment_id", r.i("comment_id"), "reply_id", r.i("reply_id"), "t", now()));
            return ok();
        });
        on("post/pub/new_msg", r -> { JsonObject u = me(r); int n = where("post_msgs", m -> l(m, "to") == id(u) && !b(m, "_read")).size(); return o("msg_total", n, "has_new_msg", n > 0); });
        on("post/pub/my_post", r -> {
            JsonObject u = me(r);
            List<JsonObject> l = filter(posts(), p -> l(p, "user_id") == id(u));
            return o("post_total", l.size(), "posts", map(page(l, r.i("page"), r.i("page_size")), p -> post(p, u)));
        });
        on("post/pub/my_msg", r -> {
            JsonObject u = me(r);
            List<JsonObject> l = where("post_msgs", m -> l(m, "to") == id(u));
            l.sort(Comparator.comparingLong(m -> -l(m, "msg_id")));
            List<JsonObject> pg = page(l, r.i("page"), r.i("page_size"));
            for (JsonObject m : pg) m.addProperty("_read", true);
            return o("msg_total", l.size(), "msgs", map(pg, m -> {
                JsonObject x = m.deepCopy(), f = card(user(l(m, "user_id")));
                x.addProperty("user_name", s(f, "name"));
                x.add("user_icon", f.get("user_icon"));
                x.addProperty("role", i(f, "role"));
                x.addProperty("sex", i(f, "sex"));
                return x;
            }));
        });
        on("post/pub/msg_clear", r -> {
            JsonObject u = me(r);
            for (JsonObject m : where("post_msgs", m -> l(m, "to") == id(u) && (!r.has("msg_id") || i(m, "msg_id") == r.i("msg_id")))) a(db, "post_msgs").remove(m);
            return ok();
        });

        // -- study center, tasks, discover, invite, uploads
        on("campus/outline", r -> {
            JsonObject u = me(r), d = study(u);
            JsonObject m = first(all("missions"));
            d.addProperty("max_learning_days", a(u, "_days").size());
            d.addProperty("total_lessons", filter(courses(), c -> in(u, "_bought", i(c, "video_id"))).size());
            if (m != null) d.add("business_missions", mission(m, u));
            return d;
        });
        on("campus/detailV2", r -> {
            JsonObject u = me(r), d = study(u), dm = ob(db, "daily_mission");
            List<JsonObject> mine = lessons(u, false);
            int target = Math.max(1, i(dm, "daily_target")), todayDone = todayLessons(u);
            int fin = where("users", x -> todayLessons(x) >= target).size();
            d.add("checkins", checkins(u));
            d.add("my_lessons", o("learned_users", where("users", x -> ob(x, "_progress").size() > 0).size(), "total_lessons", mine.size() + lessons(u, true).size(), "lesson_to_learns", lessons(u, true).size()));
            d.add("daily_missions", o("daily_target", target, "daily_completes", todayDone, "finish_users", fin, "finish", todayDone >= target));
            d.add("business_missions", map(all("missions"), m -> mission(m, u)));
            return d;
        });
        on("campus/reward", this::reward);
        on("campus/my_lessonsV2", r -> {
            JsonObject u = me(r);
            List<JsonObject> l = filter(lessons(u, false), c -> subjectOk(c, r));
            JsonObject d = o("my_videos_count", l.size(), "total", l.size(), "can_finish_video", canFinish(u),
                    "my_lessons", map(page(l, r.i("page"), r.i("page_size")), c -> lesson(c, u)));
            if (r.i("page") <= 1) d.add("suggest_videos", map(page(filter(courses(), c -> !owns(u, c) && b(c, "is_best") && subjectOk(c, r)), 1, 2), c -> lesson(c, u)));
            return d;
        });
        on("campus/my_completes", r -> {
            JsonObject u = me(r);
            List<JsonObject> l = filter(lessons(u, true), c -> subjectOk(c, r));
            return o("total", l.size(), "videos", map(page(l, r.i("page"), r.i("page_size")), c -> lesson(c, u)));
        });
        on("campus/my_ticket_lessons", r -> {
            JsonObject u = me(r), m = find("missions", "business_id", r.i("ticket_id"));
            List<JsonObject> lives = where("lives", v -> i(v, "accept_live_ticket") != 0 && liveStatus(v) < 3), l = lives;
            // The learning plan of a business mission (the app passes its business_id) lists the mission's lessons.
            if (m != null) l = filter(courses(), c -> { for (JsonElement e : a(m, "videos")) if (e.getAsInt() == i(c, "video_id")) return true; return false; });
            JsonObject top = first(filter(courses(), c -> b(c, "is_best")));
            return o("total", l.size(), "videos", map(page(l, r.i("page"), r.i("page_size")), v -> ieaguer(v, u)),
                    "top_live", map(page(lives, 1, 1), v -> ieaguer(v, u)), "top_video", top == null ? null : ieaguer(top, u), "can_finish_video", canFinish(u));
        });
        on("task/list", r -> {
            JsonObject u = me(r), g = ob(db, "tasks");
            // A task whose reward was claimed (today, for a daily one) is no longer listed.
            return o("groupTitle", g.get("groupTitle"), "tasks", map(filter(objs(a(g, "tasks")), t -> !in(u, "_rewarded", taskKey(t))), t -> {
                JsonObject x = t.deepCopy();
                x.addProperty("task_progress", Math.min(i(t, "task_target"), taskCount(u, t)));
                return x;
            }));
        });
        on("task/reward", r -> {
            JsonObject u = me(r), t = first(filter(objs(a(ob(db, "tasks"), "tasks")), x -> i(x, "task_id") == r.i("taskid")));
            if (t == null) throw fail(6, "参数错误");
            String key = taskKey(t);
            if (in(u, "_rewarded", key)) throw fail(66, "奖励已领取");
            if (taskCount(u, t) < i(t, "task_target")) throw fail(65, "任务未完成");
            set(u, "_rewarded", key, true);
            add(u, "coin_gold", i(t, "task_reward"));
            return o("coin_gold", i(u, "coin_gold"));
        });
        on("activity/invite", r -> {
            JsonObject u = me(r), d = ob(ob(db, "pages"), "activity/invite").deepCopy();
            d.addProperty("invited", where("users", x -> !s(x, "_inviter").isEmpty() && (s(x, "_inviter").equals(s(u, "mobile")) || s(x, "_inviter").equals(s(u, "display_uid")))).size());
            d.addProperty("invite_url", "@/h/invite/" + id(u));
            d.addProperty("invite_share_url", "@/h/invite/" + id(u));
            d.addProperty("coupon_url", "@/h/coupon/" + id(u));
            d.addProperty("online", true);
            return d;
        });
        on("resource/upload", r -> {
            me(r);
            String url = store(r);
            int[] wh = ApiServer.size(r.file);
            return o("fileURL", url, "thumbnail", wh == null ? null : o("url", url, "width", wh[0], "height", wh[1]));
        });
    }

    // ---- users and sessions -----------------------------------------------------------------

    JsonObject user(long id) { return find("users", "user_id", id); }
    static long id(JsonObject u) { return l(u, "user_id"); }

    JsonObject byMobile(String m) { return m.isEmpty() ? null : first(where("users", u -> s(u, "mobile").equals(m))); }

    JsonObject me(Req r) {
        JsonObject s = sessions.get(r.s("sid"));
        if (s != null && now() - l(s, "t") > TTL) { sessions.remove(r.s("sid")); s = null; }
        JsonObject u = s == null ? null : user(l(s, "uid"));
        if (u == null) throw fail(16, "登录已过期，请重新登录");
        s.addProperty("t", now());
        return u;
    }

    // a signed-out app sends sid "" or "null" (String.format of a profile without a session), or -1
    JsonObject opt(Req r) { String sid = r.s("sid"); return sid.isEmpty() || sid.equals("-1") || sid.equals("null") ? null : me(r); }

    String login(JsonObject u, Req r) {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        String sid = hex(b);
        sessions.put(sid, o("uid", id(u), "did", r.s("did"), "t", now()));
        u.addProperty("login_time", now());
        event(u, "login");
        return sid;
    }

    JsonObject newUser(String mobile) {
        int id = ++seq;
        JsonObject u = ob(db, "new_user").deepCopy();
        u.addProperty("user_id", String.valueOf(id));
        u.addProperty("display_uid", String.valueOf(id));
        u.addProperty("chat_name", "u" + id);
        u.addProperty("mobile", mobile);
        u.addProperty("name", s(u, "name") + id);
        staff(u);
        a(db, "users").add(u);
        return u;
    }

    /** A phone listed under "staff" in the seed gives its account the teacher or admin role. */
    void staff(JsonObject u) {
        for (JsonObject st : all("staff")) if (!s(u, "mobile").isEmpty() && s(st, "mobile").equals(s(u, "mobile"))) {
            JsonObject t = find("teachers", "teacher_id", i(st, "teacher_id"));
            u.addProperty("role", i(st, "role"));
            u.addProperty("teacher_id", i(st, "teacher_id"));
            u.addProperty("teacher_name", s(t, "teacher_name"));
        }
    }

    JsonObject profile(JsonObject u, String sid) {
        JsonObject p = u.deepCopy();
        p.addProperty("session_id", sid);
        p.addProperty("user_name", s(u, "name"));
        p.addProperty("all_profile", !s(u, "user_icon").isEmpty() && !s(u, "name").isEmpty() && i(u, "sex") != 2 && l(u, "user_birthday") > 0
                && !s(u, "school").isEmpty() && i(u, "grade") != 0 && i(u, "subject") != 0);
        p.addProperty("photo_total", where("photos", x -> l(x, "uid") == id(u)).size());
        return p;
    }

    /** The public part of another user's profile. */
    JsonObject card(JsonObject u) {
        JsonObject p = u == null ? new JsonObject() : u.deepCopy();
        p.remove("mobile");
        p.addProperty("user_name", s(u, "name"));
        return p;
    }

    List<JsonObject> users(JsonArray ids) { List<JsonObject> l = new ArrayList<>(); for (JsonElement e : ids) { JsonObject u = user(e.getAsLong()); if (u != null) l.add(u); } return l; }

    String tel(Req r) { if (!r.s("telnum").matches("1\\d{10}")) throw fail(6, "手机号格式错误"); return r.s("telnum"); }

    /** Issues a 4-digit code; there is no SMS gateway, so it is logged and also sent back as verify_code. */
    JsonObject code(String kind, String key, String tel) {
        String c = String.format("%04d", rnd.nextInt(10000));
        codes.put(kind + ":" + key, o("code", c, "tel", tel, "t", now()));
        System.out.println("[apiserver] verify code for " + tel + ": " + c);
        return o("verify_code", c);
    }

    synchronized String pendingCode(String tel) {
        JsonObject last = null;
        for (JsonObject x : codes.values()) if (s(x, "tel").equals(tel) && (last == null || l(x, "t") >= l(last, "t"))) last = x;
        return last == null ? null : s(last, "code");
    }

    String useCode(String kind, String key, String c) {
        JsonObject x = codes.get(kind + ":" + key);
        if (x == null || !s(x, "code").equals(c) || now() - l(x, "t") > 600) throw fail(12, "验证码错误");
        codes.remove(kind + ":" + key);
        return s(x, "tel");
    }

    JsonObject setProfile(Req r) {
        JsonObject u = me(r);
        if (r.p.containsKey("name")) {
            String n = r.s("name");
            if (n.isEmpty()) throw fail(6, "昵称不能为空");
            for (JsonElement w : a(db, "sensitive_words")) if (n.contains(w.getAsString())) throw fail(27, "昵称含有敏感词", o("suggest_name", freeName(n)));
            if (!where("users", x -> x != u && s(x, "name").equals(n)).isEmpty()) throw fail(79, "昵称已被占用", o("suggest_name", freeName(n)));
        }
        for (String k : new String[]{"name", "province", "city", "school", "three_subjects", "sign"}) if (r.p.containsKey(k)) u.addProperty(k, r.s(k));
        if (r.p.containsKey("user_province")) u.addProperty("province", r.s("user_province"));
        for (String k : new String[]{"sex", "grade", "subject", "notify_switch", "user_birthday"}) if (r.has(k)) u.addProperty(k, Long.parseLong(r.s(k)));
        if (r.has("user_icon")) u.add("user_icon", JsonParser.parseString(r.s("user_icon")));
        if (r.has("is_skip")) u.addProperty("_skip", r.i("is_skip"));
        return ok();
    }

    /** A free nickname like n, at most 8 characters as the app's nickname rule allows (5 of n + 3 digits). */
    String freeName(String n) {
        for (JsonElement w : a(db, "sensitive_words")) n = n.replace(w.getAsString(), "");
        String base = n.isEmpty() ? "学员" : n.substring(0, Math.min(5, n.length())), c = base;
        while (taken(c)) c = base + (100 + rnd.nextInt(900));
        return c;
    }

    boolean taken(String n) { return !where("users", x -> s(x, "name").equals(n)).isEmpty(); }

    JsonObject follow(Req r, boolean on) {
        JsonObject u = me(r), t = need("teachers", "teacher_id", r.i("teacher_id"));
        set(u, "_follow", i(t, "teacher_id"), on);
        return ok();
    }

    void event(JsonObject u, String k) {
        JsonObject ev = ob(u, "_ev");
        ev.addProperty(k, i(ev, k) + 1);
        ev.addProperty(k + "@" + today(), i(ev, k + "@" + today()) + 1);
    }

    String taskKey(JsonObject t) { return s(t, "task_id") + (i(t, "task_type") == 1 ? "@" + today() : ""); }

    int taskCount(JsonObject u, JsonObject t) { JsonObject ev = ob(u, "_ev"); String k = s(t, "counter"); return i(ev, i(t, "task_type") == 1 ? k + "@" + today() : k); }

    // ---- courses ------------------------------------------------------------------------------

    /** Courses, newest (highest video_id) first. */
    List<JsonObject> courses() { List<JsonObject> l = all("courses"); l.sort(Comparator.comparingLong(c -> -l(c, "video_id"))); return l; }

    static boolean free(JsonObject c) { return i(c, "video_price") == 0 && i(c, "diamond_price") == 0 && i(c, "real_diamond_price") == 0; }
    boolean owns(JsonObject u, JsonObject c) { return u != null && (free(c) || in(u, "_bought", i(c, "video_id"))); }
    JsonObject teacherOf(JsonObject c) { return find("teachers", "teacher_id", i(c, "teacher_id")); }
    String subjectName(int id) { return s(find("subjects", "video_subject_id", id), "video_subject_name"); }
    JsonObject progress(JsonObject u, JsonObject c) {
        JsonElement e = u == null ? null : ob(u, "_progress").get(s(c, "video_id"));
        return e == null ? new JsonObject() : e.getAsJsonObject();
    }

    JsonObject course(JsonObject c, JsonObject u, boolean full) {
        JsonObject o = c.deepCopy();
        int vid = i(c, "video_id");
        JsonObject t = teacherOf(c);
        o.remove("questions");
        o.addProperty("teacher_name", s(t, "teacher_name"));
        o.addProperty("video_subject", subjectName(i(c, "subject_id")));
        o.addProperty("video_subject_name", subjectName(i(c, "subject_id")));
        o.addProperty("watcher_count", i(c, "watcher_count") + where("users", x -> ob(x, "_progress").has(String.valueOf(vid))).size());
        o.addProperty("user_praise", where("users", x -> in(x, "_praise", vid)).size());
        o.addProperty("user_critical", where("users", x -> in(x, "_critical", vid)).size());
        List<JsonObject> cm = where("video_comments", x -> i(x, "video_id") == vid);
        float sum = 0;
        for (JsonObject x : cm) sum += i(x, "grade");
        o.addProperty("video_rate", cm.isEmpty() ? 0f : sum / cm.size());
        o.addProperty("share_url", "@/h/course/" + vid);
        o.addProperty("share_content", s(c, "video_title"));
        o.addProperty("chat_room_id", i(t, "chat_room_id"));
        if (u != null) {
            JsonObject p = progress(u, c);
            o.addProperty("bought", owns(u, c));
            o.addProperty("collect", in(u, "_collect", vid));
            o.addProperty("praised", in(u, "_praise", vid));
            o.addProperty("criticaled", in(u, "_critical", vid));
            o.addProperty("watched", p.size() > 0);
            o.addProperty("watch_progress", i(p, "progress"));
            o.addProperty("tested", ob(u, "_answers").has(String.valueOf(vid)));
        }
        if (!full) { o.remove("anchors"); o.remove("series"); return o; }
        o.add("teacher", teacher(t, u, false));
        o.add("refered_videos", map(page(filter(courses(), x -> i(x, "subject_id") == i(c, "subject_id") && i(x, "video_id") != vid), 1, 4), x -> course(x, u, false)));
        List<JsonObject> series = new ArrayList<>();
        for (JsonElement e : a(c, "series")) { JsonObject x = find("courses", "video_id", e.getAsLong()); if (x != null) series.add(x); }
        o.remove("series");
        o.add("series_videos", map(series, x -> course(x, u, false)));
        o.addProperty("sub_video_count", series.size());
        if (b(c, "handout")) o.addProperty("download_url", "@/media/handout" + vid + ".pdf");
        if (owns(u, c)) o.add("video_download", j(list(o("url", "@/media/v" + vid + ".mp4"))));
        return o;
    }

    JsonObject play(JsonObject u, JsonObject c) {
        return o("real_video_id", "@/media/v" + i(c, "video_id") + ".mp4", "user_id", id(u), "progress", i(progress(u, c), "progress"));
    }

    /** The bare secure root, GET: plays a free course or buys a coin-priced one (vid, sid). */
    JsonObject rootPlay(Req r) {
        JsonObject c = need("courses", "video_id", r.i("vid"));
        if (i(c, "real_diamond_price") > 0 || i(c, "diamond_price") > 0) throw fail(22, "请购买后观看");
        JsonObject u = opt(r);
        if (u == null) {
            if (!free(c)) throw fail(16, "请先登录");
            return o("real_video_id", "@/media/v" + i(c, "video_id") + ".mp4");
        }
        if (!owns(u, c)) { charge(u, 0, i(c, "video_price")); set(u, "_bought", i(c, "video_id"), true); }
        return play(u, c);
    }

    JsonObject videoList(Req r) {
        JsonObject u = opt(r);
        int sub = r.i("subject_id"), size = r.i("pagesize");
        List<JsonObject> all = courses(), l = filter(all, c -> sub == 0 || sub == 100 || sub == 101 || i(c, "subject_id") == sub);
        JsonObject d = o("total", l.size(), "time", now(), "videos", map(after(l, "video_id", r.i("lastvid"), size, true), c -> course(c, u, false)));
        if (sub == 100 && r.i("lastvid") <= 0) {
            List<JsonObject> hot = new ArrayList<>(all);
            hot.sort(Comparator.comparingInt(c -> -i(course(c, null, false), "watcher_count")));
            d.add("new_videos", map(page(filter(all, c -> b(c, "is_new")), 1, 4), c -> course(c, u, false)));
            d.add("editor_suggest", map(page(filter(all, c -> b(c, "is_best")), 1, 4), c -> course(c, u, false)));
            d.add("hot_videos", map(page(hot, 1, 4), c -> course(c, u, false)));
            d.add("live_list", map(page(where("lives", v -> liveStatus(v) < 3), 1, 3), v -> live(v, u, false)));
        }
        return d;
    }

    JsonObject judge(Req r, String on, String off) {
        JsonObject u = me(r), c = need("courses", "video_id", r.i("vid"));
        set(u, on, i(c, "video_id"), true);
        set(u, off, i(c, "video_id"), false);
        return ok();
    }

    static boolean grade(JsonObject x, String type) {
        int g = i(x, "grade");
        return type.equals("g") ? g >= 4 : type.equals("m") ? g == 2 || g == 3 : type.equals("b") ? g <= 1 : true;
    }

    JsonObject videoComment(JsonObject x) {
        JsonObject o = x.deepCopy(), w = user(l(x, "user_id"));
        o.addProperty("user_name", s(w, "name"));
        o.add("user_icon", w == null ? null : w.get("user_icon"));
        o.addProperty("user_gender", i(w, "sex"));
        return o;
    }

    JsonObject paper(Req r, boolean last) {
        JsonObject u = me(r), c = need("courses", "video_id", r.i("vid"));
        JsonArray ans = ob(u, "_answers").has(s(c, "video_id")) ? a(ob(u, "_answers"), s(c, "video_id")) : null;
        if (last && ans == null) throw fail(6, "还没有做过这套题");
        return o("questions", map(objs(a(c, "questions")), q -> {
            JsonObject x = q.deepCopy();
            if (!last) return x;
            for (JsonObject an : objs(ans)) if (i(an, "question_id") == i(q, "question_id")) {
                JsonElement ua = an.get("user_answer");
                if (ua != null && ua.isJsonArray()) x.add("user_answer", ua);
                else if (ua != null && ua.isJsonObject()) x.add("user_answer_image", ua);
            }
            return x;
        }));
    }

    // ---- teachers -----------------------------------------------------------------------------

    List<JsonObject> teachers(Predicate<JsonObject> f) { List<JsonObject> l = where("teachers", f); l.sort(Comparator.comparingLong(t -> l(t, "teacher_id"))); return l; }

    List<JsonObject> fans(JsonObject t) {
        List<JsonObject> l = where("users", x -> in(x, "_follow", i(t, "teacher_id")));
        l.sort(Comparator.comparingLong(Api::id));
        return l;
    }

    JsonObject teacher(JsonObject t, JsonObject u, boolean full) {
        if (t == null) return null;
        JsonObject o = t.deepCopy();
        int tid = i(t, "teacher_id");
        List<JsonObject> vids = filter(courses(), c -> i(c, "teacher_id") == tid), fans = fans(t);
        List<JsonObject> photos = where("photos", x -> i(x, "teacher_id") == tid), gifts = where("gifts", g -> i(g, "teacher_id") == tid);
        int plays = 0, gn = 0;
        for (JsonObject c : vids) plays += i(course(c, null, false), "watcher_count");
        for (JsonObject g : gifts) gn += i(g, "num");
        o.addProperty("teacher_subject_name", subjectName(i(t, "teacher_subject")));
        o.addProperty("followed", u != null && in(u, "_follow", tid));
        o.addProperty("video_count", vids.size());
        o.addProperty("video_play_times", plays);
        o.addProperty("fans_count", fans.size());
        o.addProperty("display_fans_count", fans.size() + i(t, "base_fans"));
        o.addProperty("photo_total", photos.size());
        o.addProperty("gift_num", gn);
        o.addProperty("popularity", plays + fans.size() * 10 + gn);
        if (!full) return o;
        Map<Long, Integer> top = new HashMap<>();
        for (JsonObject g : gifts) top.merge(l(g, "uid"), i(g, "value"), Integer::sum);
        List<JsonObject> tops = new ArrayList<>();
        top.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).limit(5).forEach(e -> { JsonObject c = card(user(e.getKey())); c.addProperty("contribute", e.getValue()); tops.add(c); });
        o.add("videos", map(page(vids, 1, 10), c -> course(c, u, false)));
        o.add("gifts", map(where("products", p -> i(p, "type") == 3), this::gift));
        o.add("fans", map(page(fans, 1, 20), this::card));
        o.add("top_fans", j(tops));
        // no album_photos: the album tab binds only pages it fetched itself (teacher/album)
        return o;
    }

    JsonObject album(List<JsonObject> photos, JsonObject u, Req r) {
        photos.sort(Comparator.comparingLong(x -> -l(x, "photo_id")));
        return o("photo_total", photos.size(), "photos", map(r == null ? page(photos, 1, 10) : page(photos, r.i("page"), r.i("page_size")), x -> {
            JsonObject p = x.deepCopy();
            p.addProperty("praised", a(x, "_praisers").size());
            p.addProperty("has_praised", u != null && in(x, "_praisers", id(u)));
            return p;
        }));
    }

    // ---- chat ---------------------------------------------------------------------------------

    int roomRole(JsonObject room, JsonObject u) {
        return in(room, "_admins", id(u)) ? 2 : i(u, "role") > 0 && i(u, "teacher_id") == i(room, "teacher_id") ? 1 : i(u, "role") == 2 ? 2 : 0;
    }

    /** Messages of a room, newest first; role filter 0 = everyone. */
    List<JsonObject> chatMsgs(JsonObject room, int role) {
        List<JsonObject> l = where("chat_msgs", m -> i(m, "room_id") == i(room, "room_id") && (role == 0 || roomRole(room, user(l(m, "uid"))) == role));
        l.sort(Comparator.comparingLong(m -> -l(m, "timestamp")));
        return l;
    }

    JsonObject chatBody(JsonObject m) {
        JsonObject u = user(l(m, "uid")), room = find("rooms", "room_id", i(m, "room_id"));
        int role = u == null ? 0 : roomRole(room, u);
        JsonObject prof = o("name", s(u, "name"), "role", role, "sex", i(u, "sex"), "province", s(u, "province"), "city", s(u, "city"), "school", s(u, "school"),
                "chat_name", s(u, "chat_name"), "teacher_id", i(u, "teacher_id"), "icon", u == null ? null : u.get("user_icon"), "teacher_name", s(u, "teacher_name"));
        return o("userprofile", prof, "msg_type", i(m, "msg_type"), "timestamp", l(m, "timestamp"), "msg_content", s(m, "msg_content"),
                "role", role, "chatname", s(u, "chat_name"), "isHistory", true);
    }

    // ---- live ---------------------------------------------------------------------------------

    static long dayStart(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c.getTimeInMillis() / 1000;
    }

    static long at(JsonObject v, String k) { String[] hm = s(v, k).split(":"); return dayStart(i(v, "day")) + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L; }

    /** 1 enrolling, 2 live now, 3 finished, 4 finished with a recording (video_id). */
    static int liveStatus(JsonObject v) { long n = now(); return n < at(v, "start") ? 1 : n < at(v, "end") ? 2 : i(v, "video_id") > 0 ? 4 : 3; }

    JsonObject live(JsonObject v, JsonObject u, boolean full) {
        JsonObject o = v.deepCopy();
        int lid = i(v, "live_id");
        o.remove("day"); o.remove("start"); o.remove("end");
        o.addProperty("live_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(at(v, "start") * 1000)));
        o.addProperty("live_start", s(v, "start"));
        o.addProperty("live_end", s(v, "end"));
        o.addProperty("live_status", liveStatus(v));
        o.addProperty("live_subject_name", subjectName(i(v, "live_subject_id")));
        o.addProperty("left_head", Math.max(0, i(v, "total_head") - where("users", x -> in(x, "_lives", lid)).size()));
        o.addProperty("has_bought", u != null && (i(v, "real_price") == 0 || in(u, "_lives", lid)));
        if (!full) { o.remove("live_description"); o.remove("live_tags"); return o; }
        JsonObject t = ob(db, "ticket");
        o.add("teacher", teacher(teacherOf(v), u, false));
        o.addProperty("live_time_left", Math.max(0, at(v, "start") - now()));
        o.addProperty("live_ticket_name", s(t, "ticket_name"));
        o.addProperty("live_ticket_price", 1);
        o.addProperty("download_url", "@/media/live" + lid + ".pdf");
        return o;
    }

    /** IeaguerCourse: a live (has live_id) or a course. */
    JsonObject ieaguer(JsonObject v, JsonObject u) {
        JsonObject t = teacherOf(v);
        if (!v.has("live_id")) {
            JsonObject c = course(v, u, false);
            return o("video_id", i(v, "video_id"), "video_title", v.get("video_title"), "teacher_id", i(t, "teacher_id"), "teacher_name", s(t, "teacher_name"),
                    "video_cover", v.get("video_cover"), "learned_users", i(c, "watcher_count"), "bought", owns(u, v), "video_subject", i(v, "subject_id"),
                    "is_best", b(v, "is_best"), "orig_price", i(v, "orig_price"), "video_price", i(v, "video_price"), "diamond_price", i(v, "diamond_price"),
                    "real_diamond_price", i(v, "real_diamond_price"), "learn_progress", i(lesson(v, u), "learn_progress"),
                    "lesson_to_flag", in(u, "_rewarded", "v" + i(v, "video_id")) ? 2 : 0);
        }
        JsonObject l = live(v, u, false);
        return o("video_id", i(v, "video_id"), "video_title", v.get("live_name"), "teacher_id", i(t, "teacher_id"), "teacher_name", s(t, "teacher_name"),
                "video_cover", v.get("live_cover"), "live_status", i(l, "live_status"), "left_head", i(l, "left_head"), "total_head", i(v, "total_head"),
                "live_start", s(v, "start"), "live_end", s(v, "end"), "live_date", s(l, "live_date"), "is_live", true, "bought", b(l, "has_bought"),
                "video_subject", i(v, "live_subject_id"), "orig_price", i(v, "orig_price"), "real_diamond_price", i(v, "real_price"), "diamond_price", i(v, "orig_price"));
    }

    // ---- pay ----------------------------------------------------------------------------------

    JsonObject product(int id) {
        JsonObject p = find("products", "product_id", id);
        if (p == null) throw fail(70, "商城中没有该商品");
        if (b(p, "_off")) throw fail(73, "宝贝已下架");
        return p;
    }

    JsonObject goods(JsonObject p) {
        return o("product_id", i(p, "product_id"), "product_name", p.get("product_name"), "product_cover", p.get("product_cover"),
                "product_images", p.has("product_images") ? p.get("product_images") : list(p.get("product_cover")), "product_orig_price", i(p, "product_orig_price"),
                "product_real_price", i(p, "product_real_price"), "type", i(p, "type"), "price_type", i(p, "price_type"), "stock", i(p, "stock"), "max_buy_count", i(p, "max_buy_count"));
    }

    JsonObject gift(JsonObject p) {
        return o("product_id", i(p, "product_id"), "gift_name", p.get("product_name"), "gift_icon", p.get("product_cover"), "real_gift_price", i(p, "product_real_price"),
                "price_type", i(p, "price_type"), "max_buy_count", i(p, "max_buy_count"));
    }

    /** Takes a price from a balance: price_type 1 diamonds, 2 free, otherwise coins; 21 when short. */
    void charge(JsonObject u, int priceType, int amount) {
        if (priceType == 2 || amount <= 0) return;
        String k = priceType == 1 ? "diamond_balance" : "coin_gold";
        if (i(u, k) < amount) throw fail(21, priceType == 1 ? "乐钻余额不足" : "乐学币余额不足", shortfall(u, priceType, amount));
        add(u, k, -amount);
    }

    JsonObject shortfall(JsonObject u, int priceType, int amount) {
        int need = Math.max(0, amount - i(u, priceType == 1 ? "diamond_balance" : "coin_gold"));
        return o("need_more_diamond", priceType == 1 ? need : 0, "lack_cny", priceType == 1 ? need / (double) Math.max(1, i(db, "diamonds_per_yuan")) : 0,
                "diamond_balance", i(u, "diamond_balance"), "coin_gold", i(u, "coin_gold"), "live_ticket_balance", i(u, "ticket_count"));
    }

    List<JsonObject> orders(JsonObject u) {
        List<JsonObject> l = where("orders", x -> l(x, "uid") == id(u));
        for (JsonObject x : l) if (i(x, "order_status") == 1 && now() - l(x, "created") > ORDER_TTL) x.addProperty("order_status", 5);
        l.sort(Comparator.comparingLong(x -> -l(x, "created")));
        return l;
    }

    JsonObject order(JsonObject u, String no) { return first(filter(orders(u), x -> s(x, "order_id").equals(no))); }

    JsonObject buy(Req r) {
        JsonObject u = me(r), ord;
        if (r.has("server_trade_no")) {
            ord = order(u, r.s("server_trade_no"));
            if (ord == null) throw fail(22, "非法订单");
            if (i(ord, "order_status") == 5) throw fail(71, "订单已过期");
        } else {
            JsonObject p = product(r.i("product_id"));
            int num = Math.max(1, r.i("num")), et = i(p, "entity_type"), pt = i(p, "price_type");
            if (i(p, "max_buy_count") > 0 && num > i(p, "max_buy_count")) throw fail(6, "超过最大购买数量");
            if (i(p, "stock") >= 0 && i(p, "stock") < num) throw fail(73, "宝贝已售罄");
            JsonObject prior = first(filter(orders(u), x -> i(x, "product_id") == i(p, "product_id") && i(x, "order_status") <= 4));
            if (et == 5) {
                JsonObject v = need("lives", "live_id", i(p, "live_id"));
                if (liveStatus(v) > 2) throw fail(75, "直播已结束");
                if (in(u, "_lives", i(v, "live_id")) || prior != null) throw fail(77, "已购买过该直播课", o("exist_order_id", s(prior, "order_id")));
            }
            if (et == 1 && (in(u, "_bought", i(p, "video_id")) || prior != null)) throw fail(77, "已购买过该课程", o("exist_order_id", s(prior, "order_id")));
            if (pt == 2 && now() - l(u, "_free_gift") < 60) throw fail(52, "送免费礼物需间隔60秒");
            ord = o("order_id", "T" + (++seq), "uid", id(u), "product_id", i(p, "product_id"), "num", num, "price_type", pt, "entity_type", et,
                    "total", i(p, "product_real_price") * num, "orig", i(p, "product_orig_price") * num, "order_status", 1, "created", now(),
                    "address_id", r.i("address_id"), "teacher_id", r.i("teacher_id"), "live_id", et == 5 ? i(p, "live_id") : r.i("live_id"));
            a(db, "orders").add(ord);
        }
        JsonObject d = shortfall(u, i(ord, "price_type"), i(ord, "total"));
        d.addProperty("total_price", i(ord, "total"));
        d.addProperty("server_trade_no", s(ord, "order_id"));
        d.add("pay_plats", a(db, "pay_plats"));
        if (i(ord, "price_type") != 2 && i(u, i(ord, "price_type") == 1 ? "diamond_balance" : "coin_gold") < i(ord, "total")) throw fail(21, "余额不足", d);
        return d;
    }

    JsonObject finish(Req r) {
        JsonObject u = me(r), ord = order(u, r.s("server_trade_no"));
        if (ord == null || i(ord, "order_status") != 1 && i(ord, "order_status") != 5) throw fail(22, "非法订单");
        if (i(ord, "order_status") == 5) throw fail(71, "订单已过期");
        JsonObject p = find("products", "product_id", i(ord, "product_id"));
        if (p == null || b(p, "_off")) throw fail(73, "宝贝已下架");
        JsonObject v = i(ord, "entity_type") == 5 ? find("lives", "live_id", i(ord, "live_id")) : null;
        if (v != null && liveStatus(v) > 2) throw fail(75, "直播已结束");
        if (r.s("pay_by_live_ticket").equals("1") && v != null && i(v, "accept_live_ticket") != 0) {
            if (i(u, "ticket_count") < 1) throw fail(21, "门票不足", shortfall(u, 1, i(ord, "total")));
            add(u, "ticket_count", -1);
        } else charge(u, i(ord, "price_type"), i(ord, "total"));
        int et = i(ord, "entity_type"), num = i(ord, "num");
        ord.addProperty("order_status", et == 4 ? 2 : 4);
        ord.addProperty("pay_time", now());
        if (i(p, "stock") > 0) add(p, "stock", -num);
        if (i(ord, "price_type") == 2) u.addProperty("_free_gift", now());
        JsonObject d = new JsonObject();
        if (et == 1) { set(u, "_bought", i(p, "video_id"), true); d.addProperty("real_video_id", "@/media/v" + i(p, "video_id") + ".mp4"); }
        if (et == 5) set(u, "_lives", i(ord, "live_id"), true);
        if (et == 6) add(u, "coin_gold", i(p, "coins") * num);
        if (et == 7) add(u, "ticket_count", num);
        if (i(p, "type") == 3) a(db, "gifts").add(o("uid", id(u), "teacher_id", i(ord, "teacher_id"), "live_id", i(ord, "live_id"), "product_id", i(p, "product_id"),
                "num", num, "value", Math.max(1, i(ord, "total")), "t", now()));
        d.addProperty("diamond_balance", i(u, "diamond_balance"));
        d.addProperty("coin_gold", i(u, "coin_gold"));
        return d;
    }

    JsonObject myOrder(JsonObject x) {
        JsonObject p = find("products", "product_id", i(x, "product_id")), ad = find("addresses", "address_id", i(x, "address_id")), t = ob(db, "ticket");
        JsonObject v = find("lives", "live_id", i(x, "live_id"));
        JsonObject m = o("entity_type", i(x, "entity_type"), "product_id", i(x, "product_id"), "real_price", i(p, "product_real_price"), "orig_price", i(p, "product_orig_price"),
                "count", i(x, "num"), "product_name", p == null ? null : p.get("product_name"), "product_cover", p == null ? null : p.get("product_cover"));
        return o("order_id", s(x, "order_id"), "pay_time", l(x, "pay_time"), "order_price", i(x, "total"), "total_price", i(x, "total"), "orig_price", i(x, "orig"),
                "order_status", i(x, "order_status"), "products", list(m), "time_left", i(x, "order_status") == 1 ? Math.max(0, ORDER_TTL - (now() - l(x, "created"))) : 0,
                "accept_live_ticket", v == null ? 0 : i(v, "accept_live_ticket"), "live_ticket_name", s(t, "ticket_name"), "live_ticket_price", 1,
                "express", o("company", i(x, "order_status") >= 3 ? "快递" : "", "express_out_id", "", "express_price", i(p, "express_price")), "address", ad);
    }

    JsonObject recharge(Req r) {
        JsonObject u = me(r), x = first(where("recharges", y -> s(y, "server_trade_no").equals(r.s("server_trade_no")) && l(y, "uid") == id(u)));
        if (x == null) throw fail(22, "非法订单");
        return x;
    }

    JsonObject prepared(JsonObject x, Req r) {
        String no = s(x, "server_trade_no");
        return o("server_trade_no", no, "pay_time", String.valueOf(l(x, "timestamp")), "notify_url", r.base + "pay/notify", "subject", "乐钻充值",
                "body", i(x, "recharge_num") + "乐钻", "pay_type", String.valueOf(i(x, "type")), "nonce_str", sha(no).substring(0, 16), "nonce", sha(no).substring(16, 32),
                "trade_sign", sha(no + ":" + i(x, "price")), "pay_timeout", String.valueOf(ORDER_TTL), "sign_type", "SHA-256", "package", "Sign=WXPay", "prepay_id", no);
    }

    JsonObject address(JsonObject u, int aid) {
        JsonObject x = find("addresses", "address_id", aid);
        if (x == null || l(x, "uid") != id(u)) throw fail(6, "地址不存在");
        return x;
    }

    // ---- cafe ---------------------------------------------------------------------------------

    List<JsonObject> posts() { List<JsonObject> l = all("posts"); l.sort(Comparator.comparingLong(p -> -l(p, "post_time") * 100000 - l(p, "post_id"))); return l; }

    JsonObject livePost(int id) { JsonObject p = find("posts", "post_id", id); if (p == null) throw fail(61, "帖子已删除"); return p; }

    JsonObject comment(JsonObject p, int id) {
        JsonObject c = first(where("post_comments", x -> i(x, "comment_id") == id && l(x, "post_id") == l(p, "post_id")));
        if (c == null) throw fail(61, "评论已删除");
        return c;
    }

    static String text(JsonObject c) { return s(c, "text_content"); }

    void author(JsonObject o, JsonObject src, JsonObject me) {
        JsonObject a = user(l(src, "user_id"));
        o.addProperty("user_name", s(a, "name"));
        o.add("user_icon", a == null ? null : a.get("user_icon"));
        o.addProperty("sex", i(a, "sex"));
        o.addProperty("role", i(a, "role"));
        o.addProperty("province", s(a, "province"));
        o.addProperty("owner", me != null && id(me) == l(src, "user_id"));
        o.addProperty("praise_count", a(src, "_praisers").size());
        o.addProperty("praised", me != null && in(src, "_praisers", id(me)));
    }

    JsonObject post(JsonObject p, JsonObject me) {
        JsonObject o = p.deepCopy();
        int pid = i(p, "post_id");
        author(o, p, me);
        o.addProperty("commented", where("post_comments", c -> i(c, "post_id") == pid).size());
        o.addProperty("share_url", "@/h/post/" + pid);
        if (p.has("options") && a(p, "options").size() > 0) {
            // The poll view marks the options whose ids vote_result holds: the viewer's own choice.
            boolean voted = me != null && ob(p, "_votes").has(s(me, "user_id"));
            o.add("vote_result", voted ? ob(p, "_votes").get(s(me, "user_id")).deepCopy() : new JsonArray());
            o.addProperty("voted", voted);
            o.addProperty("vote_result_url", "@/h/post/" + pid);
        }
        return o;
    }

    /** Votes per option of a poll, in option order: the results page. */
    JsonArray votes(JsonObject p) {
        JsonArray res = new JsonArray();
        for (JsonObject op : objs(a(p, "options"))) {
            int n = 0;
            for (Map.Entry<String, JsonElement> e : ob(p, "_votes").entrySet()) if (e.getValue().getAsJsonArray().contains(new JsonPrimitive(i(op, "option_id")))) n++;
            res.add(n);
        }
        return res;
    }

    JsonObject postComment(JsonObject c, JsonObject me, boolean replys) {
        JsonObject o = c.deepCopy();
        author(o, c, me);
        o.addProperty("reply_total", a(c, "replys").size());
        if (replys) o.add("replys", map(page(objs(a(c, "replys")), 1, 3), y -> reply(y, me)));
        else o.remove("replys");
        return o;
    }

    JsonObject reply(JsonObject y, JsonObject me) {
        JsonObject o = y.deepCopy(), a = user(l(y, "user_id")), to = y.has("replied_user_id") ? user(l(y, "replied_user_id")) : null;
        o.addProperty("user_name", s(a, "name"));
        o.addProperty("role", i(a, "role"));
        o.addProperty("owner", me != null && id(me) == l(y, "user_id"));
        if (to != null) { o.addProperty("replied_user_name", s(to, "name")); o.addProperty("replied_user_role", i(to, "role")); }
        return o;
    }

    JsonObject postDetail(Req r) {
        JsonObject u = me(r), p = livePost(r.i("post_id"));
        List<JsonObject> cs = where("post_comments", c -> l(c, "post_id") == l(p, "post_id"));
        cs.sort(Comparator.comparingLong(c -> l(c, "comment_id")));
        if (r.has("comment_id")) {
            JsonObject c = comment(p, r.i("comment_id"));
            List<JsonObject> ys = objs(a(c, "replys"));
            List<JsonObject> pg = r.has("replied_reply_id") ? filter(ys, y -> i(y, "reply_id") == r.i("replied_reply_id")) : after(ys, "reply_id", r.i("last_reply"), r.i("page_size"), false);
            return o("comment", postComment(c, u, false), "reply_total", ys.size(), "replys", map(pg, y -> reply(y, u)));
        }
        List<JsonObject> pg = r.has("replied_comment_id") ? list(comment(p, r.i("replied_comment_id"))) : after(cs, "comment_id", r.i("last_comment"), r.i("page_size"), false);
        JsonObject d = o("post", post(p, u), "comments", map(pg, c -> postComment(c, u, true)));
        if (!r.has("last_comment") && !r.has("replied_comment_id")) {
            List<JsonObject> hot = filter(cs, c -> a(c, "_praisers").size() >= 2);
            hot.sort(Comparator.comparingInt(c -> -a(c, "_praisers").size()));
            d.add("hot_comments", map(page(hot, 1, 3), c -> postComment(c, u, true)));
        }
        return d;
    }

    JsonObject publish(Req r) {
        JsonObject u = me(r);
        String t = r.s("text_content");
        JsonElement img = r.has("image_content") ? JsonParser.parseString(r.s("image_content")) : null, audio = r.has("audio_content") ? JsonParser.parseString(r.s("audio_content")) : null;
        if (t.isEmpty() && img == null && audio == null) throw fail(6, "内容不能为空");
        for (JsonElement w : a(db, "sensitive_words")) if (t.contains(w.getAsString())) throw fail(64, "内容含有非法字符");
        if (b(u, "_gag")) throw fail(65, "您已被禁言");
        int id = ++seq;
        if (r.has("comment_id")) {
            JsonObject p = livePost(r.i("post_id")), c = comment(p, r.i("comment_id"));
            JsonObject y = o("reply_id", id, "user_id", id(u), "anonymous", r.i("anonymous"), "reply_content", t, "audio_content", audio);
            JsonObject to = r.has("reply_id") ? first(filter(objs(a(c, "replys")), x -> i(x, "reply_id") == r.i("reply_id"))) : null;
            if (r.has("reply_id") && to == null) throw fail(61, "回复已删除");
            if (to != null) { y.addProperty("replied_user_id", l(to, "user_id")); y.addProperty("replied_anonymous", i(to, "anonymous")); }
            a(c, "replys").add(y);
            long dest = to != null ? l(to, "user_id") : l(c, "user_id");
            if (dest != id(u)) msg(dest, u, p, i(c, "comment_id"), 2, t, to != null ? s(to, "reply_content") : text(c));
            return o("reply_id", id, "user_id", id(u), "post_id", i(p, "post_id"), "comment_id", i(c, "comment_id"), "post_time", now());
        }
        if (r.has("post_id")) {
            JsonObject p = livePost(r.i("post_id"));
            int stair = i(p, "_stairs") + 1;
            p.addProperty("_stairs", stair);
            a(db, "post_comments").add(o("comment_id", id, "post_id", i(p, "post_id"), "user_id", id(u), "stair", stair, "text_content", t, "image_content", img,
                    "audio_content", audio, "msg_type", r.i("type"), "post_time", now(), "anonymous", r.i("anonymous"), "replied_id", 0));
            if (l(p, "user_id") != id(u)) msg(l(p, "user_id"), u, p, id, 1, t, text(p));
            return o("comment_id", id, "user_id", id(u), "post_id", i(p, "post_id"), "post_time", now(), "stair", stair);
        }
        JsonObject p = o("post_id", id, "user_id", id(u), "msg_type", r.i("type"), "text_content", t, "image_content", img, "audio_content", audio,
                "post_time", now(), "anonymous", r.i("anonymous"), "attribute", 0);
        a(db, "posts").add(p);
        event(u, "post");
        return o("post_id", id, "user_id", id(u), "post_time", now(), "post", post(p, u));
    }

    void msg(long to, JsonObject from, JsonObject p, int cid, int type, String t, String replied) {
        a(db, "post_msgs").add(o("msg_id", ++seq, "to", to, "post_id", i(p, "post_id"), "comment_id", cid, "user_id", id(from), "post_owner", l(p, "user_id"),
                "post_time", now(), "text_content", t, "msg_type", type, "replied_content", replied, "replied_id", cid, "anonymous", 0));
    }

    // ---- study center -------------------------------------------------------------------------

    /** Courses the user learns (bought or started): done or not yet done. */
    /** The user's lessons (bought or begun): the finished ones are those whose reward was claimed (campus/reward type=video). */
    List<JsonObject> lessons(JsonObject u, boolean done) {
        return filter(courses(), c -> (in(u, "_bought", i(c, "video_id")) || progress(u, c).size() > 0) && in(u, "_rewarded", "v" + i(c, "video_id")) == done);
    }

    /** can_finish_video: every lesson still in progress has been watched to the end. */
    boolean canFinish(JsonObject u) { return filter(lessons(u, false), c -> !b(progress(u, c), "done")).isEmpty(); }

    int todayLessons(JsonObject u) {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : ob(u, "_progress").entrySet()) { JsonObject p = e.getValue().getAsJsonObject(); if (b(p, "done") && l(p, "t") >= dayStart(0)) n++; }
        return n;
    }

    boolean subjectOk(JsonObject c, Req r) { return r.i("subject_id") == 0 || i(c, "subject_id") == r.i("subject_id"); }

    JsonObject lesson(JsonObject c, JsonObject u) {
        JsonObject co = course(c, u, false), p = progress(u, c);
        int dur = Math.max(1, i(c, "video_duration"));
        return o("video_id", i(c, "video_id"), "video_cover", c.get("video_cover"), "video_title", c.get("video_title"), "video_subject", s(co, "video_subject"),
                "learned_users", i(co, "watcher_count"), "orig_price", i(c, "orig_price"), "video_price", i(c, "video_price"), "bought", owns(u, c),
                "diamond_price", i(c, "diamond_price"), "real_diamond_price", i(c, "real_diamond_price"), "learn_progress", b(p, "done") ? 100 : Math.min(99, i(p, "watched") * 100 / dur),
                "beyond_users_rate", beyond(u));
    }

    int learnTime(JsonObject u) { int n = 0; for (Map.Entry<String, JsonElement> e : ob(u, "_progress").entrySet()) n += i(e.getValue().getAsJsonObject(), "watched"); return n; }

    int beyond(JsonObject u) {
        List<JsonObject> all = all("users");
        int mine = learnTime(u);
        return all.size() <= 1 ? 100 : filter(all, x -> x != u && learnTime(x) < mine).size() * 100 / (all.size() - 1);
    }

    JsonObject level(JsonObject u) {
        List<JsonObject> lv = objs(a(db, "levels"));
        int exp = i(u, "exp"), k = 0;
        while (k + 1 < lv.size() && exp >= i(lv.get(k + 1), "exp")) k++;
        JsonObject cur = lv.get(k), next = lv.get(Math.min(k + 1, lv.size() - 1));
        return o("user_current_exp", exp - i(cur, "exp"), "need_exp", Math.max(0, i(next, "exp") - i(cur, "exp")), "user_current_level", k + 1, "user_next_level", Math.min(k + 2, lv.size()),
                "current_level_name", cur.get("name"), "next_level_name", next.get("name"), "level_up_coin", i(next, "coin"), "learn_time_beyond", beyond(u));
    }

    /** Reaching the next level pays the coins that level_up_coin announced before it (the app credits that amount). */
    void gainExp(JsonObject u, int exp) {
        JsonObject before = level(u);
        add(u, "exp", exp);
        if (i(level(u), "user_current_level") > i(before, "user_current_level")) add(u, "coin_gold", i(before, "level_up_coin"));
    }

    JsonObject study(JsonObject u) {
        return o("user_icon", u.get("user_icon"), "user_name", s(u, "name"), "finish_lesson_count", lessons(u, true).size(), "learning_days", a(u, "_days").size(),
                "learning_time", learnTime(u) / 60, "learn_time_beyond", beyond(u), "user_level", level(u), "pay_url", "@/h/pay/" + id(u));
    }

    JsonArray checkins(JsonObject u) {
        JsonArray l = new JsonArray();
        int dow = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int k = -dow; k <= 0; k++) l.add(in(u, "_checkins", dayName(dayStart(k))) ? 1 : 0);
        return l;
    }

    JsonObject mission(JsonObject m, JsonObject u) {
        JsonArray ids = a(m, "videos");
        int done = 0;
        for (JsonElement e : ids) { JsonObject c = find("courses", "video_id", e.getAsLong()); if (c != null && b(progress(u, c), "done")) done++; }
        int all = ids.size(), d = done;
        JsonObject o = m.deepCopy();
        o.remove("videos");
        o.addProperty("total_lessons", all);
        o.addProperty("lesson_to_learns", done);
        o.addProperty("lesson_to_offlearns", all - done);
        o.addProperty("learned_users", where("users", x -> { for (JsonElement e : ids) if (ob(x, "_progress").has(e.getAsString())) return true; return false; }).size());
        o.addProperty("finish_users", where("users", x -> in(x, "_rewarded", "b" + s(m, "business_id"))).size());
        o.addProperty("business_status", in(u, "_rewarded", "b" + s(m, "business_id")) ? 2 : d >= all ? 1 : 0);
        return o;
    }

    JsonObject reward(Req r) {
        JsonObject u = me(r);
        String type = r.s("type");
        if (type.equals("checkin")) {
            if (in(u, "_checkins", today())) throw fail(66, "今天已经签到过了");
            set(u, "_checkins", today(), true);
            event(u, "checkin");
            gainExp(u, i(db, "checkin_exp"));
        } else if (type.equals("video")) {
            JsonObject c = need("courses", "video_id", r.i("id"));
            if (!b(progress(u, c), "done") || !canFinish(u)) throw fail(65, "课程还没有学完");
            if (in(u, "_rewarded", "v" + r.i("id"))) throw fail(66, "奖励已领取");
            set(u, "_rewarded", "v" + r.i("id"), true);
            gainExp(u, i(db, "video_exp"));
        } else if (type.equals("business") || type.equals("task")) {
            JsonObject m = need("missions", "business_id", r.i("id"));
            if (i(mission(m, u), "business_status") == 2) throw fail(66, "奖励已领取");
            if (i(mission(m, u), "business_status") != 1) throw fail(65, "任务还没有完成");
            set(u, "_rewarded", "b" + r.i("id"), true);
            gainExp(u, i(m, "exp"));
        } else throw fail(6, "参数错误");
        JsonObject lv = level(u);
        return o("user_level", lv, "checkins", checkins(u), "level_up_coin", i(lv, "level_up_coin"), "can_finish_video", canFinish(u));
    }

    // ---- college service ----------------------------------------------------------------------

    /**
     * The recommendation for a score (RecommendBrief) from the province's table under "college": the
     * latest year's batch lines of the track (subject 1 arts, 2 science; 一本, 二本, 三本), the rank the
     * score has in the track's score table (linear between its points), and the colleges the score can
     * apply to, grouped by its margin over each one's admission line: 冲 (high risk) 1-20 below, 稳 (mid)
     * 0-14 above, 保 (low) 15-40 above, each with a chance of 50 + 2 × margin (1 to 99), averaged per
     * group. A college's batch is the highest batch line its line reaches, and only a score that reaches
     * that batch line can apply, so a score below every line gets no college at all.
     */
    JsonObject suggestSummary(Req r) {
        JsonObject p = ob(db, "college").getAsJsonObject(r.s("province")), years = p == null ? new JsonObject() : ob(p, "lines");
        String track = r.s("subject"), year = null;
        for (String y : years.keySet()) if (ob(years, y).has(track) && (year == null || y.compareTo(year) > 0)) year = y;
        if (year == null) throw fail(6, "暂无该省份和科类的分数线");
        JsonArray lines = a(ob(years, year), track), ranks = a(ob(p, "ranks"), track);
        int score = r.i("score"), rank = 0;
        for (int k = 1; k < ranks.size() && rank == 0; k++) {
            JsonArray hi = ranks.get(k - 1).getAsJsonArray(), lo = ranks.get(k).getAsJsonArray();
            int hiScore = hi.get(0).getAsInt(), hiRank = hi.get(1).getAsInt(), loScore = lo.get(0).getAsInt();
            if (score <= hiScore && score >= loScore) rank = hiRank + (hiScore - score) * (lo.get(1).getAsInt() - hiRank) / Math.max(1, hiScore - loScore);
        }
        int[] count = new int[3], sum = new int[3];
        for (JsonObject c : objs(a(p, "colleges"))) {
            if (!ob(c, "lines").has(track)) continue;
            int line = i(ob(c, "lines"), track), batch = lines.get(lines.size() - 1).getAsInt(), d = score - line;
            for (JsonElement l : lines) if (l.getAsInt() <= line) batch = Math.max(batch, l.getAsInt());
            int g = score < batch || d < -20 || d > 40 ? -1 : d < 0 ? 0 : d < 15 ? 1 : 2;
            if (g < 0) continue;
            count[g]++;
            sum[g] += Math.max(1, Math.min(99, 50 + 2 * d));
        }
        JsonObject o = o("line_year", Integer.parseInt(year), "yiben_line", lines.get(0), "erben_line", lines.get(1), "sanben_line", lines.get(2), "expect_rank", rank);
        String[] risk = {"high", "mid", "low"};
        for (int g = 0; g < 3; g++) {
            o.addProperty(risk[g] + "_risk_count", count[g]);
            o.addProperty(risk[g] + "_risk_possibility", count[g] == 0 ? 0 : Math.round((float) sum[g] / count[g]));
        }
        return o;
    }

    // ---- uploads and pages --------------------------------------------------------------------

    String store(Req r) {
        if (r.file == null) throw fail(6, "没有文件");
        String ext = r.s("type").replaceAll("\\W", "");
        if (ext.isEmpty() && r.fileName != null && r.fileName.contains(".")) ext = r.fileName.substring(r.fileName.lastIndexOf('.') + 1).replaceAll("\\W", "");
        String name = (++seq) + (ext.isEmpty() ? "" : "." + ext);
        files.put(name, r.file);
        return r.base + "files/" + name;
    }

    /** A small HTML page for share and web links (post, course, invite, pay). */
    synchronized String page(String kind, String id) {
        long n;
        try { n = Long.parseLong(id); } catch (NumberFormatException e) { n = -1; }
        JsonObject x = kind.equals("post") ? find("posts", "post_id", n) : kind.equals("course") ? find("courses", "video_id", n) : null;
        if (x == null && (kind.equals("post") || kind.equals("course"))) return null;
        String title = x == null ? kind + " " + id : kind.equals("post") ? s(user(l(x, "user_id")), "name") : s(x, "video_title");
        String body = x == null ? "" : kind.equals("post") ? text(x) + (x.has("options") ? "<p>" + votes(x) : "") : s(x, "video_description");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(body) + "</p></body></html>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---- generic JSON helpers -----------------------------------------------------------------

    static Fail fail(int code, String msg) { return new Fail(code, msg, null); }
    static Fail fail(int code, String msg, JsonObject extra) { return new Fail(code, msg, extra); }
    static JsonObject ok() { return new JsonObject(); }
    static long now() { return System.currentTimeMillis() / 1000; }
    static String dayName(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000)); }
    static String today() { return dayName(now()); }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) if (kv[k + 1] != null) o.add((String) kv[k], j(kv[k + 1]));
        return o;
    }

    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(j(x)); return a; }
        return new JsonPrimitive(String.valueOf(v));
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try { return e == null || !e.isJsonPrimitive() || e.getAsJsonPrimitive().isBoolean() ? 0 : (long) e.getAsDouble(); } catch (NumberFormatException x) { return 0; }
    }

    static int i(JsonObject o, String k) { return (int) l(o, k); }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : l(o, k) != 0);
    }

    static void add(JsonObject o, String k, int d) { o.addProperty(k, i(o, k) + d); }

    static JsonArray a(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) o.add(k, e = new JsonArray());
        return e.getAsJsonArray();
    }

    static JsonObject ob(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonObject()) o.add(k, e = new JsonObject());
        return e.getAsJsonObject();
    }

    static boolean in(JsonObject o, String k, Object v) { return o != null && o.has(k) && a(o, k).contains(j(v)); }

    static void set(JsonObject o, String k, Object v, boolean on) {
        JsonArray x = a(o, k);
        JsonElement e = j(v);
        if (on && !x.contains(e)) x.add(e);
        if (!on) x.remove(e);
    }

    static boolean match(JsonObject o, String k, String want) { return want.isEmpty() || s(o, k).equals(want); }

    static List<JsonObject> objs(JsonArray a) { List<JsonObject> l = new ArrayList<>(); for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject()); return l; }
    List<JsonObject> all(String coll) { return objs(a(db, coll)); }
    List<JsonObject> where(String coll, Predicate<JsonObject> f) { return filter(all(coll), f); }
    static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> f) { List<JsonObject> r = new ArrayList<>(); for (JsonObject o : l) if (f.test(o)) r.add(o); return r; }
    static <T> T first(List<T> l) { return l.isEmpty() ? null : l.get(0); }
    static <T> List<T> list(T x) { List<T> l = new ArrayList<>(); l.add(x); return l; }
    JsonObject find(String coll, String key, long id) { return first(where(coll, o -> l(o, key) == id)); }

    JsonObject need(String coll, String key, long id) {
        JsonObject o = find(coll, key, id);
        if (o == null) throw fail(6, "参数错误");
        return o;
    }

    static JsonArray map(List<JsonObject> l, Function<JsonObject, JsonElement> f) { JsonArray a = new JsonArray(); for (JsonObject o : l) a.add(f.apply(o)); return a; }

    static <T> List<T> page(List<T> l, int page, int size) {
        size = size <= 0 ? 10 : size;
        int from = (Math.max(page, 1) - 1) * size;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }

    /** Cursor paging: the items past the one whose key is last (the list is sorted by key). */
    static List<JsonObject> after(List<JsonObject> l, String key, long last, int size, boolean desc) {
        return page(filter(l, o -> last <= 0 || (desc ? l(o, key) < last : l(o, key) > last)), 1, size);
    }

    static String hex(byte[] b) { StringBuilder sb = new StringBuilder(); for (byte x : b) sb.append(String.format("%02x", x)); return sb.toString(); }

    static String sha(String s) {
        try { return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))); } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
