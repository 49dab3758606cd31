// Stand-in for the shop's web service used by the tests and the start command: the 35 operations of
// app.DownloadData, each computed from the request and ShopServer's in-memory state.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Service {
    private final ShopServer s;

    Service(ShopServer s) {
        this.s = s;
    }

    /** Answers path name (without .ashx) and action; a String goes as text, anything else as JSON, null as 404. */
    Object call(String op, Map<String, String> p) throws Exception {
        switch (op + ":" + p.getOrDefault("action", "")) {
            case "apppush:insertupdate": return push(p);
            case "users:login": return login(p);
            case "users:sendconfirmcode": return sendCode(p);
            case "users:confirmcode": return confirmCode(p);
            case "users:registeremailmobile": return register(p);
            case "users:checkitemuser": return checkWatch(p);
            case "users:addtolist": return toggleWatch(p);
            case "forgotpassword:forgot_step1": return forgot(p);
            case "itemlist:": return views(page(query(p), num(p, "page"), size(p, "Itemperpage", 20)));
            case "itemlist:userprice": return views(ids(s.watch.getOrDefault(num(p, "uid"), Set.of())));
            case "itemlist:lastseen": return views(page(ids(s.seen.getOrDefault(who(p), new LinkedList<>())), 1, size(p, "total", 30)));
            case "itemlist:similar": return similar(p);
            case "adlist:": return select("ads", a -> n(a, "zone") == num(p, "zoneid"), "imgurl", "link");
            case "catlist:": return p.containsKey("searchstr") ? searchCategories(p.get("searchstr")) : childCategories(num(p, "catid"));
            case "catlist:itemcat": return breadcrumb(num(p, "itemid"));
            case "catlist:pricelimit": return priceLimit(num(p, "catid"));
            case "similarsearch:": return similarWords(p.getOrDefault("searchstr", ""));
            case "search_suggest:suggest": return suggest();
            case "brandlist:": return brands(num(p, "catid"));
            case "taglist:": return tags(num(p, "catid"));
            case "toplist:": return tops();
            case "shopproduct:": return sellers(num(p, "id"));
            case "itemproperties:": return properties(num(p, "id"));
            case "itemnews:": return select("news", a -> n(a, "item") == num(p, "id"), "title", "summry", "img", "url");
            case "itemdetail:": return itemDetail(p);
            case "itemcomments:": return comments(p);
            case "itemcomments:newcomment": return newComment(p);
            case "niazmandiha:": return niaz(num(p, "itemid"));
            case "filterlist:": return filters(num(p, "catid"));
            case "shopreports:": return report(p);
            case "shop_details:info": return shopInfo(num(p, "shopid"));
            case "shop_details:comments": return shopComments(p);
            case "shop_details:newshopcm": return newShopComment(p);
            case "shop_details:rateshop": return rateShop(p);
            case "listbyshop:": return shopProducts(p);
            default: return null;
        }
    }

    // ------------------------------------------------ helpers

    static long n(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsLong();
    }

    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    static boolean b(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).getAsBoolean();
    }

    static long num(Map<String, String> p, String k) {
        try {
            return Long.parseLong(p.get(k).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    List<JsonObject> all(String name) {
        List<JsonObject> l = new ArrayList<>();
        s.data.getAsJsonArray(name).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    JsonObject byId(String name, String key, long id) {
        for (JsonObject o : all(name)) if (n(o, key) == id) return o;
        return null;
    }

    long nextId(String name, String key) {
        long max = 0;
        for (JsonObject o : all(name)) max = Math.max(max, n(o, key));
        return max + 1;
    }

    /** An object of the keys and values given in turn (null values are left out of the reply). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], ShopServer.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject merge(JsonObject o, JsonObject more) {
        more.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k));
        return r;
    }

    private JsonArray select(String name, Predicate<JsonObject> which, String... keys) {
        JsonArray r = new JsonArray();
        for (JsonObject o : all(name)) if (which.test(o)) r.add(pick(o, keys));
        return r;
    }

    static <T> List<T> page(List<T> l, long pnum, long size) {
        int from = (int) Math.min(l.size(), (Math.max(pnum, 1) - 1) * size);
        return l.subList(from, (int) Math.min(l.size(), from + size));
    }

    private static String who(Map<String, String> p) {
        return num(p, "uid") > 0 ? p.get("uid") : p.getOrDefault("did", "");
    }

    // ------------------------------------------------ items

    JsonObject item(long id) {
        return byId("items", "ID", id);
    }

    JsonObject shop(long id) {
        return byId("shops", "id", id);
    }

    JsonObject user(long id) {
        return byId("users", "id", id);
    }

    List<JsonObject> offers(long itemId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : all("offers")) if (n(o, "item") == itemId) l.add(o);
        return l;
    }

    /** {lowest, highest, count} of the item's open offers with a price. */
    private long[] prices(JsonObject item) {
        long[] r = {0, 0, 0};
        for (JsonObject o : offers(n(item, "ID"))) {
            long price = n(o, "Price");
            if (b(o, "Islock") || price <= 0) continue;
            r[0] = r[2] == 0 ? price : Math.min(r[0], price);
            r[1] = Math.max(r[1], price);
            r[2]++;
        }
        return r;
    }

    private long discount(JsonObject item) {
        long pp = n(item, "pprice"), min = prices(item)[0];
        return pp > min && min > 0 ? (pp - min) * 100 / pp : 0;
    }

    private JsonObject view(JsonObject item) {
        JsonObject o = pick(item, "ID", "Title", "Title2", "imgurl", "pprice");
        long[] pr = prices(item);
        o.add("Thumblist", item.has("Thumblist") ? item.get("Thumblist") : new JsonArray());
        return merge(o, obj("minprice", pr[0], "maxprice", pr[1], "offercount", pr[2]));
    }

    private JsonArray views(List<JsonObject> items) {
        JsonArray r = new JsonArray();
        for (JsonObject i : items) r.add(view(i));
        return r;
    }

    private List<JsonObject> ids(Iterable<Long> ids) {
        List<JsonObject> l = new ArrayList<>();
        for (long id : ids) if (item(id) != null) l.add(item(id));
        return l;
    }

    /** Whether category cat is root or lies under it. */
    private boolean under(long cat, long root) {
        for (long c = cat; root > 0; c = n(byId("categories", "iD", c), "fatherid")) {
            if (c == root) return true;
            if (c == 0) return false;
        }
        return true;
    }

    private static Set<Long> longs(String csv) {
        Set<Long> r = new HashSet<>();
        for (String t : (csv == null ? "" : csv).split(",")) if (t.trim().matches("\\d+")) r.add(Long.parseLong(t.trim()));
        return r;
    }

    private static Set<Long> longs(JsonObject o, String k) {
        Set<Long> r = new HashSet<>();
        if (o.has(k)) o.getAsJsonArray(k).forEach(e -> r.add(e.getAsLong()));
        return r;
    }

    private static Set<Long> attIds(JsonObject att) {
        Set<Long> r = new HashSet<>();
        for (JsonElement f : att.getAsJsonArray("Filteritems")) r.add(n(f.getAsJsonObject(), "ID"));
        return r;
    }

    /**
     * The items of the item list form q: of category catid (with its subcategories) and brandid, whose title
     * holds search, that have a chosen value of every filter attribute where some are chosen, a price when
     * hsaprice=1, a lowest price within minprice..maxprice, and are among selectstr when it names ids;
     * sorted by visit, price or discount in the direction sortdi.
     */
    private List<JsonObject> query(Map<String, String> q) {
        Set<Long> chosen = longs(q.get("filter")), only = longs(q.get("selectstr"));
        String search = q.getOrDefault("search", "").toLowerCase(), sort = q.getOrDefault("sort", ""), dir = q.getOrDefault("sortdi", "");
        long brand = num(q, "brandid"), min = num(q, "minprice"), max = num(q, "maxprice");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject it : all("items")) {
            long price = prices(it)[0];
            boolean ok = under(n(it, "catid"), num(q, "catid")) && (brand <= 0 || n(it, "brandid") == brand)
                    && (s(it, "Title") + " " + s(it, "Title2")).toLowerCase().contains(search)
                    && (num(q, "hsaprice") != 1 || price > 0) && (min <= 0 || price >= min) && (max <= 0 || (price > 0 && price <= max))
                    && (only.isEmpty() || only.contains(n(it, "ID")));
            Set<Long> has = longs(it, "filters");
            for (JsonObject att : all("filters")) {
                Set<Long> want = attIds(att);
                want.retainAll(chosen);
                if (!want.isEmpty() && want.stream().noneMatch(has::contains)) ok = false;
            }
            if (ok) l.add(it);
        }
        Comparator<JsonObject> by = null;
        if (sort.equals("visit")) by = Comparator.comparingLong(it -> -n(it, "visit"));
        if (sort.equals("discount")) by = Comparator.comparingLong(it -> -discount(it));
        if (sort.equals("price")) by = Comparator.comparingLong(it -> prices(it)[0]);
        if (by != null) {
            l.sort(dir.equals(sort.equals("price") ? "desc" : "asc") ? by.reversed() : by);
            if (sort.equals("price")) l.sort(Comparator.comparing(it -> prices(it)[0] == 0));
        }
        return l;
    }

    private List<JsonObject> inCategory(long cat) {
        return query(Map.of("catid", "" + cat));
    }

    /** The page size the form asks under key, else the default. */
    private static long size(Map<String, String> p, String key, long dflt) {
        return num(p, key) > 0 ? num(p, key) : dflt;
    }

    /** Other items of the same category, most visited first, 10 a page. */
    private Object similar(Map<String, String> p) {
        JsonObject it = item(num(p, "itemid"));
        if (it == null) return new JsonArray();
        List<JsonObject> l = query(Map.of("catid", s(it, "catid"), "sort", "visit"));
        l.remove(it);
        return views(page(l, num(p, "pnum"), 10));
    }

    /** The item, counting the visit and recording it as seen by uid (or did). */
    private Object itemDetail(Map<String, String> p) {
        JsonObject it = item(num(p, "id"));
        if (it == null) return JsonNull.INSTANCE;
        it.addProperty("visit", n(it, "visit") + 1);
        LinkedList<Long> l = s.seen.computeIfAbsent(who(p), k -> new LinkedList<>());
        l.remove(n(it, "ID"));
        l.addFirst(n(it, "ID"));
        return view(it);
    }

    private Object properties(long itemId) {
        JsonArray r = new JsonArray();
        JsonObject it = item(itemId);
        if (it == null || !it.has("props")) return r;
        for (JsonElement g : it.getAsJsonArray("props")) {
            r.add(obj("Grouptitle", g.getAsJsonArray().get(0), "Atttitle", "", "Val", ""));
            for (JsonElement a : g.getAsJsonArray().get(1).getAsJsonArray())
                r.add(obj("Grouptitle", "", "Atttitle", a.getAsJsonArray().get(0), "Val", a.getAsJsonArray().get(1)));
        }
        return r;
    }

    /** The item's wanted ads, one entry per site. */
    private Object niaz(long itemId) {
        Map<String, JsonArray> bySite = new LinkedHashMap<>();
        for (JsonObject o : all("niaz")) {
            if (n(o, "item") == itemId)
                bySite.computeIfAbsent(s(o, "niazsite"), k -> new JsonArray()).add(pick(o, "URL", "title", "price", "mainimg", "mahal", "intimestr"));
        }
        JsonArray r = new JsonArray();
        bySite.forEach((site, list) -> r.add(obj("niazsite", site, "niazlist", list)));
        return r;
    }

    // ------------------------------------------------ categories, brands, filters, tags, tops

    private JsonObject catView(JsonObject c, String findstr) {
        return merge(pick(c, "iD", "title", "icon", "fatherid"), obj("findstr", findstr, "fatherName", s(byId("categories", "iD", n(c, "fatherid")), "title"),
                "islast", byId("categories", "fatherid", n(c, "iD")) == null, "isSimilarWord", false));
    }

    private Object childCategories(long father) {
        JsonArray r = new JsonArray();
        for (JsonObject c : all("categories")) if (n(c, "fatherid") == father) r.add(catView(c, ""));
        return r;
    }

    /** Categories named like the text, then the categories holding items that match it (to search in). */
    private Object searchCategories(String text) {
        JsonArray r = new JsonArray();
        for (JsonObject c : all("categories")) if (s(c, "title").contains(text)) r.add(catView(c, ""));
        Set<Long> cats = new LinkedHashSet<>();
        for (JsonObject it : query(Map.of("search", text))) cats.add(n(it, "catid"));
        for (long id : cats) r.add(merge(catView(byId("categories", "iD", id), text), obj("title", "جستجو در " + s(byId("categories", "iD", id), "title"))));
        return r;
    }

    /** The item's category path, root first. */
    private Object breadcrumb(long itemId) {
        LinkedList<JsonObject> l = new LinkedList<>();
        for (JsonObject c = byId("categories", "iD", n(item(itemId), "catid")); c != null; c = byId("categories", "iD", n(c, "fatherid")))
            l.addFirst(catView(c, ""));
        JsonArray r = new JsonArray();
        l.forEach(r::add);
        return r;
    }

    private Object priceLimit(long cat) {
        long min = 0, max = 0;
        for (JsonObject it : query(Map.of("catid", "" + cat, "hsaprice", "1"))) {
            long[] pr = prices(it);
            min = min == 0 ? pr[0] : Math.min(min, pr[0]);
            max = Math.max(max, pr[1]);
        }
        return obj("minprice", min, "maxprice", max);
    }

    /** The other words of each group holding a word of the text, to search in the group's category. */
    private Object similarWords(String text) {
        JsonArray r = new JsonArray();
        for (JsonObject g : all("similar")) {
            List<String> words = new ArrayList<>();
            g.getAsJsonArray("words").forEach(w -> words.add(w.getAsString()));
            if (text.isEmpty() || words.stream().noneMatch(text::contains)) continue;
            for (String w : words) {
                if (text.contains(w)) continue;
                r.add(merge(catView(byId("categories", "iD", n(g, "catid")), w), obj("title", w, "isSimilarWord", true)));
            }
        }
        return r;
    }

    /** The five most visited items, each to search in its category, then those categories. */
    private Object suggest() {
        JsonArray r = new JsonArray();
        Set<Long> cats = new LinkedHashSet<>();
        for (JsonObject it : page(query(Map.of("sort", "visit")), 1, 5)) {
            r.add(suggestion(s(it, "Title"), n(it, "catid"), s(it, "imgurl"), false));
            cats.add(n(it, "catid"));
        }
        for (long c : cats) r.add(suggestion(s(byId("categories", "iD", c), "title"), c, "", true));
        return r;
    }

    private JsonObject suggestion(String title, long cat, String image, boolean onlyCat) {
        return obj("title", title, "titlefa", title, "id", cat, "link", "", "image", image, "onlyCat", onlyCat,
                "onlyCatName", s(byId("categories", "iD", cat), "title"));
    }

    /** The brands of the category's items (all brands for no category). */
    private Object brands(long cat) {
        Set<Long> used = new HashSet<>();
        for (JsonObject it : inCategory(cat)) used.add(n(it, "brandid"));
        return select("brands", br -> cat <= 0 || used.contains(n(br, "ID")), "ID", "Titlefa", "titleen");
    }

    /** The filter attributes that some item of the category uses. */
    private Object filters(long cat) {
        Set<Long> used = new HashSet<>();
        for (JsonObject it : inCategory(cat)) used.addAll(longs(it, "filters"));
        return select("filters", att -> attIds(att).stream().anyMatch(used::contains), "Atttitle", "Filteritems");
    }

    private Object tags(long cat) {
        JsonArray r = new JsonArray();
        for (JsonObject t : all("tags")) {
            if (under(n(t, "catId"), cat)) r.add(merge(t.deepCopy(), obj("catName", s(byId("categories", "iD", n(t, "catId")), "title"))));
        }
        return r;
    }

    /** Each top list with every query field filled and its first ten items. */
    private Object tops() {
        JsonArray r = new JsonArray();
        for (JsonObject t : all("tops")) {
            JsonObject o = obj("maintitle", s(t, "maintitle"), "onlyhasprice", b(t, "onlyhasprice"), "brandname", s(byId("brands", "ID", n(t, "brandid")), "Titlefa"));
            for (String k : new String[]{"catid", "brandid", "minprice", "maxprice"}) o.addProperty(k, n(t, k));
            for (String k : new String[]{"filter", "selectstr", "searchstr", "sort", "sortmod"}) o.addProperty(k, s(t, k));
            o.add("itemlist", views(page(query(Map.of("catid", s(t, "catid"), "brandid", s(t, "brandid"), "search", s(t, "searchstr"),
                    "filter", s(t, "filter"), "hsaprice", b(t, "onlyhasprice") ? "1" : "", "minprice", s(t, "minprice"), "maxprice", s(t, "maxprice"),
                    "selectstr", s(t, "selectstr"), "sort", s(t, "sort"), "sortdi", s(t, "sortmod"))), 1, 10)));
            r.add(o);
        }
        return r;
    }

    // ------------------------------------------------ shops

    /** Ratings of a shop: {count of 1..5 stars at [1..5], total count, sum}. */
    private long[] rates(long shopId) {
        long[] r = new long[8];
        for (JsonObject o : all("ratings")) {
            if (n(o, "shop") != shopId) continue;
            r[(int) n(o, "rate")]++;
            r[6]++;
            r[7] += n(o, "rate");
        }
        return r;
    }

    private double stars(long shopId) {
        long[] r = rates(shopId);
        return r[6] == 0 ? 0 : Math.round(r[7] * 10.0 / r[6]) / 10.0;
    }

    /** The offers of an item, open ones first, then special ones, then by price. */
    private Object sellers(long itemId) {
        List<JsonObject> l = offers(itemId);
        l.sort(Comparator.comparing((JsonObject o) -> b(o, "Islock")).thenComparing(o -> !b(o, "Isspecial")).thenComparingLong(o -> n(o, "Price")));
        JsonArray r = new JsonArray();
        for (JsonObject o : l) {
            JsonObject shop = shop(n(o, "Shopid"));
            r.add(merge(pick(o, "Id", "Shopid", "Price", "pprice", "Garanty"), obj("Itemtitle", o.has("Itemtitle") ? s(o, "Itemtitle") : s(item(itemId), "Title"),
                    "Shoptitle", s(shop, "title"), "Shoplogo", s(shop, "logo"), "Shopdesc", s(shop, "desc"), "Shoplocation", s(shop, "loc"),
                    "tell", s(shop, "tell"), "shoprate", stars(n(o, "Shopid")), "Buyurl", "/go/" + n(o, "Id"),
                    "specialprice", b(o, "Isspecial") ? n(o, "Price") : 0, "notshopsite", b(shop, "notshopsite"), "notvalidprice", b(o, "notvalidprice"),
                    "Islock", b(o, "Islock"), "Isspecial", b(o, "Isspecial"), "AllowChat", b(shop, "allow_chat"))));
        }
        return r;
    }

    private Object shopInfo(long shopId) {
        JsonObject shop = shop(shopId);
        if (shop == null) return JsonNull.INSTANCE;
        JsonObject o = shop.deepCopy();
        long[] r = rates(shopId);
        for (int i = 1; i <= 5; i++) o.addProperty("ratesAt" + i, r[i]);
        return merge(o, obj("ratesStars", stars(shopId), "ratesCount", String.valueOf(r[6]), "prdcount", String.valueOf(shopItems(shopId).size())));
    }

    private List<JsonObject> shopItems(long shopId) {
        Set<Long> l = new LinkedHashSet<>();
        for (JsonObject o : all("offers")) if (n(o, "Shopid") == shopId) l.add(n(o, "item"));
        return ids(l);
    }

    private Object shopProducts(Map<String, String> p) {
        return views(page(shopItems(num(p, "shopID")), num(p, "pnum"), size(p, "totalitem", 10)));
    }

    /** The shop's comments, newest first, with the commenter's rating and the comment replied to. */
    private Object shopComments(Map<String, String> p) {
        long shopId = num(p, "shopid");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : all("shopcomments")) if (n(c, "shop") == shopId) l.add(0, c);
        JsonArray r = new JsonArray();
        for (JsonObject c : page(l, num(p, "pnum"), size(p, "totalitem", 10))) {
            JsonObject rate = null, from = byId("shopcomments", "commentid", n(c, "reply"));
            for (JsonObject o : all("ratings")) if (n(o, "shop") == shopId && n(o, "uid") == n(c, "uid")) rate = o;
            r.add(merge(pick(c, "commentid", "name", "semat", "text", "senddate"), obj("ratestar", from == null ? n(rate, "rate") : 0,
                    "hasrate", from == null && rate != null, "usermailmobile", "", "replytext", "",
                    "hasreply", byId("shopcomments", "reply", n(c, "commentid")) != null, "repf_has", from != null,
                    "repf_commentid", n(from, "commentid"), "repf_name", s(from, "name"), "repf_text", s(from, "text"))));
        }
        return r;
    }

    /** null when the uid/phash user may comment on or rate the shop, else the answer to give. */
    private String refusal(JsonObject user, long shopId) {
        if (user == null || shop(shopId) == null) return "error";
        return b(user, "confirmed") ? null : "notconfirmuser";
    }

    private Object newShopComment(Map<String, String> p) {
        JsonObject u = auth(p, "phash");
        long shopId = num(p, "shopid");
        String no = refusal(u, shopId);
        if (no != null) return no;
        s.data.getAsJsonArray("shopcomments").add(obj("commentid", nextId("shopcomments", "commentid"), "shop", shopId, "uid", n(u, "id"),
                "name", s(u, "fullname"), "semat", n(shop(shopId), "owner") == n(u, "id") ? "فروشنده" : "خریدار",
                "text", p.getOrDefault("commentbody", ""), "senddate", LocalDate.now().toString(), "reply", num(p, "replayid")));
        return "ok";
    }

    /** Sets the user's rating (1..5) of the shop, replacing an earlier one. */
    private Object rateShop(Map<String, String> p) {
        JsonObject u = auth(p, "phash");
        long shopId = num(p, "shopid"), rate = num(p, "rate");
        String no = refusal(u, shopId);
        if (no != null || rate < 1 || rate > 5) return no != null ? no : "error";
        JsonArray ratings = s.data.getAsJsonArray("ratings");
        for (JsonObject o : all("ratings")) if (n(o, "shop") == shopId && n(o, "uid") == n(u, "id")) ratings.remove(o);
        ratings.add(obj("shop", shopId, "uid", n(u, "id"), "rate", rate));
        return "ok";
    }

    private Object report(Map<String, String> p) {
        s.data.getAsJsonArray("reports").add(obj("exitemid", num(p, "exitemid"), "comment", p.getOrDefault("comment", "")));
        return "ok";
    }

    // ------------------------------------------------ product comments

    /** The item's comments, newest first, each naming the comment it replies to. */
    private Object comments(Map<String, String> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : all("comments")) if (n(c, "item") == num(p, "id")) l.add(0, c);
        JsonArray r = new JsonArray();
        for (JsonObject c : page(l, num(p, "pnum"), size(p, "totalitem", 10))) {
            JsonObject from = byId("comments", "id", n(c, "replyFromId"));
            r.add(merge(pick(c, "id", "comentusername", "commenttext", "intime"), obj("intime2", "",
                    "replyFromId", from == null ? null : n(from, "id"), "replyFrom", from == null ? null : s(from, "comentusername"))));
        }
        return r;
    }

    private Object newComment(Map<String, String> p) {
        JsonObject u = auth(p, "phash");
        if (u == null || item(num(p, "itemid")) == null) return "error";
        s.data.getAsJsonArray("comments").add(obj("id", nextId("comments", "id"), "item", num(p, "itemid"), "uid", n(u, "id"),
                "comentusername", s(u, "fullname"), "commenttext", p.getOrDefault("commentbody", ""),
                "intime", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString(), "replyFromId", num(p, "replyid")));
        return "ok";
    }

    // ------------------------------------------------ users

    JsonObject userBy(String emailOrMobile) {
        String key = emailOrMobile == null ? "" : emailOrMobile.trim();
        for (JsonObject u : all("users")) if (!key.isEmpty() && (s(u, "email").equalsIgnoreCase(key) || s(u, "mobile").equals(key))) return u;
        return null;
    }

    /** The user named by uid when the form's passKey holds that user's password hash. */
    private JsonObject auth(Map<String, String> p, String passKey) {
        JsonObject u = user(num(p, "uid"));
        return u != null && s(u, "pass").equalsIgnoreCase(p.getOrDefault(passKey, "").trim()) ? u : null;
    }

    private Object login(Map<String, String> p) {
        JsonObject u = userBy(p.get("emailmobile"));
        if (u == null || !s(u, "pass").equalsIgnoreCase(p.getOrDefault("pass", "").trim())) return obj("id", 0);
        List<String> ids = new ArrayList<>(), names = new ArrayList<>();
        for (JsonObject shop : all("shops")) {
            if (n(shop, "owner") != n(u, "id")) continue;
            ids.add(s(shop, "id"));
            names.add(s(shop, "title"));
        }
        return merge(pick(u, "id", "fullname", "mobile", "email", "pass"), obj("shopsId", String.join(",", ids), "shopsName", String.join(",", names)));
    }

    /** The e-mail/mobile sent as Base64 (URL-safe or standard, padded or not). */
    private static String base64(Map<String, String> p) {
        String v = p.getOrDefault("emailmobile", "").trim().replace('-', '+').replace('_', '/');
        return new String(Base64.getDecoder().decode(v), StandardCharsets.UTF_8).trim();
    }

    private Object sendCode(Map<String, String> p) {
        String to = base64(p);
        if ("1".equals(p.get("ismobile")) ? !to.matches("09\\d{9}") : !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return "شماره موبایل یا ایمیل وارد شده معتبر نیست";
        if (userBy(to) != null) return "این شماره موبایل یا ایمیل قبلا ثبت شده است";
        String code = String.valueOf(10000 + ShopServer.RND.nextInt(90000));
        s.codes.put(to, code);
        System.out.println("stub: confirm code for " + to + " is " + code);
        return "ok";
    }

    private Object confirmCode(Map<String, String> p) {
        String code = s.codes.get(base64(p));
        return code != null && code.equals(p.getOrDefault("confirmcode", "").trim()) ? "ok" : "کد تایید وارد شده صحیح نیست";
    }

    /** Adds a confirmed user, storing the SHA-1 of the plain password it is sent. */
    private Object register(Map<String, String> p) throws Exception {
        Object confirmed = confirmCode(p);
        if (!confirmed.equals("ok")) return confirmed;
        String to = base64(p), pass = p.getOrDefault("pass", ""), name = p.getOrDefault("fullname", "").trim();
        if (userBy(to) != null) return "این شماره موبایل یا ایمیل قبلا ثبت شده است";
        if (pass.length() < 6 || pass.length() > 20 || name.isEmpty()) return "error";
        boolean mobile = "1".equals(p.get("ismobile"));
        s.data.getAsJsonArray("users").add(obj("id", nextId("users", "id"), "fullname", name, "mobile", mobile ? to : "", "email", mobile ? "" : to,
                "pass", ShopServer.sha1(pass), "confirmed", true));
        s.codes.remove(to);
        return "ok";
    }

    /** Checks the captcha drawn for the did, then gives the user a new password, sent outside the app. */
    private Object forgot(Map<String, String> p) throws Exception {
        String answer = s.captchas.get(p.getOrDefault("did", ""));
        if (answer == null || !answer.equals(p.getOrDefault("captcha", "").trim())) return "captcha_invalid";
        JsonObject u = userBy(p.get("emailMobile"));
        if (u == null) return "notfound";
        String pass = String.valueOf(10000000 + ShopServer.RND.nextInt(90000000));
        u.addProperty("pass", ShopServer.sha1(pass));
        s.codes.put(p.get("emailMobile").trim(), pass);
        System.out.println("stub: new password for " + p.get("emailMobile").trim() + " is " + pass);
        return "ok";
    }

    private Object checkWatch(Map<String, String> p) {
        JsonObject u = auth(p, "pass");
        return u != null && s.watch.getOrDefault(n(u, "id"), Set.of()).contains(num(p, "itemid")) ? "yes" : "no";
    }

    /** Adds the item to the user's price-watch list, or takes it off when it is there. */
    private Object toggleWatch(Map<String, String> p) {
        JsonObject u = auth(p, "pass");
        if (u == null || item(num(p, "itemid")) == null) return "error";
        Set<Long> w = s.watch.computeIfAbsent(n(u, "id"), k -> new LinkedHashSet<>());
        if (!w.remove(num(p, "itemid"))) w.add(num(p, "itemid"));
        return "ok";
    }

    /**
     * Records the registration and answers the first message of the data for this user (uid 0:
     * for everyone) that the device has not had yet, or an empty message when there is none.
     */
    private Object push(Map<String, String> p) {
        String did = p.getOrDefault("did", "");
        s.pushes.put(did, p);
        for (JsonObject m : all("appmsgs")) {
            JsonArray to = m.getAsJsonArray("delivered");
            if ((n(m, "uid") == 0 || n(m, "uid") == num(p, "uid")) && !to.contains(new JsonPrimitive(did))) {
                to.add(did);
                return pick(m, "id", "title", "message", "urladdress", "isquestion", "okactionurl", "cancelaction");
            }
        }
        return obj("id", 0, "title", "", "message", "", "urladdress", "", "isquestion", false, "okactionurl", "", "cancelaction", "");
    }
}
