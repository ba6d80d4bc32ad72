/*
 * Stand-in for the site's servers (forum API, passport, app-info); not the real service.
 * The forum API under https://club.site.example/apiv1: only the endpoints the app calls.
 * The user comes from the "access_token" cookie the passport handed out.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer.ApiError;
import standin.StandInServer.Req;
import standin.Store.Comment;
import standin.Store.Forum;
import standin.Store.Topic;
import standin.Store.User;

final class ClubApi {

    private final Store st;
    private final Req r;
    private final User viewer; // null when signed out
    private final String[] seg;

    ClubApi(Store st, Req r) {
        this.st = st;
        this.r = r;
        this.viewer = st.userByToken(r.cookies.get("access_token"));
        this.seg = r.path.substring("/apiv1/".length()).split("/");
    }

    JsonElement handle() {
        // 路由键: 方法 + 路径, 路径里的 id 换成 *
        String[] key = seg.clone();
        if (key.length > 1 && List.of("users", "sites", "forums", "topics", "comments").contains(key[0])) key[1] = "*";
        String id = seg.length > 1 ? seg[1] : null;
        switch (r.method + " /" + String.join("/", key)) {
            case "GET /me": return st.account(me(), r.cookies.get("access_token"));
            case "POST /me/upload": return upload();
            case "GET /me/topics": return myTopics();
            case "GET /me/notices": return notices();
            case "GET /me/notices-count": return noticesCount(me());
            case "GET /users/*": return st.user(user(id));
            case "GET /users/*/topics": return userTopics(user(id));
            case "GET /sites/*/forums": return forums(id);
            case "GET /forums/*": return forumDetail(forum(id));
            case "GET /forums/*/tags": return tags(forum(id));
            case "PUT /forums/*/users": return join(forum(id));
            case "POST /forums/*/applicants": return apply(forum(id));
            case "GET /forums/*/topics": return forumTopics(forum(id));
            case "POST /forums/*/topics": return postTopic(forum(id));
            case "GET /topics/*": return topicDetail(topic(id));
            case "DELETE /topics/*": return deleteTopic(topic(id));
            case "PUT /topics/*/reports": topic(id).reporters.add(me().id); return ok();
            case "PUT /topics/*/upvotes": return upvote(topic(id));
            case "DELETE /topics/*/upvotes": topic(id).upvoters.remove(me().id); return ok();
            case "GET /topics/*/participations": return participants(topic(id));
            case "PUT /topics/*/participations": topic(id).participants.add(me().id); return ok();
            case "DELETE /topics/*/participations": topic(id).participants.remove(me().id); return ok();
            case "GET /topics/*/comments": return comments(topic(id));
            case "POST /topics/*/comments": return postComment(topic(id));
            case "GET /comments/*": return st.comment(comment(id), viewer, true);
            case "PUT /comments/*/upvotes": comment(id).upvoters.add(me().id); return ok();
            case "DELETE /comments/*/upvotes": comment(id).upvoters.remove(me().id); return ok();
            case "POST /avos/chat/auth": return chatAuth();
            default: throw new ApiError(404, 40400, "not found");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // lookups
    ///////////////////////////////////////////////////////////////////////////

    private User me() {
        if (viewer == null) throw new ApiError(401, 20300, "登录已过期");
        return viewer;
    }

    private User user(String id) {
        User u = st.users.get(id);
        if (u == null) throw new ApiError(404, 20101, "用户不存在");
        return u;
    }

    private Forum forum(String id) {
        Forum f = st.forums.get(id);
        if (f == null) throw new ApiError(404, 20400, "版块不存在");
        return f;
    }

    private Forum readable(Forum f) {
        if (!st.canRead(f, viewer)) throw new ApiError(403, 20404, "私密版块，加入后才能查看");
        return f;
    }

    private Forum member(Forum f) {
        if (!f.members.contains(me().id)) throw new ApiError(403, 20405, "请先加入版块");
        return f;
    }

    private Topic topic(String id) {
        Topic t = st.liveTopic(id);
        if (t == null) throw new ApiError(404, 20500, "话题已删除");
        readable(st.forums.get(t.forumId));
        return t;
    }

    private Comment comment(String id) {
        Comment c = st.comments.get(id);
        if (c == null || st.liveTopic(c.topicId) == null) throw new ApiError(404, 20600, "评论不存在");
        readable(st.forums.get(st.topics.get(c.topicId).forumId));
        return c;
    }

    private static JsonObject ok() {
        return new JsonObject();
    }

    private <T> List<T> page(List<T> list, int defLimit) {
        int offset = Math.max(0, r.intParam("offset", 0));
        int limit = Math.max(0, r.intParam("limit", defLimit));
        if (offset >= list.size()) return Collections.emptyList();
        return list.subList(offset, (int) Math.min(list.size(), (long) offset + limit));
    }

    // 列表里的话题: 未删除, 看得到的版块, 不含自己举报过的
    private boolean listed(Topic t) {
        return !t.deleted && st.canRead(st.forums.get(t.forumId), viewer)
                && (viewer == null || !t.reporters.contains(viewer.id));
    }

    private JsonArray topicArray(List<Topic> list) {
        JsonArray a = new JsonArray();
        for (Topic t : page(list, 30)) a.add(st.topic(t, viewer));
        return a;
    }

    ///////////////////////////////////////////////////////////////////////////
    // forums
    ///////////////////////////////////////////////////////////////////////////

    private JsonElement forums(String siteId) {
        if (!siteId.equals(String.valueOf(st.siteId))) throw new ApiError(404, 40400, "站点不存在");
        JsonArray a = new JsonArray();
        for (Forum f : page(new ArrayList<>(st.forums.values()), 100)) a.add(st.forum(f, viewer));
        return a;
    }

    private JsonElement forumDetail(Forum f) {
        if ("true".equals(r.param("visit"))) f.visits++;
        return st.forum(f, viewer);
    }

    private JsonElement tags(Forum f) {
        JsonArray a = new JsonArray();
        for (Store.Tag t : page(f.tags, Integer.MAX_VALUE)) a.add(st.tag(t));
        return a;
    }

    private JsonElement join(Forum f) {
        User u = me();
        if (!f.members.contains(u.id)) {
            if (f.openness != 100 || f.howtoJoin != 100) throw new ApiError(403, 20401, "该版块需要申请加入");
            f.members.add(u.id);
            f.applicants.remove(u.id);
        }
        return ok();
    }

    private JsonElement apply(Forum f) {
        User u = me();
        String reason = r.param("reason");
        if (reason == null || reason.trim().isEmpty()) throw new ApiError(400, 20402, "请填写申请理由");
        if (f.members.contains(u.id)) throw new ApiError(400, 20403, "你已经是版块成员");
        f.applicants.put(u.id, reason);
        return ok();
    }

    ///////////////////////////////////////////////////////////////////////////
    // topics
    ///////////////////////////////////////////////////////////////////////////

    private JsonElement forumTopics(Forum f) {
        readable(f);
        String tagId = r.param("tag_id");
        List<Topic> list = st.topics.values().stream()
                .filter(t -> t.forumId.equals(f.id) && listed(t))
                .filter(t -> tagId == null || tagId.isEmpty() || t.tagIds.contains(tagId))
                .collect(Collectors.toList());
        // 置顶在前, 然后最新在前
        list.sort((a, b) -> a.sticking != b.sticking ? (a.sticking ? -1 : 1) : Long.compare(b.n, a.n));
        return topicArray(list);
    }

    private JsonElement postTopic(Forum f) {
        User u = me();
        member(f);
        List<String> tagIds = r.params("tag_ids");
        for (String tagId : tagIds) {
            if (f.tags.stream().noneMatch(t -> t.id.equals(tagId))) throw new ApiError(400, 20501, "标签不存在");
        }
        String content = r.param("content");
        List<String> urls = r.params("attachment_urls");
        if ((content == null || content.trim().isEmpty()) && urls.isEmpty()) throw new ApiError(400, 20502, "内容不能为空");
        Topic t = st.newTopic(f.id, u.id);
        t.title = r.param("title");
        t.content = content;
        t.tagIds.addAll(tagIds);
        t.attachments.addAll(urls);
        String lng = r.param("geo_longitude"), lat = r.param("geo_latitude");
        try {
            if (lng != null && lat != null) {
                t.lng = Double.valueOf(lng);
                t.lat = Double.valueOf(lat);
            }
        } catch (NumberFormatException e) {
            throw new ApiError(400, 20001, "参数错误: geo");
        }
        t.geoAddress = r.param("geo_address");
        return st.topic(t, viewer);
    }

    private JsonElement topicDetail(Topic t) {
        if ("true".equals(r.param("visit"))) t.visits++;
        return st.topic(t, viewer);
    }

    private JsonElement deleteTopic(Topic t) {
        if (!t.userId.equals(me().id)) throw new ApiError(403, 20503, "只能删除自己的话题");
        t.deleted = true;
        return ok();
    }

    private JsonElement upvote(Topic t) {
        User u = me();
        if (t.upvoters.add(u.id)) st.notify("topic_upvotes", t.userId, u, t, null);
        return ok();
    }

    private JsonElement participants(Topic t) {
        JsonArray a = new JsonArray();
        for (String id : t.participants) a.add(st.user(st.users.get(id)));
        return a;
    }

    private JsonElement myTopics() {
        User u = me();
        Integer relation = r.intParam("relation", null);
        List<Topic> list;
        if (relation == null) {
            list = st.topics.values().stream().filter(t -> t.userId.equals(u.id) && listed(t)).collect(Collectors.toList());
            Store.newestFirst(list, t -> t.n);
        } else if (relation == 140) {
            // 我回复过的话题, 按我最近一次回复排序
            List<Comment> mine = Store.newestFirst(st.comments.values().stream()
                    .filter(c -> c.userId.equals(u.id)).collect(Collectors.toList()), c -> c.n);
            list = new ArrayList<>();
            for (Comment c : mine) {
                Topic t = st.topics.get(c.topicId);
                if (!list.contains(t) && listed(t)) list.add(t);
            }
        } else {
            throw new ApiError(400, 20001, "参数错误: relation");
        }
        return topicArray(list);
    }

    private JsonElement userTopics(User u) {
        List<Topic> list = st.topics.values().stream().filter(t -> t.userId.equals(u.id) && listed(t)).collect(Collectors.toList());
        return topicArray(Store.newestFirst(list, t -> t.n));
    }

    ///////////////////////////////////////////////////////////////////////////
    // comments
    ///////////////////////////////////////////////////////////////////////////

    private JsonElement comments(Topic t) {
        List<Comment> list = st.commentsOf(t.id);
        if (r.has("parent_id")) {
            // 空字符串 = 只要顶层评论
            String parentId = r.param("parent_id");
            list.removeIf(c -> parentId.isEmpty() ? c.parentId != null : !parentId.equals(c.parentId));
        }
        String ancestorId = r.param("ancestor_id");
        if (ancestorId != null && !ancestorId.isEmpty()) list.removeIf(c -> !c.ancestorIds.contains(ancestorId));
        Store.newestFirst(list, c -> c.n);
        if ("topness".equals(r.param("sort"))) {
            list.sort((a, b) -> Integer.compare(b.upvoters.size(), a.upvoters.size()));
        }
        JsonArray a = new JsonArray();
        for (Comment c : page(list, 30)) a.add(st.comment(c, viewer, true));
        return a;
    }

    private JsonElement postComment(Topic t) {
        User u = me();
        member(st.forums.get(t.forumId));
        String parentId = r.param("parent_id");
        Comment parent = null;
        if (parentId != null && !parentId.isEmpty()) {
            parent = st.comments.get(parentId);
            if (parent == null || !parent.topicId.equals(t.id)) throw new ApiError(400, 20601, "回复的评论不存在");
        }
        String content = r.param("content");
        List<String> urls = r.params("attachment_urls");
        if ((content == null || content.trim().isEmpty()) && urls.isEmpty()) throw new ApiError(400, 20502, "内容不能为空");
        Comment c = new Comment();
        c.id = st.nextId();
        c.n = st.seq;
        c.topicId = t.id;
        c.userId = u.id;
        c.content = content;
        c.attachments.addAll(urls);
        c.ctime = System.currentTimeMillis();
        if (parent != null) {
            c.parentId = parent.id;
            c.ancestorIds.addAll(parent.ancestorIds);
            c.ancestorIds.add(parent.id);
        }
        st.comments.put(c.id, c);
        // 回复别人的评论 -> comment_replies; 评论别人的话题 -> topic_comments (同一人只通知一次)
        if (parent != null && !parent.userId.equals(u.id)) st.notify("comment_replies", parent.userId, u, t, c);
        if (parent == null || !parent.userId.equals(t.userId)) {
            st.notify("topic_comments", t.userId, u, t, c);
        }
        return st.comment(c, viewer, true);
    }

    ///////////////////////////////////////////////////////////////////////////
    // notices, upload, chat
    ///////////////////////////////////////////////////////////////////////////

    private JsonElement notices() {
        User u = me();
        List<Store.Notice> list = Store.newestFirst(st.notices.stream()
                .filter(n -> n.userId.equals(u.id)).collect(Collectors.toList()), n -> n.n);
        JsonArray a = new JsonArray();
        for (Store.Notice n : page(list, 30)) a.add(st.notice(n, viewer));
        if ("true".equals(r.param("zero_clear"))) list.forEach(n -> n.read = true);
        return a;
    }

    // 未读通知数: 一个裸整数
    private JsonElement noticesCount(User u) {
        return new JsonPrimitive(st.notices.stream().filter(n -> n.userId.equals(u.id) && !n.read).count());
    }

    private JsonElement upload() {
        me();
        StandInServer.Part file = r.parts.get("file");
        if (file == null || file.data.length == 0) throw new ApiError(400, 20700, "没有上传文件");
        String ext = "jpg";
        if (file.filename != null && file.filename.matches(".*\\.[A-Za-z0-9]{1,5}")) {
            ext = file.filename.substring(file.filename.lastIndexOf('.') + 1).toLowerCase();
        }
        Store.Upload up = new Store.Upload();
        up.name = st.nextId() + "." + ext;
        up.bytes = file.data;
        st.uploads.put(up.name, up);
        JsonObject o = new JsonObject();
        o.addProperty("data", "http://club.site.example/files/" + up.name);
        return o;
    }

    // 即时通讯签名: HMAC-SHA1(self_id:排序后的watch_ids:timestamp:nonce)
    private JsonElement chatAuth() {
        User u = me();
        String selfId = r.param("self_id");
        if (!u.id.equals(selfId)) throw new ApiError(403, 20800, "签名请求无效");
        List<String> watch = new ArrayList<>(r.params("watch_ids"));
        Collections.sort(watch);
        String nonce = st.randomHex(8);
        long timestamp = System.currentTimeMillis() / 1000;
        String text = selfId + ":" + String.join(":", watch) + ":" + timestamp + ":" + nonce;
        StringBuilder sig = new StringBuilder();
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(st.chatSecret, "HmacSHA1"));
            for (byte b : mac.doFinal(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) sig.append(String.format("%02x", b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JsonObject o = new JsonObject();
        o.addProperty("nonce", nonce);
        o.addProperty("timestamp", timestamp);
        JsonArray ids = new JsonArray();
        watch.forEach(ids::add);
        o.add("watch_ids", ids);
        o.addProperty("signature", sig.toString());
        return o;
    }
}
