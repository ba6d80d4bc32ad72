/*
 * Stand-in for the site's servers (forum API, passport, app-info); not the real service.
 * The in-memory data of the stand-in server, loaded from a seed file, and the JSON the app's
 * Gson models read (snake_case keys, "_id", dates "yyyy-MM-dd'T'HH:mm:ss").
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class Store {

    static final class User {
        String id, mobile, password, nick, sex, signature, avatarTiny, avatarMid, avatarLarge;
        Long birthday, lastLogin;
        boolean admin;
        long ctime, utime;
    }

    static final class Tag {
        String id, forumId, name;
        boolean used, locked;
        long ctime;
    }

    static final class Forum {
        String id, title, desc, avatar;
        int openness, howtoJoin;
        long visits, ctime, utime;
        List<Tag> tags = new ArrayList<>();
        Set<String> members = new LinkedHashSet<>();
        Map<String, String> applicants = new LinkedHashMap<>(); // userId -> reason
    }

    static final class Topic {
        String id, forumId, userId, formId, title, content, geoAddress;
        List<String> tagIds = new ArrayList<>(), attachments = new ArrayList<>();
        Double lng, lat;
        Long start, end;
        boolean sticking, deleted;
        long n, visits, ctime, utime;
        Set<String> upvoters = new LinkedHashSet<>(), participants = new LinkedHashSet<>(), reporters = new LinkedHashSet<>();
    }

    static final class Comment {
        String id, topicId, userId, parentId, content;
        List<String> attachments = new ArrayList<>(), ancestorIds = new ArrayList<>();
        long n, ctime;
        Set<String> upvoters = new LinkedHashSet<>();
    }

    static final class Notice {
        String id, form, userId, topicId, commentId;
        List<String> userIds = new ArrayList<>(); // newest first
        boolean read;
        long n, ctime, utime;
    }

    static final class Upload {
        byte[] bytes;
        String name;
    }

    final SecureRandom random = new SecureRandom();
    final byte[] chatSecret = new byte[20];
    final long startedAt = System.currentTimeMillis();
    long siteId, release;
    String statement, releaseUrl;
    long seq;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>(); // token -> userId
    final Map<String, String> smsCodes = new HashMap<>(); // mobile -> last code
    final Map<String, Forum> forums = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    Store() {
        random.nextBytes(chatSecret);
    }

    // 从种子文件载入站点数据
    static Store fromSeed(JsonObject seed) {
        Store st = new Store();
        long now = st.startedAt;
        st.siteId = seed.get("site_id").getAsLong();
        st.statement = str(seed, "statement");
        JsonObject rel = seed.getAsJsonObject("release");
        st.release = rel.get("release").getAsLong();
        st.releaseUrl = str(rel, "url");

        Map<String, Forum> byKey = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("forums")) {
            JsonObject o = e.getAsJsonObject();
            Forum f = new Forum();
            f.id = st.nextId();
            f.title = str(o, "title");
            f.desc = str(o, "desc");
            f.avatar = str(o, "avatar");
            f.openness = o.get("openness").getAsInt();
            f.howtoJoin = o.get("howto_join").getAsInt();
            f.ctime = f.utime = now;
            if (o.has("tags")) {
                for (JsonElement te : o.getAsJsonArray("tags")) {
                    JsonObject to = te.getAsJsonObject();
                    Tag t = new Tag();
                    t.id = st.nextId();
                    t.forumId = f.id;
                    t.name = str(to, "name");
                    t.used = to.has("used") && to.get("used").getAsBoolean();
                    t.locked = to.has("locked") && to.get("locked").getAsBoolean();
                    t.ctime = now;
                    f.tags.add(t);
                }
            }
            st.forums.put(f.id, f);
            byKey.put(str(o, "key"), f);
        }

        // imported members: no password yet
        if (seed.has("members")) {
            for (JsonElement e : seed.getAsJsonArray("members")) {
                JsonObject o = e.getAsJsonObject();
                User u = st.newUser(str(o, "mobile"));
                if (o.has("nick")) u.nick = str(o, "nick");
                u.admin = o.has("is_admin") && o.get("is_admin").getAsBoolean();
                if (o.has("forums")) {
                    for (JsonElement k : o.getAsJsonArray("forums")) {
                        byKey.get(k.getAsString()).members.add(u.id);
                    }
                }
            }
        }

        if (seed.has("topics")) {
            for (JsonElement e : seed.getAsJsonArray("topics")) {
                JsonObject o = e.getAsJsonObject();
                Forum f = byKey.get(str(o, "forum"));
                Topic t = st.newTopic(f.id, st.userByMobile(str(o, "author")).id);
                t.formId = str(o, "form_id");
                t.title = str(o, "title");
                t.content = str(o, "content");
                t.sticking = o.has("is_sticking") && o.get("is_sticking").getAsBoolean();
                if (o.has("start_in_days")) t.start = now + o.get("start_in_days").getAsLong() * 86400000L;
                if (o.has("end_in_days")) t.end = now + o.get("end_in_days").getAsLong() * 86400000L;
                if (o.has("geo")) {
                    t.lng = o.getAsJsonArray("geo").get(0).getAsDouble();
                    t.lat = o.getAsJsonArray("geo").get(1).getAsDouble();
                }
                t.geoAddress = str(o, "geo_address");
                if (o.has("tags")) {
                    for (JsonElement n : o.getAsJsonArray("tags")) {
                        for (Tag tag : f.tags) {
                            if (tag.name.equals(n.getAsString())) t.tagIds.add(tag.id);
                        }
                    }
                }
                if (o.has("attachments")) {
                    for (JsonElement a : o.getAsJsonArray("attachments")) t.attachments.add(a.getAsString());
                }
            }
        }
        return st;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // creation and lookup
    ///////////////////////////////////////////////////////////////////////////

    // ids in the style of the site's ids: 24 hex digits, increasing
    String nextId() {
        return String.format("5f%022x", ++seq);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    User newUser(String mobile) {
        User u = new User();
        u.id = nextId();
        u.mobile = mobile;
        u.nick = "用户" + mobile.substring(mobile.length() - 4);
        u.ctime = u.utime = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    String newToken(User u) {
        String token = randomHex(16);
        tokens.put(token, u.id);
        u.lastLogin = System.currentTimeMillis();
        return token;
    }

    User userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    Topic newTopic(String forumId, String userId) {
        Topic t = new Topic();
        t.id = nextId();
        t.n = seq;
        t.forumId = forumId;
        t.userId = userId;
        t.formId = "ORDINARY";
        t.ctime = t.utime = System.currentTimeMillis();
        topics.put(t.id, t);
        return t;
    }

    Topic liveTopic(String id) {
        Topic t = id == null ? null : topics.get(id);
        return t == null || t.deleted ? null : t;
    }

    Tag tag(String tagId) {
        for (Forum f : forums.values()) {
            for (Tag t : f.tags) {
                if (t.id.equals(tagId)) return t;
            }
        }
        return null;
    }

    boolean canRead(Forum f, User viewer) {
        return f.openness == 100 || (viewer != null && f.members.contains(viewer.id));
    }

    List<Comment> commentsOf(String topicId) {
        return comments.values().stream().filter(c -> c.topicId.equals(topicId)).collect(Collectors.toList());
    }

    // 通知：别人评论、回复、点赞了我的内容
    void notify(String form, String toUserId, User from, Topic t, Comment c) {
        if (toUserId.equals(from.id)) return;
        long now = System.currentTimeMillis();
        if (form.equals("topic_upvotes")) {
            for (Notice x : notices) {
                if (!x.read && x.form.equals(form) && x.userId.equals(toUserId) && x.topicId.equals(t.id)) {
                    x.userIds.remove(from.id);
                    x.userIds.add(0, from.id);
                    x.utime = now;
                    x.n = ++seq;
                    return;
                }
            }
        }
        Notice x = new Notice();
        x.id = nextId();
        x.n = seq;
        x.form = form;
        x.userId = toUserId;
        x.topicId = t.id;
        x.commentId = c == null ? null : c.id;
        x.userIds.add(from.id);
        x.ctime = x.utime = now;
        notices.add(x);
    }

    static <T> List<T> newestFirst(List<T> list, java.util.function.ToLongFunction<T> n) {
        list.sort(Comparator.comparingLong(n).reversed());
        return list;
    }

    ///////////////////////////////////////////////////////////////////////////
    // JSON
    ///////////////////////////////////////////////////////////////////////////

    String date(Long ms) {
        return ms == null ? null : dateFormat.format(new Date(ms));
    }

    JsonObject user(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", u.id);
        o.addProperty("nick", u.nick);
        o.addProperty("sex", u.sex);
        o.addProperty("signature", u.signature);
        o.addProperty("birthday", date(u.birthday));
        JsonObject avatar = new JsonObject();
        avatar.addProperty("tiny", u.avatarTiny);
        avatar.addProperty("mid", u.avatarMid);
        avatar.addProperty("large", u.avatarLarge);
        o.add("avatar", avatar);
        o.addProperty("site_id", siteId);
        o.addProperty("is_admin", u.admin);
        o.addProperty("last_login_time", date(u.lastLogin));
        o.addProperty("ctime", date(u.ctime));
        o.addProperty("utime", date(u.utime));
        return o;
    }

    JsonObject account(User u, String token) {
        JsonObject o = user(u);
        o.addProperty("mobile", u.mobile);
        o.addProperty("access_token", token);
        return o;
    }

    JsonObject tag(Tag t) {
        JsonObject o = new JsonObject();
        o.addProperty("tag_id", t.id);
        o.addProperty("name", t.name);
        o.addProperty("title", t.name);
        o.addProperty("site_id", siteId);
        o.addProperty("is_used", t.used);
        o.addProperty("is_locked", t.locked);
        o.addProperty("is_exclusive", false);
        o.addProperty("ctime", date(t.ctime));
        o.addProperty("utime", date(t.ctime));
        return o;
    }

    JsonObject forum(Forum f, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", f.id);
        o.addProperty("site_id", siteId);
        o.addProperty("title", f.title);
        o.addProperty("desc", f.desc);
        o.addProperty("avatar", f.avatar);
        o.addProperty("openness", f.openness);
        o.addProperty("howto_join", f.howtoJoin);
        o.addProperty("ctime", date(f.ctime));
        o.addProperty("utime", date(f.utime));
        JsonObject counts = new JsonObject();
        counts.addProperty("topics", topics.values().stream().filter(t -> !t.deleted && t.forumId.equals(f.id)).count());
        counts.addProperty("visits", f.visits);
        counts.addProperty("members", f.members.size());
        o.add("counts", counts);
        // current_user 只在已加入时给出
        if (viewer != null && f.members.contains(viewer.id)) {
            JsonObject cu = new JsonObject();
            cu.addProperty("_id", viewer.id);
            cu.addProperty("is_member", true);
            cu.addProperty("is_admin", viewer.admin);
            cu.addProperty("is_owner", false);
            o.add("current_user", cu);
        }
        return o;
    }

    private JsonArray attachments(List<String> urls) {
        JsonArray a = new JsonArray();
        for (String url : urls) {
            JsonObject att = new JsonObject();
            att.addProperty("type", 1);
            att.addProperty("url", url);
            a.add(att);
        }
        return a;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    JsonObject topic(Topic t, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", t.id);
        o.addProperty("forum_id", t.forumId);
        o.addProperty("site_id", siteId);
        o.addProperty("user_id", t.userId);
        o.add("user", user(users.get(t.userId)));
        o.addProperty("form_id", t.formId);
        o.addProperty("title", t.title);
        o.addProperty("content", t.content);
        o.add("tag_ids", strings(t.tagIds));
        JsonArray tags = new JsonArray();
        for (String id : t.tagIds) {
            Tag tag = tag(id);
            if (tag != null) tags.add(tag(tag));
        }
        o.add("tags", tags);
        o.add("attachments", attachments(t.attachments));
        if (t.lng != null && t.lat != null) {
            JsonArray geo = new JsonArray();
            geo.add(t.lng);
            geo.add(t.lat);
            o.add("geo", geo);
        }
        o.addProperty("geo_address", t.geoAddress);
        o.addProperty("start_time", date(t.start));
        o.addProperty("end_time", date(t.end));
        o.addProperty("ctime", date(t.ctime));
        o.addProperty("utime", date(t.utime));
        List<Comment> all = commentsOf(t.id);
        List<Comment> top = newestFirst(all.stream().filter(c -> c.parentId == null).collect(Collectors.toList()), c -> c.n);
        JsonObject counts = new JsonObject();
        counts.addProperty("upvotes", t.upvoters.size());
        counts.addProperty("replies", all.size());
        counts.addProperty("direct_replies", top.size());
        counts.addProperty("visits", t.visits);
        o.add("counts", counts);
        // 列表里显示最新的三条评论
        JsonArray latest = new JsonArray();
        for (Comment c : top.subList(0, Math.min(3, top.size()))) latest.add(comment(c, viewer, false));
        o.add("comments", latest);
        o.addProperty("is_sticking", t.sticking);
        o.addProperty("is_upvoted", viewer != null && t.upvoters.contains(viewer.id));
        o.addProperty("is_participated", viewer != null && t.participants.contains(viewer.id));
        o.addProperty("is_reported", viewer != null && t.reporters.contains(viewer.id));
        return o;
    }

    JsonObject comment(Comment c, User viewer, boolean withParent) {
        Topic t = topics.get(c.topicId);
        JsonObject o = new JsonObject();
        o.addProperty("_id", c.id);
        o.addProperty("topic_id", c.topicId);
        o.addProperty("forum_id", t.forumId);
        o.addProperty("site_id", siteId);
        o.addProperty("user_id", c.userId);
        o.add("user", user(users.get(c.userId)));
        o.addProperty("content", c.content);
        o.add("attachments", attachments(c.attachments));
        o.addProperty("parent_id", c.parentId);
        o.add("ancestor_ids", strings(c.ancestorIds));
        o.addProperty("level", c.ancestorIds.size());
        JsonObject counts = new JsonObject();
        counts.addProperty("upvotes", c.upvoters.size());
        counts.addProperty("replies", comments.values().stream().filter(x -> x.ancestorIds.contains(c.id)).count());
        o.add("counts", counts);
        o.addProperty("is_upvoted", viewer != null && c.upvoters.contains(viewer.id));
        o.addProperty("ctime", date(c.ctime));
        o.addProperty("utime", date(c.ctime));
        if (withParent && c.parentId != null) {
            o.add("parent", comment(comments.get(c.parentId), viewer, false));
        }
        return o;
    }

    JsonObject notice(Notice x, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", x.id);
        o.addProperty("form", x.form);
        o.addProperty("site_id", siteId);
        o.addProperty("user_id", x.userId);
        o.addProperty("state", x.read ? 1 : 0);
        o.addProperty("ctime", date(x.ctime));
        o.addProperty("utime", date(x.utime));
        JsonObject data = new JsonObject();
        Topic t = liveTopic(x.topicId);
        JsonObject topicJson = t == null ? null : topic(t, viewer);
        data.addProperty("topic_id", x.topicId);
        data.addProperty("comment_id", x.commentId);
        data.add("topic", topicJson);
        if (x.commentId != null) {
            JsonObject c = comment(comments.get(x.commentId), viewer, true);
            c.add("topic", topicJson);
            data.add("comment", c);
        }
        data.addProperty("counts", x.userIds.size());
        JsonArray us = new JsonArray();
        for (String id : x.userIds) us.add(user(users.get(id)));
        data.add("users", us);
        data.add("user_ids", strings(x.userIds));
        o.add("data", data);
        return o;
    }
}
