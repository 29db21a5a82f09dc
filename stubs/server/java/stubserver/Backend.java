package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's backend: its state (users, videos, comments, coins, wallet, follows,
 * tasks), loaded from seed.json beside it and kept in memory, and the rules of each action the app
 * calls. Every answer is {"code":200,"msg":...,"data":...}, computed from the state.
 */
public class Backend {
    static final int PAGE = 20;
    static final int LIKES_A_DAY = 10;
    static final String MEDIA = "https://media.example:8443/sheding/";
    private final File seedDir;
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Video> videos = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Bubble> bubbles = new ArrayList<>();
    final List<JSONObject> coinRecords = new ArrayList<>();
    final List<JSONObject> dividends = new ArrayList<>();
    final List<JSONObject> frozen = new ArrayList<>();
    final List<JSONObject> withdrawals = new ArrayList<>();
    final List<JSONObject> tasks = new ArrayList<>();
    final Set<String> follows = new HashSet<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Set<String> signatures = new HashSet<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    public final JSONObject version;
    private int nextId = 1000;
    private int nextAutoId;

    static class User {
        String id, phone, name, sign = "", photo = "", autoId, token, inviterId;
        int balance, leftZan = LIKES_A_DAY;
        long pendingCents, dividendCents;
        String zanDay = "", loginDay = "";
        boolean shared, liked;
        Set<String> keysUsed = new HashSet<>();
    }

    static class Video {
        String id, userId, cover, url, title, createDate;
        Set<String> likers = new HashSet<>();
        Set<String> sharers = new HashSet<>();
        Map<String, Integer> earned = new LinkedHashMap<>();
        int shares, chanzuanshu;
        Map<String, Long> readMs = new HashMap<>();
    }

    static class Comment {
        String id, videoId, userId, isReply, replyId, text, createDate;
    }

    static class Bubble {
        String id, userId, type;
        int count;
    }

    public Backend(File seedDir) throws IOException {
        this.seedDir = seedDir;
        JSONObject seed = JSON.parseObject(new String(StubServer.readFile(new File(seedDir, "seed.json")), StandardCharsets.UTF_8));
        for (Object o : seed.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.id = j.getString("id");
            u.phone = j.getString("phone");
            u.name = j.getString("name");
            u.sign = j.getString("sign");
            u.photo = j.getString("photo");
            u.autoId = j.getString("autoId");
            u.balance = j.getIntValue("balance");
            users.put(u.id, u);
            nextAutoId = Math.max(nextAutoId, Integer.parseInt(u.autoId) + 1);
        }
        for (Object o : seed.getJSONArray("videos")) {
            JSONObject j = (JSONObject) o;
            Video v = new Video();
            v.id = j.getString("id");
            v.userId = j.getString("userId");
            v.cover = MEDIA + j.getString("cover");
            v.url = MEDIA + j.getString("video");
            v.title = base64(j.getString("title"));
            v.createDate = j.getString("createDate");
            videos.add(0, v);
        }
        for (Object o : seed.getJSONArray("comments")) {
            JSONObject j = (JSONObject) o;
            addComment(j.getString("videoId"), j.getString("userId"), base64(j.getString("text")), "0", "", j.getString("createDate"));
        }
        for (Object o : seed.getJSONArray("follows")) {
            follows.add(o.toString());
        }
        for (Object o : seed.getJSONArray("tasks")) {
            tasks.add((JSONObject) o);
        }
        for (Object o : seed.getJSONArray("frozen")) {
            frozen.add(0, (JSONObject) o);
        }
        version = seed.getJSONObject("version");
    }

    // ---------------------------------------------------------------- dispatch

    public JSONObject call(String action, Map<String, String> p, Map<String, byte[]> files) {
        switch (action) {
            case "sendYzm":
                return sendYzm(p.get("userPhone"));
            case "login":
                return login(p.get("phone"), p.get("yzm"), p.get("yqm"));
            case "vodUpload":
                return vodUpload(p.get("signature"), files);
            default:
                break;
        }
        String uid = p.get("user_id");
        if (uid == null || uid.isEmpty()) {
            return fail(500, "user_id参数为空");
        }
        if (p.get("token") == null || p.get("token").isEmpty()) {
            return fail(500, "token参数为空");
        }
        User me = users.get(uid);
        if (me == null || !p.get("token").equals(me.token)) {
            return fail(2002, "登录超时或已在其他设备登录");
        }
        refreshDay(me);
        switch (action) {
            case "queryVideoList":
                return ok(videoPage(me, new ArrayList<>(videos), p.get("pageNo")));
            case "queryUserVideo":
                return queryUserVideo(me, p.get("queryUserId"), p.get("type"), p.get("pageNo"));
            case "dianzan":
                return dianzan(me, video(p.get("videoId")));
            case "queryZanCount":
                return ok(new JSONObject().fluentPut("leftZan", String.valueOf(me.leftZan)));
            case "addZan":
                me.leftZan = Math.min(LIKES_A_DAY, me.leftZan + 1);
                return ok(new JSONObject().fluentPut("leftZan", String.valueOf(me.leftZan)));
            case "addReadRecord": {
                Video v = video(p.get("videoId"));
                if (v == null) {
                    return fail(500, "视频不存在");
                }
                v.readMs.merge(me.id, parseLong(p.get("readTime")), Long::sum);
                return ok(null);
            }
            case "fenxiang": {
                Video v = video(p.get("videoId"));
                if (v == null) {
                    return fail(500, "视频不存在");
                }
                v.shares++;
                v.sharers.add(me.id);
                me.shared = true;
                return ok(new JSONObject().fluentPut("count", String.valueOf(v.shares)));
            }
            case "delVideo": {
                Video v = video(p.get("videoId"));
                if (v == null || !v.userId.equals(me.id)) {
                    return fail(500, "只能删除自己的视频");
                }
                videos.remove(v);
                return ok(null);
            }
            case "queryVideoChanzuanDetail":
                return chanzuanDetail(video(p.get("videoId")), p.get("pageNo"));
            case "addVideoComment": {
                Video v = video(p.get("videoId"));
                if (v == null || empty(p.get("comment"))) {
                    return fail(500, v == null ? "视频不存在" : "评论内容为空");
                }
                addComment(v.id, me.id, p.get("comment"), "1".equals(p.get("isReply")) ? "1" : "0", p.get("replyId"), now());
                return ok(null);
            }
            case "queryVideoComment":
                return queryVideoComment(p.get("videoId"), p.get("pageNo"));
            case "guanzhuUser":
            case "delGuanzhuUser":
                return follow(me, p.get("guanzhuUserId"), action.equals("guanzhuUser"));
            case "queryGuanzhuUser":
                return queryGuanzhuUser(me, p.get("queryUserId"), p.get("type"), p.get("pageNo"));
            case "queryUserMessage": {
                User u = users.get(p.get("queryUserId"));
                return u == null ? fail(500, "用户不存在") : ok(userJson(me, u)
                        .fluentPut("fensishu", String.valueOf(fans(u.id).size()))
                        .fluentPut("guanzhushu", String.valueOf(followed(u.id).size())));
            }
            case "queryMyTuijian": {
                JSONArray list = new JSONArray();
                for (User u : users.values()) {
                    if (me.id.equals(u.inviterId)) {
                        list.add(userJson(me, u));
                    }
                }
                return ok(page(list, p.get("pageNo")));
            }
            case "queryDaishouCoinList": {
                JSONArray list = new JSONArray();
                for (Bubble b : bubbles) {
                    if (b.userId.equals(me.id)) {
                        list.add(new JSONObject().fluentPut("id", b.id).fluentPut("count", String.valueOf(b.count)));
                    }
                }
                return ok(list);
            }
            case "shouquDaibi":
                return collect(me, p.get("id"));
            case "queryMyCoin":
                return ok(new JSONObject().fluentPut("count", String.valueOf(me.balance)));
            case "queryCoinList":
                return ok(page(mine(coinRecords, me), p.get("pageNo")));
            case "getWalletMessage":
                return ok(new JSONObject()
                        .fluentPut("fenhongzongshu", money(me.dividendCents))
                        .fluentPut("dailingqufenhong", money(me.pendingCents))
                        .fluentPut("zongzuanshu", String.valueOf(me.balance))
                        .fluentPut("fenhongzuanshu", String.valueOf(me.balance))
                        .fluentPut("dongjieCount", String.valueOf(frozenCoins(me))));
            case "shouquFenhong":
                if (me.pendingCents == 0) {
                    return fail(500, "没有待收取的分红");
                }
                dividends.add(0, record(me).fluentPut("createDate", now()).fluentPut("jine", money(me.pendingCents)));
                me.dividendCents += me.pendingCents;
                me.pendingCents = 0;
                return ok(null);
            case "queryFenhongList":
                return ok(page(mine(dividends, me), p.get("pageNo")));
            case "queryDongjieList":
                return ok(page(mine(frozen, me), p.get("pageNo")));
            case "tixian":
                return tixian(me, p.get("money"), p.get("zhanghao"), p.get("type"));
            case "queryAppTaskList": {
                JSONArray list = new JSONArray();
                for (JSONObject t : tasks) {
                    JSONObject shown = new JSONObject(new LinkedHashMap<>(t));
                    shown.remove("key");
                    list.add(shown);
                }
                return ok(list);
            }
            case "queryNewUserTask":
                return ok(new JSONArray()
                        .fluentAdd(new JSONObject().fluentPut("name", "首次分享").fluentPut("isWancheng", me.shared ? 1 : 0))
                        .fluentAdd(new JSONObject().fluentPut("name", "首次点赞").fluentPut("isWancheng", me.liked ? 1 : 0)));
            case "addKeyCode":
                return addKeyCode(me, p.get("taskId"), p.get("keyCode"));
            case "editMessage":
            case "editMessageWithoutTouxiang":
                return editMessage(me, p, files.get("file"));
            case "getSignature": {
                String signature = UUID.randomUUID().toString();
                signatures.add(signature);
                return ok(new JSONObject().fluentPut("signature", signature));
            }
            case "addVideo":
                return addVideo(me, p.get("fileId"), p.get("videoUrl"), p.get("coverUrl"), p.get("title"));
            case "chuliDouYinShare":
                return importShare(me, p.get("shareLink"));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- login and coins

    JSONObject sendYzm(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return fail(500, "手机号格式不正确");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // The code is only printed to the server's output and never reaches the phone; lastCode
        // returns the same stored value.
        System.out.println("[stub-server] SMS code for " + phone + ": " + code);
        return ok(null);
    }

    /** The last code sent to a phone, as the stand-in's log shows it. */
    public synchronized String lastCode(String phone) {
        return smsCodes.get(phone);
    }

    JSONObject login(String phone, String code, String inviteCode) {
        if (empty(phone) || empty(code) || !code.equals(smsCodes.get(phone))) {
            return fail(500, "验证码错误");
        }
        smsCodes.remove(phone);
        User user = null;
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.id = String.valueOf(nextId++);
            user.phone = phone;
            user.name = "用户" + phone.substring(phone.length() - 4);
            user.autoId = String.valueOf(nextAutoId++);
            users.put(user.id, user);
            addBubble(user, "3", 10);
            for (User u : users.values()) {
                if (u != user && u.autoId.equals(inviteCode)) {
                    user.inviterId = u.id;
                    for (JSONObject t : tasks) {
                        if ("邀请好友".equals(t.getString("taskname"))) {
                            addBubble(u, "4", t.getIntValue("reward"));
                        }
                    }
                }
            }
        }
        if (!today().equals(user.loginDay)) {
            user.loginDay = today();
            addBubble(user, "2", 2);
        }
        user.token = UUID.randomUUID().toString();
        refreshDay(user);
        return ok(new JSONObject().fluentPut("id", user.id).fluentPut("phone", user.phone).fluentPut("token", user.token)
                .fluentPut("name", user.name).fluentPut("sign", user.sign).fluentPut("photo", user.photo)
                .fluentPut("autoId", user.autoId).fluentPut("fensishu", String.valueOf(fans(user.id).size()))
                .fluentPut("guanzhushu", String.valueOf(followed(user.id).size())).fluentPut("isRenzheng", false));
    }

    private void refreshDay(User u) {
        if (!today().equals(u.zanDay)) {
            u.zanDay = today();
            u.leftZan = LIKES_A_DAY;
        }
    }

    void addBubble(User u, String type, int count) {
        Bubble b = new Bubble();
        b.id = "b" + nextId++;
        b.userId = u.id;
        b.type = type;
        b.count = count;
        bubbles.add(b);
    }

    JSONObject collect(User me, String id) {
        for (Bubble b : bubbles) {
            if (b.id.equals(id) && b.userId.equals(me.id)) {
                bubbles.remove(b);
                me.balance += b.count;
                me.pendingCents += b.count;
                coinRecords.add(0, record(me).fluentPut("id", b.id).fluentPut("type", b.type)
                        .fluentPut("coincount", String.valueOf(b.count)).fluentPut("getdate", now()));
                return ok(new JSONObject().fluentPut("count", String.valueOf(me.balance)));
            }
        }
        return fail(500, "该奇点已收取");
    }

    JSONObject dianzan(User me, Video v) {
        if (v == null) {
            return fail(500, "视频不存在");
        }
        if (v.likers.contains(me.id)) {
            return fail(1011, "已经点过赞了");
        }
        if (me.leftZan <= 0) {
            return fail(500, "今日点赞次数已用完");
        }
        v.likers.add(me.id);
        me.leftZan--;
        me.liked = true;
        v.chanzuanshu += 10;
        User author = users.get(v.userId);
        addBubble(author, "6", 4);
        addBubble(me, "7", 4);
        v.earned.merge(author.id, 4, Integer::sum);
        v.earned.merge(me.id, 4, Integer::sum);
        return ok(new JSONObject().fluentPut("count", v.likers.size()));
    }

    JSONObject chanzuanDetail(Video v, String pageNo) {
        if (v == null) {
            return fail(500, "视频不存在");
        }
        User author = users.get(v.userId);
        JSONArray rewarders = new JSONArray();
        for (Map.Entry<String, Integer> e : v.earned.entrySet()) {
            if (!e.getKey().equals(author.id)) {
                rewarders.add(new JSONObject().fluentPut("userName", users.get(e.getKey()).name)
                        .fluentPut("dezuanshu", String.valueOf(e.getValue())));
            }
        }
        return ok(new JSONObject()
                .fluentPut("zuozhe", new JSONObject().fluentPut("userName", author.name)
                        .fluentPut("dezuanshu", String.valueOf(v.earned.getOrDefault(author.id, 0))))
                .fluentPut("dashangzhe", page(rewarders, pageNo)));
    }

    JSONObject addKeyCode(User me, String taskId, String key) {
        for (JSONObject t : tasks) {
            if (t.getString("id").equals(taskId)) {
                if (me.keysUsed.contains(taskId)) {
                    return fail(500, "该任务已完成");
                }
                if (!t.getString("key").equals(key)) {
                    return fail(500, "激活码错误");
                }
                me.keysUsed.add(taskId);
                addBubble(me, "8", t.getIntValue("reward"));
                return ok(null);
            }
        }
        return fail(500, "任务不存在");
    }

    JSONObject tixian(User me, String money, String account, String type) {
        long cents;
        try {
            cents = Math.round(Double.parseDouble(money) * 100);
        } catch (RuntimeException e) {
            return fail(500, "提现金额不正确");
        }
        if (cents <= 0 || empty(account)) {
            return fail(500, "提现金额或账户不正确");
        }
        if (cents > me.dividendCents) {
            return fail(500, "提现金额超过可提现分红");
        }
        me.dividendCents -= cents;
        withdrawals.add(record(me).fluentPut("money", money(cents)).fluentPut("zhanghao", account)
                .fluentPut("type", type).fluentPut("createDate", now()));
        return ok(null);
    }

    private int frozenCoins(User me) {
        int sum = 0;
        for (JSONObject f : mine(frozen, me)) {
            sum += f.getIntValue("coincount");
        }
        return sum;
    }

    // ---------------------------------------------------------------- people

    JSONObject follow(User me, String otherId, boolean add) {
        if (me.id.equals(otherId)) {
            return fail(500, "不能关注自己");
        }
        if (!users.containsKey(otherId)) {
            return fail(500, "用户不存在");
        }
        boolean changed = add ? follows.add(me.id + ">" + otherId) : follows.remove(me.id + ">" + otherId);
        return changed ? ok(null) : fail(500, add ? "已经关注过了" : "尚未关注");
    }

    JSONObject queryGuanzhuUser(User me, String userId, String type, String pageNo) {
        JSONArray list = new JSONArray();
        for (String id : "1".equals(type) ? followed(userId) : fans(userId)) {
            list.add(userJson(me, users.get(id)));
        }
        return ok(page(list, pageNo));
    }

    List<String> followed(String userId) {
        List<String> ids = new ArrayList<>();
        for (String f : follows) {
            if (f.startsWith(userId + ">")) {
                ids.add(f.substring(f.indexOf('>') + 1));
            }
        }
        return ids;
    }

    List<String> fans(String userId) {
        List<String> ids = new ArrayList<>();
        for (String f : follows) {
            if (f.endsWith(">" + userId)) {
                ids.add(f.substring(0, f.indexOf('>')));
            }
        }
        return ids;
    }

    JSONObject userJson(User me, User u) {
        return new JSONObject().fluentPut("id", u.id).fluentPut("name", u.name).fluentPut("sign", u.sign)
                .fluentPut("photo", u.photo).fluentPut("isGuanzhu", follows.contains(me.id + ">" + u.id) ? "1" : "0");
    }

    JSONObject editMessage(User me, Map<String, String> p, byte[] photo) {
        if (empty(p.get("name"))) {
            return fail(500, "昵称不能为空");
        }
        me.name = p.get("name");
        me.sign = p.get("sign") == null ? "" : p.get("sign");
        if (photo != null) {
            me.photo = "files/uploads/head_" + me.id + "_" + (nextId++) + ".jpg";
            uploads.put(me.photo, photo);
        }
        return ok(new JSONObject().fluentPut("id", me.id).fluentPut("name", me.name).fluentPut("sign", me.sign)
                .fluentPut("photo", me.photo));
    }

    // ---------------------------------------------------------------- videos

    Video video(String id) {
        for (Video v : videos) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        return null;
    }

    JSONObject queryUserVideo(User me, String userId, String type, String pageNo) {
        List<Video> list = new ArrayList<>();
        for (Video v : videos) {
            if ("2".equals(type) ? v.likers.contains(userId) : "3".equals(type) ? v.sharers.contains(userId) : v.userId.equals(userId)) {
                list.add(v);
            }
        }
        return ok(videoPage(me, list, pageNo));
    }

    JSONArray videoPage(User me, List<Video> list, String pageNo) {
        JSONArray page = new JSONArray();
        for (Object o : page(list, pageNo)) {
            Video v = (Video) o;
            User author = users.get(v.userId);
            int comments = 0;
            for (Comment c : this.comments) {
                if (c.videoId.equals(v.id)) {
                    comments++;
                }
            }
            page.add(new JSONObject().fluentPut("id", v.id).fluentPut("dataCoverUrl", v.cover)
                    .fluentPut("dataFileName", v.title).fluentPut("videoUrl", v.url)
                    .fluentPut("createUser", new JSONObject().fluentPut("id", author.id).fluentPut("name", author.name)
                            .fluentPut("sign", author.sign).fluentPut("photo", author.photo))
                    .fluentPut("dianzan", String.valueOf(v.likers.size()))
                    .fluentPut("pinglunshu", String.valueOf(comments))
                    .fluentPut("fenxiang", String.valueOf(v.shares))
                    .fluentPut("isDianzan", v.likers.contains(me.id) ? "1" : "0")
                    .fluentPut("createDate", v.createDate)
                    .fluentPut("leftZan", String.valueOf(me.leftZan))
                    .fluentPut("chanzuanshu", String.valueOf(v.chanzuanshu))
                    .fluentPut("isGuanzhu", follows.contains(me.id + ">" + author.id) ? "1" : "0"));
        }
        return page;
    }

    JSONObject vodUpload(String signature, Map<String, byte[]> files) {
        if (signature == null || !signatures.remove(signature)) {
            return fail(403, "签名无效");
        }
        if (files.get("video") == null || files.get("cover") == null) {
            return fail(500, "缺少文件");
        }
        // Uploaded bytes are kept in the uploads map, and the returned URLs under MEDIA are
        // answered from it by file(), standing in for a cloud video service.
        String fileId = "f" + nextId++;
        uploads.put("files/uploads/" + fileId + ".mp4", files.get("video"));
        uploads.put("files/uploads/" + fileId + ".jpg", files.get("cover"));
        return ok(new JSONObject().fluentPut("fileId", fileId)
                .fluentPut("videoURL", MEDIA + "files/uploads/" + fileId + ".mp4")
                .fluentPut("coverURL", MEDIA + "files/uploads/" + fileId + ".jpg"));
    }

    JSONObject addVideo(User me, String fileId, String videoUrl, String coverUrl, String title) {
        if (empty(fileId) || empty(videoUrl)) {
            return fail(500, "视频信息不完整");
        }
        Video v = new Video();
        v.id = "v" + nextId++;
        v.userId = me.id;
        v.url = videoUrl;
        v.cover = coverUrl;
        v.title = title == null ? "" : title;
        v.createDate = now();
        videos.add(0, v);
        return ok(new JSONObject().fluentPut("id", v.id));
    }

    JSONObject importShare(User me, String link) {
        if (empty(link) || !link.startsWith("http")) {
            return fail(500, "分享链接不正确");
        }
        Video v = new Video();
        v.id = "v" + nextId++;
        v.userId = me.id;
        v.url = MEDIA + "files/videos/imported.mp4";
        v.cover = MEDIA + "files/covers/imported.png";
        v.title = base64(link);
        v.createDate = now();
        videos.add(0, v);
        return ok(new JSONObject().fluentPut("video", v.url + "#mp4").fluentPut("cover", v.cover));
    }

    void addComment(String videoId, String userId, String text, String isReply, String replyId, String date) {
        Comment c = new Comment();
        c.id = "c" + nextId++;
        c.videoId = videoId;
        c.userId = userId;
        c.text = text;
        c.isReply = isReply;
        c.replyId = replyId;
        c.createDate = date;
        comments.add(0, c);
    }

    JSONObject queryVideoComment(String videoId, String pageNo) {
        List<Comment> list = new ArrayList<>();
        Map<String, Comment> byId = new HashMap<>();
        for (Comment c : comments) {
            byId.put(c.id, c);
            if (c.videoId.equals(videoId)) {
                list.add(c);
            }
        }
        JSONArray page = new JSONArray();
        for (Object o : page(list, pageNo)) {
            Comment c = (Comment) o;
            User u = users.get(c.userId);
            Comment replied = "1".equals(c.isReply) ? byId.get(c.replyId) : null;
            page.add(new JSONObject().fluentPut("id", c.id)
                    .fluentPut("user", new JSONObject().fluentPut("id", u.id).fluentPut("name", u.name).fluentPut("photo", u.photo))
                    .fluentPut("isreply", replied == null ? "0" : "1").fluentPut("comment", c.text)
                    .fluentPut("replyCommentContent", replied == null ? "" : replied.text)
                    .fluentPut("replyusername", replied == null ? "" : users.get(replied.userId).name)
                    .fluentPut("createdate", c.createDate));
        }
        return ok(page);
    }

    // ---------------------------------------------------------------- files and helpers

    byte[] file(String path) throws IOException {
        synchronized (this) {
            if (uploads.containsKey(path)) {
                return uploads.get(path);
            }
        }
        File file = new File(seedDir, path).getCanonicalFile();
        return file.getPath().startsWith(seedDir.getCanonicalPath()) ? StubServer.readFile(file) : null;
    }

    String updateInfo() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<versionCode>" + version.getString("versionCode")
                + "</versionCode>\n<versionName>" + version.getString("versionName") + "</versionName>\n<url>"
                + version.getString("url") + "</url>\n<description>" + version.getString("description")
                + "</description>\n</update>\n";
    }

    static List<?> page(List<?> list, String pageNo) {
        int page = Math.max(1, (int) parseLong(pageNo));
        int from = Math.min(list.size(), (page - 1) * PAGE);
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    static List<JSONObject> mine(List<JSONObject> list, User me) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject o : list) {
            if (me.id.equals(o.getString("userId"))) {
                result.add(o);
            }
        }
        return result;
    }

    static JSONObject record(User me) {
        return new JSONObject(new LinkedHashMap<String, Object>()).fluentPut("userId", me.id);
    }

    /** Yuan with two decimals; zero is "0", which the wallet compares against. */
    static String money(long cents) {
        return cents == 0 ? "0" : String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("code", 200).fluentPut("msg", "成功").fluentPut("data", data == null ? new JSONObject() : data);
    }

    static JSONObject fail(int code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg);
    }
}
