/*
 * Replacement for the app's web backend (the *.jsp pages) and the video search service, which
 * can't be had here: a small HTTP server on the JDK's built-in server. It keeps members, posts,
 * comments, reports, bans, favorites and GCM registration ids in memory, seeded from
 * backend/seed.json, and computes every answer from that state.
 *
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer [-Dexec.args=PORT]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class BackendServer {
    public static final int DEFAULT_PORT = 8585;
    private static final int BOARD_PAGE_SIZE = 20;
    private static final int COMMENT_PAGE_SIZE = 10;
    private static final int VIDEO_PAGE_SIZE = 20;

    private final HttpServer m_server;
    private final JSONObject m_settings;
    private final Map<String, JSONObject> m_members = new HashMap<>();
    private final List<JSONObject> m_cards = new ArrayList<>();
    private final List<JSONObject> m_posts = new ArrayList<>();
    private final List<JSONObject> m_comments = new ArrayList<>();
    private final List<JSONObject> m_boardReports = new ArrayList<>();
    private final List<JSONObject> m_commentReports = new ArrayList<>();
    private final List<JSONObject> m_videos = new ArrayList<>();
    private final Set<String> m_favorites = new HashSet<>();
    private final Set<String> m_banned = new HashSet<>();
    private final Map<String, String> m_registrationIds = new HashMap<>();
    private int m_nNextIdx = 1000;

    public BackendServer(int nPort) throws IOException, JSONException {
        JSONObject seed = new JSONObject(readAll(BackendServer.class.getResourceAsStream("/backend/seed.json")));
        m_settings = seed.getJSONObject("settings");
        addAll(m_cards, seed.getJSONArray("cards"));
        addAll(m_posts, seed.getJSONArray("posts"));
        addAll(m_comments, seed.getJSONArray("comments"));
        addAll(m_videos, seed.getJSONArray("videos"));
        JSONArray members = seed.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            m_members.put(members.getJSONObject(i).getString("id"), members.getJSONObject(i));
        }
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", nPort), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("backend listening on http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    /** Server settings that main.jsp reports (stopApp, minVersionCode, endPopup, adrank ...). */
    public synchronized void setSetting(String szKey, String szValue) throws JSONException {
        m_settings.put(szKey, szValue);
    }

    public synchronized String getRegistrationId(String szUserId) {
        return m_registrationIds.get(szUserId);
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseQuery(String szQuery) {
        Map<String, String> map = new HashMap<>();
        if (szQuery != null) {
            for (String szPair : szQuery.split("&")) {
                int nEq = szPair.indexOf('=');
                if (nEq > 0) {
                    map.put(szPair.substring(0, nEq), decode(szPair.substring(nEq + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String szValue) {
        try {
            return URLDecoder.decode(szValue, "UTF-8");
        } catch (Exception e) {
            return szValue;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String szPath = exchange.getRequestURI().getPath();
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        int nStatus = 200;
        String szBody;
        try {
            String szRequest = readAll(exchange.getRequestBody());
            JSONObject body = szRequest.trim().startsWith("{") ? new JSONObject(szRequest) : new JSONObject();
            synchronized (this) {
                szBody = route(szPath.substring(szPath.lastIndexOf('/') + 1), szPath, q, body);
            }
            if (szBody == null) {
                nStatus = 404;
                szBody = "{}";
            }
        } catch (Exception e) {
            nStatus = 500;
            szBody = "{}";
        }
        byte[] data = szBody.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(nStatus, data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }

    private String route(String szPage, String szPath, Map<String, String> q, JSONObject body) throws JSONException {
        String szUserId = q.containsKey("userId") ? q.get("userId") : "";
        if (szPath.endsWith("/youtube/v3/search")) {
            return videoSearch(q);
        }
        switch (szPage) {
            case "main.jsp": return main(q, szUserId);
            case "member_join.jsp": return memberJoin(q);
            case "board_list.jsp": return boardList(q, szUserId);
            case "board_write.jsp": return boardWrite(q, body, szUserId);
            case "board_detail.jsp": return boardDetail(q, szUserId);
            case "board_delete.jsp": return boardDelete(q, szUserId);
            case "board_report.jsp": return boardReport(q, szUserId);
            case "board_favorite.jsp": return boardFavorite(q, szUserId);
            case "block_info.jsp": return blockInfo(q, szUserId);
            case "board_report_list.jsp": return reportList(m_boardReports, q, szUserId);
            case "comment_report_list.jsp": return reportList(m_commentReports, q, szUserId);
            case "card_info.jsp": return cardInfo();
            case "card_detail.jsp": return cardDetail(q, szUserId);
            case "card_detail_table.jsp": return cardDetailTable(q);
            case "comment_list.jsp": return commentList(q);
            case "comment_insert.jsp": return commentInsert(q, body, szUserId);
            case "comment_delete.jsp": return commentDelete(q, szUserId);
            case "comment_report.jsp": return commentReport(q, szUserId);
            default: return null;
        }
    }

    /* ---------------------------------------------------------------- responses */

    private static JSONObject result(String szCode, String szMsg) throws JSONException {
        return new JSONObject().put("resultCode", szCode).put("resultMsg", szMsg);
    }

    private static String ok(JSONObject item, List<JSONObject> rows) throws JSONException {
        JSONObject res = new JSONObject().put("item", item.put("resultCode", "0").put("resultMsg", "OK"));
        if (rows != null) {
            res.put("itemArray", new JSONArray(rows));
        }
        return res.toString();
    }

    private static String ok() throws JSONException {
        return ok(new JSONObject(), null);
    }

    private static String fail(String szCode, String szMsg) throws JSONException {
        return new JSONObject().put("item", result(szCode, szMsg)).toString();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return format.format(new Date());
    }

    private boolean isModerator(String szUserId) {
        JSONObject member = m_members.get(szUserId);
        return member != null && "Y".equals(member.optString("min"));
    }

    private String minOf(String szUserId) {
        return isModerator(szUserId) ? "Y" : "N";
    }

    /** The entry of list whose szKey is szIdx, unless it was deleted. */
    private static JSONObject find(List<JSONObject> list, String szKey, String szIdx) {
        for (JSONObject entry : list) {
            if (entry.optString(szKey).equals(szIdx) && !entry.optBoolean("deleted")) {
                return entry;
            }
        }
        return null;
    }

    private JSONObject findPost(String szIdx) {
        return find(m_posts, "idx", szIdx);
    }

    private JSONObject findCard(String szIdx) {
        return find(m_cards, "idx", szIdx);
    }

    /** A post or comment is deleted by its author, or by a moderator who sends min=Y. */
    private String delete(JSONObject entry, Map<String, String> q, String szUserId) throws JSONException {
        if (entry == null || !(entry.optString("id").equals(szUserId) || ("Y".equals(q.get("min")) && isModerator(szUserId)))) {
            return fail("1", "FAIL");
        }
        entry.put("deleted", true);
        return ok();
    }

    /**
     * Files the report row (each member once per reported entry, else "3") and counts it on the
     * entry under szCountKey.
     */
    private String report(List<JSONObject> reports, String szReportKey, JSONObject entry, String szIdx, String szCountKey,
                          Map<String, String> q, String szUserId, JSONObject row) throws JSONException {
        if (entry == null || !m_members.containsKey(szUserId)) {
            return fail("1", "FAIL");
        }
        for (JSONObject report : reports) {
            if (report.optString(szReportKey).equals(szIdx) && report.optString("id").equals(szUserId)) {
                return fail("3", "ALREADY");
            }
        }
        reports.add(0, row.put(szReportKey, szIdx).put("idx", String.valueOf(++m_nNextIdx)).put("id", szUserId)
                .put("nickname", m_members.get(szUserId).optString("nickname"))
                .put("contents", q.getOrDefault("contents", "")).put("created", now()));
        entry.put(szCountKey, entry.optInt(szCountKey) + 1);
        return ok();
    }

    private List<JSONObject> commentsOf(String szCategory, String szForeignIdx) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject comment : m_comments) {
            if (comment.optString("category").equals(szCategory) && comment.optString("foreignIdx").equals(szForeignIdx) && !comment.optBoolean("deleted")) {
                list.add(comment);
            }
        }
        return list;
    }

    /** A post row as lists show it, with its author's nickname and level. */
    private JSONObject postRow(JSONObject post) throws JSONException {
        JSONObject row = new JSONObject();
        for (String szKey : new String[]{"idx", "category", "sub_category", "title", "contents", "id", "created", "link",
                "img_url", "video_id", "video_thumbnail_url", "arena", "version"}) {
            row.put(szKey, post.optString(szKey));
        }
        JSONObject author = m_members.get(post.optString("id"));
        row.put("nickname", author != null ? author.optString("nickname") : "");
        row.put("experience", author != null ? author.optString("experience") : "0");
        row.put("read_num", String.valueOf(post.optInt("read_num")));
        row.put("good", String.valueOf(post.optInt("good")));
        row.put("report_count", String.valueOf(post.optInt("report_count")));
        row.put("comment_count", String.valueOf(commentsOf("BOARD", post.optString("idx")).size()));
        return row;
    }

    private List<JSONObject> postsOf(String szCategory, String szSubCategory, int nLimit, boolean isPopular) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : m_posts) {
            if (!post.optBoolean("deleted") && (szCategory == null || szCategory.contains("," + post.optString("category") + ","))
                    && (szSubCategory == null || szSubCategory.equals(post.optString("sub_category")))) {
                list.add(post);
            }
        }
        sortPosts(list, isPopular);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject post : list.subList(0, Math.min(nLimit, list.size()))) {
            rows.add(postRow(post));
        }
        return rows;
    }

    private static void sortPosts(List<JSONObject> list, boolean isPopular) {
        Comparator<JSONObject> byIdx = Comparator.comparingInt(p -> -p.optInt("idx"));
        list.sort(isPopular ? Comparator.<JSONObject>comparingInt(p -> -p.optInt("good")).thenComparing(byIdx) : byIdx);
    }

    /* ---------------------------------------------------------------- pages */

    private String main(Map<String, String> q, String szUserId) throws JSONException {
        if (!szUserId.isEmpty() && q.containsKey("registrationId") && !q.get("registrationId").isEmpty() && !"null".equals(q.get("registrationId"))) {
            m_registrationIds.put(szUserId, q.get("registrationId"));
        }
        JSONObject item = new JSONObject(m_settings.toString());
        item.put("min", minOf(szUserId));
        List<JSONObject> rows = new ArrayList<>();
        String[][] sections = {{"totDeck", ",deck,", "standard", "10", "P"}, {"totFunnyDeck", ",deck,", "funny", "10", "P"},
                {"totBoard", ",free,tip,question,", null, "5", "R"}, {"totNews", ",notice,", null, "3", "R"},
                {"totVideo", ",video,", null, "3", "R"}, {"totImage", ",image,", null, "3", "R"}};
        for (String[] section : sections) {
            List<JSONObject> part = postsOf(section[1], section[2], Integer.parseInt(section[3]), section[4].equals("P"));
            item.put(section[0], String.valueOf(part.size()));
            rows.addAll(part);
        }
        return ok(item, rows);
    }

    private String memberJoin(Map<String, String> q) throws JSONException {
        String szId = q.getOrDefault("id", "");
        String szNickname = q.getOrDefault("nickname", "").trim();
        if (szId.isEmpty() || szNickname.length() < 2 || szNickname.length() > 8) {
            return fail("5", "닉네임을 확인해주세요.");
        }
        for (JSONObject member : m_members.values()) {
            if (member.optString("nickname").equals(szNickname) && !member.optString("id").equals(szId)) {
                return fail("5", "이미 사용 중인 닉네임입니다.");
            }
        }
        JSONObject member = m_members.get(szId);
        if (member == null) {
            member = new JSONObject().put("id", szId).put("experience", "1").put("min", "N");
            m_members.put(szId, member);
        }
        member.put("nickname", szNickname);
        return ok();
    }

    private String boardList(Map<String, String> q, String szUserId) throws JSONException {
        String szMode = q.getOrDefault("mode", "normal");
        String szCategory = q.getOrDefault("category", "");
        String szSubCategory = q.getOrDefault("subCategory", "");
        String szSearch = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        boolean isPopular = "popular".equals(q.get("sort"));
        boolean isNickname = "nickname".equals(q.get("searchMode"));
        int nLastIdx = q.containsKey("lastIdx") && !q.get("lastIdx").isEmpty() ? Integer.parseInt(q.get("lastIdx")) : Integer.MAX_VALUE;

        List<JSONObject> list = new ArrayList<>();
        for (JSONObject post : m_posts) {
            if (post.optBoolean("deleted") || (!isPopular && post.optInt("idx") > nLastIdx)) {
                continue;
            }
            boolean isMatch;
            switch (szMode) {
                case "my": isMatch = post.optString("id").equals(szUserId); break;
                case "favorite": isMatch = m_favorites.contains(szUserId + ":" + post.optString("idx")); break;
                case "all": isMatch = true; break;
                default:
                    isMatch = post.optString("category").equals(szCategory)
                            && (szSubCategory.isEmpty() || szSubCategory.equals(post.optString("sub_category")));
            }
            if (isMatch && !szSearch.isEmpty()) {
                JSONObject author = m_members.get(post.optString("id"));
                String szTarget = isNickname ? (author != null ? author.optString("nickname") : "") : post.optString("title");
                isMatch = szTarget.toLowerCase(Locale.ROOT).contains(szSearch);
            }
            if (isMatch) {
                list.add(post);
            }
        }
        sortPosts(list, isPopular);
        return page(list, q, BOARD_PAGE_SIZE, new JSONObject().put("min", minOf(szUserId)), true);
    }

    /** One page of a list: totalCount, nextPage "Y" while rows remain. */
    private String page(List<JSONObject> list, Map<String, String> q, int nPageSize, JSONObject item, boolean isPost) throws JSONException {
        int nPage = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int nFrom = Math.min(list.size(), (nPage - 1) * nPageSize);
        int nTo = Math.min(list.size(), nFrom + nPageSize);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : list.subList(nFrom, nTo)) {
            rows.add(isPost ? postRow(row) : row);
        }
        item.put("totalCount", String.valueOf(list.size())).put("nextPage", nTo < list.size() ? "Y" : "N");
        return ok(item, rows);
    }

    private String boardWrite(Map<String, String> q, JSONObject body, String szUserId) throws JSONException {
        JSONObject member = m_members.get(szUserId);
        if (member == null) {
            return fail("5", "로그인이 필요합니다.");
        }
        if (m_banned.contains(szUserId)) {
            return fail("5", "이용이 정지된 회원입니다.");
        }
        String szCategory = q.getOrDefault("category", "");
        if (szCategory.equals("notice") && !isModerator(szUserId)) {
            return fail("5", "공지사항은 운영자만 작성할 수 있습니다.");
        }
        JSONObject post;
        if ("update".equals(q.get("mode"))) {
            post = findPost(q.getOrDefault("idx", ""));
            if (post == null || !post.optString("id").equals(szUserId)) {
                return fail("5", "수정할 수 없는 게시물입니다.");
            }
        } else {
            post = new JSONObject().put("idx", String.valueOf(++m_nNextIdx)).put("id", szUserId).put("created", now());
            m_posts.add(post);
        }
        post.put("category", szCategory).put("sub_category", q.getOrDefault("subCategory", "")).put("version", q.getOrDefault("version", ""));
        post.put("title", decode(body.optString("title"))).put("contents", decode(body.optString("contents"))).put("link", decode(body.optString("link")));
        post.put("img_url", decode(body.optString("imgUrl"))).put("video_id", decode(body.optString("videoId")))
                .put("video_thumbnail_url", decode(body.optString("videoThumbnailUrl")));
        if (szCategory.equals("deck")) {
            JSONArray cards = new JSONArray();
            for (String szCard : q.getOrDefault("cards", "").split(":~:")) {
                String[] szValues = szCard.split("!!");
                if (szValues.length == 2) {
                    cards.put(new JSONArray().put(szValues[0]).put(szValues[1]));
                }
            }
            post.put("cards", cards).put("arena", q.getOrDefault("arena", "0"));
        }
        return ok(new JSONObject().put("boardIdx", post.optString("idx")), null);
    }

    private String boardDetail(Map<String, String> q, String szUserId) throws JSONException {
        JSONObject post = findPost(q.getOrDefault("idx", ""));
        if (post == null) {
            return fail("2", "NO DATA");
        }
        post.put("read_num", post.optInt("read_num") + 1);
        JSONObject item = postRow(post);
        item.put("min", minOf(szUserId)).put("favorite", m_favorites.contains(szUserId + ":" + post.optString("idx")) ? "Y" : "N");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray cards = post.optJSONArray("cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject card = findCard(cards.getJSONArray(i).getString(0));
            if (card != null) {
                rows.add(cardRow(card).put("level", cards.getJSONArray(i).getString(1)));
            }
        }
        return ok(item, rows);
    }

    private String boardDelete(Map<String, String> q, String szUserId) throws JSONException {
        return delete(findPost(q.getOrDefault("idx", "")), q, szUserId);
    }

    private String boardReport(Map<String, String> q, String szUserId) throws JSONException {
        JSONObject post = findPost(q.getOrDefault("idx", ""));
        return report(m_boardReports, "foreign_idx", post, q.getOrDefault("idx", ""), "report_count", q, szUserId, new JSONObject());
    }

    private String boardFavorite(Map<String, String> q, String szUserId) throws JSONException {
        JSONObject post = findPost(q.getOrDefault("idx", ""));
        if (post == null || !m_members.containsKey(szUserId)) {
            return fail("1", "FAIL");
        }
        String szKey = szUserId + ":" + post.optString("idx");
        boolean isFavorite = m_favorites.add(szKey) || !m_favorites.remove(szKey);
        return ok(new JSONObject().put("favorite", isFavorite ? "Y" : "N"), null);
    }

    /** Moderators toggle a ban: "0" banned, "3" ban lifted. */
    private String blockInfo(Map<String, String> q, String szUserId) throws JSONException {
        String szAuthorId = q.getOrDefault("authorId", "");
        if (!isModerator(szUserId) || !m_members.containsKey(szAuthorId)) {
            return fail("1", "FAIL");
        }
        if (m_banned.remove(szAuthorId)) {
            return fail("3", "UNBLOCKED");
        }
        m_banned.add(szAuthorId);
        return ok();
    }

    private String reportList(List<JSONObject> reports, Map<String, String> q, String szUserId) throws JSONException {
        if (!isModerator(szUserId)) {
            return fail("1", "FAIL");
        }
        return page(reports, q, BOARD_PAGE_SIZE, new JSONObject(), false);
    }

    private static JSONObject cardRow(JSONObject card) throws JSONException {
        JSONObject row = new JSONObject();
        for (String szKey : new String[]{"idx", "name", "unlock", "img", "elixir", "rarity"}) {
            row.put(szKey, card.optString(szKey));
        }
        return row;
    }

    private String cardInfo() throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject card : m_cards) {
            rows.add(cardRow(card));
        }
        return ok(new JSONObject().put("totalCount", String.valueOf(rows.size())), rows);
    }

    private String cardDetail(Map<String, String> q, String szUserId) throws JSONException {
        JSONObject card = findCard(q.getOrDefault("idx", ""));
        if (card == null) {
            return fail("2", "NO DATA");
        }
        JSONObject item = new JSONObject(card.toString());
        item.remove("counters");
        item.remove("table");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray counters = card.getJSONArray("counters");
        for (int i = 0; i < counters.length(); i++) {
            rows.add(cardRow(findCard(counters.getString(i))));
        }
        item.put("counterCardCount", String.valueOf(rows.size())).put("min", minOf(szUserId));
        return ok(item, rows);
    }

    private String cardDetailTable(Map<String, String> q) throws JSONException {
        JSONObject card = findCard(q.getOrDefault("idx", ""));
        if (card == null) {
            return fail("2", "NO DATA");
        }
        List<JSONObject> rows = new ArrayList<>();
        JSONArray table = card.getJSONArray("table");
        for (int i = 0; i < table.length(); i++) {
            JSONArray line = table.getJSONArray(i);
            rows.add(new JSONObject().put("level", line.getString(0)).put("type1", line.getString(1)).put("type2", line.getString(2))
                    .put("type3", line.getString(3)).put("type4", line.getString(4)));
        }
        return ok(new JSONObject().put("totalCount", String.valueOf(rows.size())), rows);
    }

    private JSONObject commentRow(JSONObject comment) throws JSONException {
        JSONObject author = m_members.get(comment.optString("id"));
        return new JSONObject(comment.toString()).put("nickname", author != null ? author.optString("nickname") : "")
                .put("experience", author != null ? author.optString("experience") : "0")
                .put("reportCount", String.valueOf(comment.optInt("reportCount")));
    }

    /**
     * Comments oldest first. Page 1 is the newest page; with lastIdx, later pages count back from
     * that comment, so comments added meanwhile don't shift them.
     */
    private String commentList(Map<String, String> q) throws JSONException {
        List<JSONObject> list = commentsOf(q.getOrDefault("category", ""), q.getOrDefault("foreignIdx", ""));
        int nTotal = list.size();
        if (q.containsKey("lastIdx")) {
            int nLastIdx = Integer.parseInt(q.get("lastIdx"));
            list.removeIf(c -> c.optInt("commentIdx") > nLastIdx);
        }
        int nPage = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int nTo = Math.max(0, list.size() - (nPage - 1) * COMMENT_PAGE_SIZE);
        int nFrom = Math.max(0, nTo - COMMENT_PAGE_SIZE);
        if (nTo == 0) {
            return new JSONObject().put("item", result("2", "NO DATA").put("totalCount", String.valueOf(nTotal))).toString();
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : list.subList(nFrom, nTo)) {
            rows.add(commentRow(comment));
        }
        return ok(new JSONObject().put("totalCount", String.valueOf(nTotal)).put("nextPage", nFrom > 0 ? "Y" : "N"), rows);
    }

    private String commentInsert(Map<String, String> q, JSONObject body, String szUserId) throws JSONException {
        if (!m_members.containsKey(szUserId)) {
            return fail("5", "로그인이 필요합니다.");
        }
        if (m_banned.contains(szUserId)) {
            return fail("4", "BLOCKED");
        }
        String szCategory = q.getOrDefault("category", "");
        String szForeignIdx = q.getOrDefault("foreignIdx", "");
        if (szCategory.equals("BOARD") ? findPost(szForeignIdx) == null : findCard(szForeignIdx) == null) {
            return fail("2", "NO DATA");
        }
        m_comments.add(new JSONObject().put("commentIdx", String.valueOf(++m_nNextIdx)).put("category", szCategory)
                .put("foreignIdx", szForeignIdx).put("id", szUserId).put("contents", decode(body.optString("contents"))).put("created", now()));
        List<JSONObject> list = commentsOf(szCategory, szForeignIdx);
        int nLastIdx = q.containsKey("lastIdx") ? Integer.parseInt(q.get("lastIdx")) : 0;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : list) {
            if (comment.optInt("commentIdx") > nLastIdx) {
                rows.add(commentRow(comment));
            }
        }
        return ok(new JSONObject().put("totalCount", String.valueOf(list.size())), rows);
    }

    private String commentDelete(Map<String, String> q, String szUserId) throws JSONException {
        return delete(find(m_comments, "commentIdx", q.getOrDefault("idx", "")), q, szUserId);
    }

    private String commentReport(Map<String, String> q, String szUserId) throws JSONException {
        JSONObject comment = find(m_comments, "commentIdx", q.getOrDefault("idx", ""));
        JSONObject row = comment == null ? null : new JSONObject().put("board_idx", comment.optString("foreignIdx"))
                .put("comment_contents", comment.optString("contents"));
        return report(m_commentReports, "comment_idx", comment, q.getOrDefault("idx", ""), "reportCount", q, szUserId, row);
    }

    /** The video search: q matched against title and description, 20 a page, pageToken = offset; the last page has none. */
    private String videoSearch(Map<String, String> q) throws JSONException {
        // The search keeps videos whose lower-cased title, a space and description contain the
        // keyword as a plain substring. The YouTube Data API instead ranks its results by
        // relevance, and this stub ignores any other parameters the request sends, such as key or
        // type.
        String szKeyword = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject video : m_videos) {
            if ((video.optString("title") + " " + video.optString("description")).toLowerCase(Locale.ROOT).contains(szKeyword)) {
                list.add(video);
            }
        }
        String szToken = q.getOrDefault("pageToken", "");
        // pageToken is read as a decimal offset into the matched list, so a non-numeric token
        // throws and the request gets a 500. The YouTube Data API's page tokens are opaque
        // strings.
        int nFrom = szToken.isEmpty() ? 0 : Integer.parseInt(szToken);
        // The page size is always 20 here, while the YouTube Data API honours maxResults, which
        // defaults to 5 and allows up to 50.
        int nTo = Math.min(list.size(), nFrom + VIDEO_PAGE_SIZE);
        JSONArray items = new JSONArray();
        for (JSONObject video : list.subList(Math.min(nFrom, nTo), nTo)) {
            String szId = video.optString("videoId");
            // Each item carries only id.videoId and a snippet with title, description,
            // channelTitle and a medium thumbnail pointing at this server. The real response also
            // has fields such as kind and etag, and pageInfo at the top level.
            items.put(new JSONObject().put("id", new JSONObject().put("videoId", szId))
                    .put("snippet", new JSONObject().put("title", video.optString("title")).put("description", video.optString("description"))
                            .put("channelTitle", video.optString("channelTitle"))
                            .put("thumbnails", new JSONObject().put("medium", new JSONObject().put("url", "http://localhost:" + getPort() + "/thumb/" + szId + ".jpg")))));
        }
        return new JSONObject().put("items", items).put("nextPageToken", nTo < list.size() ? String.valueOf(nTo) : null).toString();
    }
}
