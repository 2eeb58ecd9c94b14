package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import org.json.*;

/** The in-memory store behind ShopServer (loaded from seed.json) and the handler of every call. */
final class Shop {
  /** A refusal; it becomes {"datas":{"error":msg}}. */
  @SuppressWarnings("serial") static final class Fail extends Exception { Fail(String m) { super(m, null, false, false); } }
  /** One request: merged params, the login key, an uploaded avatar. */
  record Req(Map<String, String> p, String key, byte[] file) {
    String g(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
  }

  final Map<String, List<JSONObject>> t = new HashMap<>();
  final JSONObject store;
  final Set<String> synced = new HashSet<>();
  final Map<String, Integer> keys = new HashMap<>();
  final Map<Integer, byte[]> avatars = new HashMap<>();
  final Map<String, String> sms = new HashMap<>(); // mobile -> the code last sent to it
  final long boot = now();
  int seq;

  Shop() throws Exception {
    JSONObject s;
    try (var in = ShopServer.class.getResourceAsStream("seed.json")) { s = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
    store = s.getJSONObject("store");
    for (String k : names(s)) { // a list of objects, or a table {"cols":[..],"rows":[[..]]} whose null cells are left out
      JSONArray a = s.optJSONArray(k); JSONObject tb = s.optJSONObject(k);
      if (tb != null && tb.has("rows")) {
        a = new JSONArray(); JSONArray c = tb.getJSONArray("cols"), rows = tb.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
          var o = new JSONObject(); var row = rows.getJSONArray(i);
          for (int j = 0; j < c.length(); j++) if (!row.isNull(j)) o.put(c.getString(j), row.get(j));
          a.put(o);
        }
      }
      if (a != null) for (int i = 0; i < a.length(); i++) if (a.opt(i) instanceof JSONObject o) { t(k).add(o); rel(o); } else synced.add(a.optString(i));
    }
    for (var o : t("orders")) fill(o);
  }

  /** Seed times are seconds from start-up (0 = none); they become unix seconds. */
  void rel(JSONObject o) throws JSONException {
    for (String k : names(o)) {
      Object v = o.opt(k);
      if (v instanceof JSONArray a) { for (int i = 0; i < a.length(); i++) if (a.opt(i) instanceof JSONObject c) rel(c); }
      else if (v instanceof Number n && n.longValue() != 0 && k.matches(".*(time|date|Date)")) o.put(k, boot + n.longValue());
    }
  }

  // ---- helpers ----
  static String S(JSONObject o, String k) { return o.optString(k); }
  static int I(JSONObject o, String k) { return o.optInt(k); }
  static long L(JSONObject o, String k) { return o.optLong(k); }
  static double D(JSONObject o, String k) { return o.optDouble(k, 0); }
  static long now() { return System.currentTimeMillis() / 1000; }
  static void chk(boolean bad, String m) throws Fail { if (bad) throw new Fail(m); }
  static List<String> names(JSONObject o) { List<String> l = new ArrayList<>(); o.keys().forEachRemaining(l::add); return l; }
  /** J("a b", x, y) = {"a":x,"b":y} */
  static JSONObject J(String keys, Object... v) throws JSONException {
    var j = new JSONObject(); String[] k = keys.split(" ");
    for (int i = 0; i < k.length; i++) j.put(k[i], v[i]);
    return j;
  }
  static JSONObject msg(String s) throws JSONException { return J("msg", s); }
  static JSONArray arr(Collection<?> c) { var a = new JSONArray(); c.forEach(a::put); return a; }
  static String m(double v) { return String.format(Locale.ROOT, "%.2f", v); }
  static int n(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }
  static String md5(String s) throws Exception {
    var b = new StringBuilder();
    for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
    return b.toString();
  }
  static String day(long t) {
    var f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai")); return f.format(new Date(t * 1000));
  }
  List<JSONObject> t(String n) { return t.computeIfAbsent(n, x -> new ArrayList<>()); }
  static boolean eq(JSONObject o, String f, Object v) { return S(o, f).equals(String.valueOf(v)); }
  JSONObject find(String tab, String f, Object v) { for (var o : t(tab)) if (eq(o, f, v)) return o; return null; }
  List<JSONObject> where(String tab, String f, Object v) { List<JSONObject> l = new ArrayList<>(); for (var o : t(tab)) if (eq(o, f, v)) l.add(o); return l; }
  JSONObject mine(String tab, String f, Object v, JSONObject me) { var o = find(tab, f, v); return o != null && eq(o, "member_id", I(me, "member_id")) ? o : null; }
  int nid(String tab, String f) { int x = 0; for (var o : t(tab)) x = Math.max(x, I(o, f)); return x + 1; }
  JSONObject goods(Object id) { return find("goods", "goods_id", id); }
  JSONObject member(int id) { return find("members", "member_id", id); }
  JSONObject tpl(Object id) { return find("voucher_templates", "t_id", id); }
  JSONObject groupbuy(Object id) { return find("pintuan", "groupbuy_id", id); }
  static String gimg(Object id) { return "/img/g" + id + ".png"; }
  static String nick(JSONObject me) { String s = S(me, "truename"); return s.isEmpty() ? S(me, "username") : s; }
  static String avatar(JSONObject me) { String s = S(me, "avatar"); return s.isEmpty() ? "/img/avatar" + I(me, "member_id") + ".png" : s; }

  // ---- catalogue ----
  /** A goods attribute, else its class's (brand, taste, package, net content, quality). */
  String attr(JSONObject g, String k) { var c = find("classes", "gc_id", I(g, "gc_id")); return g.optString(k, c == null ? "" : S(c, k)); }
  boolean inClass(JSONObject g, String gc) {
    for (var c = find("classes", "gc_id", I(g, "gc_id")); c != null; c = find("classes", "gc_id", I(c, "parent"))) if (eq(c, "gc_id", gc)) return true;
    return false;
  }
  JSONObject listItem(JSONObject g) throws JSONException {
    int id = I(g, "goods_id");
    return J("goods_id goods_commonid goods_name goods_price goods_marketprice goods_image goods_image_url goods_salenum evaluation_good_star evaluation_count"
        + " is_virtual is_presell is_fcode have_gift group_flag xianshi_flag gc_id dist_id", id, id, S(g, "goods_name"), S(g, "goods_price"),
        S(g, "goods_marketprice"), gimg(id), gimg(id), I(g, "goods_salenum"), g.optInt("evaluation_good_star", 5), I(g, "evaluation_count"),
        "0", "0", "0", "0", find("pintuan", "goods_id", id) != null ? "1" : "0", "0", I(g, "gc_id"), I(g, "dist_id"));
  }
  JSONObject goodsInfo(JSONObject g) throws JSONException {
    int id = I(g, "goods_id"); double p = D(g, "goods_price"), mp = g.optDouble("goods_marketprice", p);
    var d = find("districts", "dist_id", I(g, "dist_id")); int root = I(g, "gc_id");
    for (var c = find("classes", "gc_id", root); c != null && I(c, "parent") != 0; c = find("classes", "gc_id", root)) root = I(c, "parent");
    var i = J("goods_id goods_name goods_jingle goods_price goods_marketprice goods_promotion_price goods_costprice goods_discount goods_storage goods_salenum"
        + " goods_click goods_freight gc_id_1 gc_id_2 gc_id_3 store_id is_pick pick_address goods_flag goods_from goods_package goods_net_content goods_quality"
        + " brand_name goods_taste evaluation_good_star evaluation_count", id, S(g, "goods_name"), "广西地道" + attr(g, "goods_taste") + "特产", m(p), m(mp),
        m(p), m(p * 0.6), String.valueOf(Math.round(p * 100 / mp)), I(g, "goods_storage"), I(g, "goods_salenum"), I(g, "goods_click"),
        g.optString("goods_freight", "0.00"), root, I(g, "gc_id"), I(g, "gc_id"), 1, I(g, "is_pick"), S(store, "pick_address"), S(g, "goods_flag"),
        d == null ? "" : "广西" + S(d, "dist_name"), attr(g, "goods_package"), attr(g, "goods_net_content"), attr(g, "goods_quality"), attr(g, "brand_name"),
        attr(g, "goods_taste"), g.optInt("evaluation_good_star", 5), I(g, "evaluation_count"));
    for (String k : ("goods_collect is_fcode is_virtual plateid_bottom goods_storage_alarm virtual_invalid_refund transport_id is_presell goods_promotion_type"
        + " is_appoint is_own_shop goods_vat virtual_limit plateid_top have_gift color_id virtual_indate").split(" ")) i.put(k, "0");
    for (String k : ("goods_url appoint_satedate goods_attr spec_value mobile_body goods_serial presell_deliverdate goods_spec goods_specname transport_title"
        + " spec_name goods_stcids").split(" ")) i.put(k, "");
    return i;
  }
  JSONObject storeInfo() throws JSONException {
    return J("store_id store_name store_phone store_qq store_ww avatar member_id member_name", 1, S(store, "store_name"), S(store, "store_phone"),
        S(store, "store_qq"), S(store, "store_ww"), S(store, "avatar"), I(store, "member_id"), S(store, "member_name"));
  }
  String body(JSONObject g, String base) {
    int id = I(g, "goods_id");
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>" + S(g, "goods_name") + "</h3><p>品牌：" + attr(g, "brand_name")
        + "　口味：" + attr(g, "goods_taste") + "　净含量：" + attr(g, "goods_net_content") + "g　保质期：" + attr(g, "goods_quality") + "天</p><img src=\""
        + base + gimg(id) + "\" width=\"100%\"><img src=\"" + base + "/img/g" + id + "_2.png\" width=\"100%\"></body></html>";
  }
  /** A home slot (prefix had, ad or spad) with every key the app reads; a slot whose p_id is a goods takes its name, price and image. */
  JSONObject slot(JSONObject e, String p) throws JSONException {
    var r = new JSONObject(e.toString());
    var g = p.equals("ad") ? null : goods(I(e, p + "_id"));
    String name = g != null ? S(g, "goods_name") : e.optString(p + "_name", S(e, p + "_title"));
    var d = J("_title _name _img _url _id _price _spec _type", name, name, g != null ? gimg(I(g, "goods_id")) : "/img/" + p + I(e, "id") + ".png", "",
        I(e, "id"), g != null ? S(g, "goods_price") : "", "", "1");
    for (String k : names(d)) if (!r.has(p + k)) r.put(p + k, d.get(k));
    return r;
  }

  // ---- buying and orders ----
  /** A goods, or a bundle (bl_id) sold as one item, in the shape of a checkout line. */
  JSONObject item(int id) throws JSONException {
    String k = "goods_id goods_name goods_price gc_id goods_freight goods_storage is_pick bl_id image";
    var g = goods(id);
    if (g != null) return J(k, id, S(g, "goods_name"), S(g, "goods_price"), I(g, "gc_id"), g.optString("goods_freight", "0.00"), I(g, "goods_storage"),
        I(g, "is_pick"), 0, gimg(id));
    var b = find("bundlings", "bl_id", id);
    if (b == null) return null;
    var bg = b.getJSONArray("goods"); double sum = 0; int st = Integer.MAX_VALUE, pick = 1;
    for (int i = 0; i < bg.length(); i++) {
      var x = goods(bg.getJSONArray(i).optInt(0)); sum += bg.getJSONArray(i).optDouble(1);
      st = Math.min(st, I(x, "goods_storage")); pick &= I(x, "is_pick");
    }
    var g0 = goods(bg.getJSONArray(0).optInt(0));
    return J(k, id, S(b, "bl_name"), m(sum), I(g0, "gc_id"), S(b, "bl_freight"), st, pick, id, gimg(I(g0, "goods_id")));
  }
  /** Takes (sign -1) or gives back (+1) a line's stock; a bundle's from each of its goods. */
  void stock(JSONObject line, int sign) throws JSONException {
    var b = find("bundlings", "bl_id", I(line, "bl_id"));
    var ids = b == null ? new JSONArray().put(new JSONArray().put(I(line, "goods_id"))) : b.getJSONArray("goods");
    for (int i = 0; i < ids.length(); i++) {
      var g = goods(ids.getJSONArray(i).optInt(0));
      g.put("goods_storage", I(g, "goods_storage") + sign * I(line, "goods_num"));
    }
  }
  int province(int areaId) {
    for (var a = find("areas", "area_id", areaId); a != null; a = find("areas", "area_id", I(a, "parent"))) if (I(a, "parent") == 0) return I(a, "area_id");
    return 0;
  }
  /** Freight: the lines' goods_freight, plus 5.00 outside the store's province. */
  double freight(List<JSONObject> lines, int prov) {
    double f = 0; for (var l : lines) f += D(l, "goods_freight");
    return f > 0 && prov != I(store, "province_id") ? f + 5 : f;
  }
  /** Seed orders hold lines and times only: this adds names, prices, amounts and the receiver. */
  void fill(JSONObject o) throws JSONException {
    var gl = o.getJSONArray("goods"); double amt = 0; List<JSONObject> ls = new ArrayList<>();
    for (int i = 0; i < gl.length(); i++) {
      var l = gl.getJSONObject(i); var it = item(I(l, "goods_id"));
      for (String k : "goods_name goods_price gc_id bl_id goods_freight".split(" ")) if (!l.has(k)) l.put(k, it.get(k));
      amt += D(l, "goods_pay_price") * I(l, "goods_num"); ls.add(l);
    }
    var a = find("addresses", "address_id", I(o, "address_id"));
    if (!o.has("goods_amount")) {
      double fee = a == null ? 0 : freight(ls, I(a, "province_id"));
      o.put("goods_amount", m(amt)).put("shipping_fee", m(fee)).put("voucher_price", "0.00").put("order_amount", m(amt + fee));
    }
    if (a != null && !o.has("reciver"))
      o.put("reciver", J("true_name mob_phone area_info address", S(a, "true_name"), S(a, "mob_phone"), S(a, "area_info"), S(a, "address")));
  }
  /** 1 succeeded (full), 0 failed (ended first), 2 in progress; -1 reserved by start_a_team, no order yet. */
  int teamStatus(JSONObject tm) {
    int n = tm.optJSONArray("members").length();
    return n == 0 ? -1 : n >= I(groupbuy(I(tm, "groupbuy_id")), "team_num") ? 1 : L(tm, "end_time") < now() ? 0 : 2;
  }
  static final String[] STATE = {"已取消", "待付款", "待发货", "待收货", "已完成"};
  JSONObject orderJson(JSONObject o) throws JSONException {
    int st = I(o, "order_state"), id = I(o, "order_id"), mid = I(o, "member_id");
    var rc = o.optJSONObject("reciver") == null ? new JSONObject() : o.getJSONObject("reciver");
    JSONArray eg = new JSONArray(), gl = o.getJSONArray("goods");
    for (int i = 0; i < gl.length(); i++) {
      var l = gl.getJSONObject(i);
      String img = I(l, "bl_id") > 0 ? S(item(I(l, "goods_id")), "image") : gimg(I(l, "goods_id"));
      eg.put(J("rec_id order_id goods_id goods_name goods_price goods_num goods_image goods_pay_price store_id buyer_id goods_type promotions_id commis_rate"
          + " gc_id goods_image_url", id * 100 + i, id, I(l, "goods_id"), S(l, "goods_name"), S(l, "goods_price"), I(l, "goods_num"), img,
          S(l, "goods_pay_price"), 1, mid, I(o, "team_id") > 0 ? "5" : I(l, "bl_id") > 0 ? "4" : "1", Math.max(I(l, "bl_id"), I(o, "groupbuy_id")), "0",
          I(l, "gc_id"), img));
    }
    var r = J("order_id order_sn pay_sn store_id store_name buyer_id buyer_name buyer_email add_time payment_code payment_name payment_time finnshed_time"
        + " goods_amount order_amount rcb_amount pd_amount shipping_fee evaluation_state order_state refund_state lock_state delete_state refund_amount"
        + " delay_time order_from shipping_code state_desc extend_order_goods", id, String.valueOf(8000000000L + id), S(o, "pay_sn"), 1,
        S(store, "store_name"), mid, S(member(mid), "username"), "", L(o, "add_time"), "online", "在线付款", L(o, "payment_time"), L(o, "finnshed_time"),
        S(o, "goods_amount"), S(o, "order_amount"), "0.00", "0.00", S(o, "shipping_fee"), I(o, "evaluation_state"), st, I(o, "refund_state"),
        I(o, "lock_state"), I(o, "delete_state"), o.optString("refund_amount", "0.00"), "0", "2", S(o, "shipping_code"), STATE[Math.min(st / 10, 4)], eg);
    r.put("extend_order_common", J("shipping_time shipping_express_id evaluation_time evalseller_state evalseller_time order_message order_pointscount"
        + " voucher_price voucher_code deliver_explain daddress_id reciver_name reciver_info", L(o, "shipping_time"), S(o, "express_name").isEmpty() ? "0" : "1",
        L(o, "evaluation_time"), "0", "0", "", "0", S(o, "voucher_price"), S(o, "voucher_code"), "", "0", S(rc, "true_name"),
        J("phone mob_phone tel_phone address area street reciver_name", S(rc, "mob_phone"), S(rc, "mob_phone"), "", S(rc, "area_info") + " " + S(rc, "address"),
            S(rc, "area_info"), S(rc, "address"), S(rc, "true_name"))));
    var tm = find("teams", "team_id", I(o, "team_id"));
    if (tm != null) {
      int ts = teamStatus(tm), size = I(groupbuy(I(tm, "groupbuy_id")), "team_num"), n = tm.getJSONArray("members").length();
      r.put("team_id", I(tm, "team_id")).put("groupbuy_mem_info", J("member_name content team_number record_num groupbuy_status", nick(member(I(tm, "lead_id"))),
          ts == 1 ? "拼团成功" : ts == 0 ? "拼团失败" : "拼团中，还差" + (size - n) + "人", size, n, Math.max(ts, 0)));
    }
    return r;
  }
  /** Orders, newest first, grouped by pay_sn. */
  JSONArray grouped(List<JSONObject> os) throws JSONException {
    os.sort((a, b) -> Long.compare(L(b, "add_time"), L(a, "add_time")));
    Map<String, JSONObject> g = new LinkedHashMap<>();
    for (var o : os) {
      var x = g.get(S(o, "pay_sn"));
      if (x == null) g.put(S(o, "pay_sn"), x = J("pay_sn add_time order_list", S(o, "pay_sn"), L(o, "add_time"), new JSONArray()));
      x.getJSONArray("order_list").put(orderJson(o));
    }
    return arr(g.values());
  }
  /** Checkout lines: ifcart=1 "cart_id|qty,.."; else "goods_id|qty" or gift ids "lottery_gift_id,..". */
  List<JSONObject> lines(JSONObject me, String ifcart, String cartId) throws Exception {
    List<JSONObject> out = new ArrayList<>();
    for (String seg : cartId.split(",")) {
      String[] a = seg.trim().split("\\|");
      if (a[0].isEmpty()) continue;
      JSONObject it; int q;
      if ("1".equals(ifcart)) {
        var c = mine("cart", "cart_id", n(a[0]), me);
        chk(c == null, "购物车商品不存在");
        it = item(I(c, "goods_id")).put("cart_id", I(c, "cart_id")); q = a.length > 1 ? n(a[1]) : I(c, "goods_num");
      } else if (a.length > 1) {
        it = item(n(a[0])); q = n(a[1]);
        chk(it == null, "商品不存在");
      } else {
        var lg = gift(me, a[0]);
        chk(lg == null || !eq(lg, "type", "0") || I(lg, "used") == 1, "礼品不存在或已兑换");
        it = item(I(lg, "goods_id")).put("goods_price", "0.00").put("gift_id", I(lg, "lottery_gift_id")); q = lg.optInt("gift_num", 1);
      }
      chk(q < 1, "购买数量不正确");
      out.add(it.put("goods_num", q));
    }
    chk(out.isEmpty(), "请选择商品");
    return out;
  }
  static JSONObject addrJson(JSONObject a) throws JSONException { return new JSONObject(a.toString()).put("dlyp_id", "0"); }
  JSONObject defAddr(JSONObject me) {
    var l = where("addresses", "member_id", I(me, "member_id"));
    for (var a : l) if (I(a, "is_default") == 1) return a;
    return l.isEmpty() ? null : l.get(0);
  }
  /** 1 unused, 2 used, 3 expired (also an unused one past its template's end date). */
  int vstate(JSONObject v) {
    int s = I(v, "voucher_state");
    return s == 1 && L(tpl(I(v, "voucher_t_id")), "end_date") < now() ? 3 : s;
  }
  /** The buy_step1 reply (start_a_team and join_a_team too). */
  JSONObject checkout(JSONObject me, List<JSONObject> ls, String ifcart, String cartId) throws Exception {
    double total = 0; var gl = new JSONArray(); int pick = 1;
    for (var l : ls) {
      double p = D(l, "goods_price"); int q = I(l, "goods_num"), id = I(l, "goods_id"); total += p * q; pick &= I(l, "is_pick");
      gl.put(J("goods_num goods_id goods_commonid gc_id store_id goods_name goods_price store_name goods_image transport_id goods_freight goods_vat goods_storage"
          + " goods_storage_alarm is_fcode have_gift cart_id bl_id goods_total goods_image_url", q, id, id, I(l, "gc_id"), 1, S(l, "goods_name"), m(p),
          S(store, "store_name"), S(l, "image"), "0", S(l, "goods_freight"), "0", I(l, "goods_storage"), "0", "0", "0", I(l, "cart_id"), I(l, "bl_id"), m(p * q),
          S(l, "image")));
    }
    var vl = new JSONObject();
    for (var v : where("vouchers", "member_id", I(me, "member_id"))) {
      var tp = tpl(I(v, "voucher_t_id")); String tid = S(tp, "t_id");
      if (vstate(v) == 1 && D(tp, "limit") <= total && !vl.has(tid))
        vl.put(tid, J("voucher_t_id voucher_id voucher_title voucher_desc desc voucher_price voucher_store_id voucher_limit voucher_end_date", tid,
            I(v, "voucher_id"), S(tp, "title"), S(tp, "desc"), S(tp, "title") + " " + S(tp, "desc"), m(D(tp, "price")), "1", m(D(tp, "limit")), L(tp, "end_date")));
    }
    var s1 = J("goods_list store_goods_total store_name store_mansong_rule_list", gl, m(total), S(store, "store_name"), new JSONArray());
    if (vl.length() > 0) s1.put("store_voucher_list", vl);
    var a = defAddr(me);
    String hash = Base64.getEncoder().encodeToString((ifcart + ";" + cartId).getBytes(StandardCharsets.UTF_8));
    return J("store_cart_list address_info freight_total v_t_id freight_hash vat_hash offpay_hash offpay_hash_batch is_pick pick_address", J("1", s1),
        a == null ? new JSONObject() : addrJson(a), J("1", m(freight(ls, a == null ? 0 : I(a, "province_id")))), String.join(",", names(vl)), hash,
        md5(hash + "vat"), md5(hash + "offpay"), md5(hash + "batch"), pick == 1 ? "true" : "false", S(store, "pick_address"));
  }
  /** Creates an unpaid order (state 10); takes the stock, the voucher and the gifts. */
  JSONObject placeOrder(JSONObject me, List<JSONObject> ls, Req r, int team, int gb) throws Exception {
    boolean pick = "1".equals(r.g("is_pick")) || "自提".equals(r.g("address_id"));
    var a = pick ? null : mine("addresses", "address_id", n(r.g("address_id")), me);
    chk(!pick && a == null, "请选择收货地址");
    chk(pick && ls.stream().anyMatch(l -> I(l, "is_pick") == 0), "该商品不支持自提");
    double total = 0;
    for (var l : ls) {
      chk(I(l, "goods_storage") < I(l, "goods_num"), S(l, "goods_name") + " 库存不足");
      total += D(l, "goods_price") * I(l, "goods_num");
    }
    JSONObject v = null, tp = null;
    if (!r.g("voucher").isEmpty()) {
      String tid = r.g("voucher").split("\\|")[0];
      for (var x : where("vouchers", "member_id", I(me, "member_id"))) if (eq(x, "voucher_t_id", tid) && vstate(x) == 1) v = x;
      tp = v == null ? null : tpl(tid);
      chk(tp == null || D(tp, "limit") > total, "代金券不可用");
    }
    double fee = pick ? 0 : freight(ls, I(a, "province_id")), vp = tp == null ? 0 : D(tp, "price");
    var gl = new JSONArray();
    for (var l : ls) {
      gl.put(J("goods_id goods_num goods_pay_price goods_name goods_price gc_id bl_id gift_id goods_freight", I(l, "goods_id"), I(l, "goods_num"),
          m(D(l, "goods_price")), S(l, "goods_name"), l.has("gift_id") || team > 0 ? S(item(I(l, "goods_id")), "goods_price") : S(l, "goods_price"),
          I(l, "gc_id"), I(l, "bl_id"), I(l, "gift_id"), S(l, "goods_freight")));
      stock(l, -1);
      if (l.has("gift_id")) find("lottery_gifts", "lottery_gift_id", I(l, "gift_id")).put("used", 1);
    }
    int id = nid("orders", "order_id");
    var o = J("order_id pay_sn member_id order_state add_time address_id goods team_id groupbuy_id goods_amount shipping_fee voucher_price order_amount"
        + " voucher_id voucher_code", id, String.valueOf(now() * 1000 + seq++ % 1000), I(me, "member_id"), 10, now(), a == null ? 0 : I(a, "address_id"), gl,
        team, gb, m(total), m(fee), m(vp), m(Math.max(0, total + fee - vp)), v == null ? 0 : I(v, "voucher_id"), v == null ? "" : S(v, "voucher_code"));
    fill(o);
    if (v != null) v.put("voucher_state", 2).put("order_id", id);
    t("orders").add(o);
    return o;
  }
  /** Why this member can't join this team, or null. */
  String canJoin(JSONObject me, JSONObject tm) {
    int s = tm == null ? -1 : teamStatus(tm), mid = I(me, "member_id");
    if (s == -1) return "拼团不存在";
    if (s != 2) return s == 1 ? "该团人数已满" : "该团已结束";
    if (I(tm, "lead_id") == mid) return "不能参加自己发起的团";
    var ms = tm.optJSONArray("members");
    for (int i = 0; i < ms.length(); i++) if (ms.optJSONObject(i).optInt("member_id") == mid) return "您已参加该团";
    return null;
  }
  JSONObject teamJson(JSONObject tm) throws JSONException {
    var lead = member(I(tm, "lead_id")); var gb = groupbuy(I(tm, "groupbuy_id"));
    return J("team_id groupbuy_id lead_id lead_name record_num team_number start_time end_time status goods_id mem_url lead_avatar", I(tm, "team_id"),
        I(tm, "groupbuy_id"), I(lead, "member_id"), nick(lead), tm.getJSONArray("members").length(), I(gb, "team_num"), L(tm, "start_time"),
        L(tm, "end_time"), Math.max(teamStatus(tm), 0), I(gb, "goods_id"), avatar(lead), avatar(lead));
  }
  /** A lottery gift of this member (through its gift record), unless the record has expired. */
  JSONObject gift(JSONObject me, String lgid) {
    var lg = find("lottery_gifts", "lottery_gift_id", n(lgid)); var rec = lg == null ? null : find("gift_records", "giftNo", S(lg, "giftNo"));
    return rec != null && eq(rec, "userCode", S(me, "username")) && !recState(rec).equals("expired") ? lg : null;
  }
  void issue(JSONObject me, JSONObject tp) throws JSONException {
    int id = nid("vouchers", "voucher_id");
    t("vouchers").add(J("voucher_id voucher_t_id member_id voucher_state voucher_code add_time", id, I(tp, "t_id"), I(me, "member_id"), 1,
        String.format("V%04d%06d", I(tp, "t_id"), id), now()));
  }
  JSONObject login(JSONObject me) throws Exception {
    String k = md5(S(me, "username") + System.nanoTime() + Math.random());
    keys.put(k, I(me, "member_id"));
    return J("username key userid", S(me, "username"), k, I(me, "member_id"));
  }

  // ---- the mobile API ----
  synchronized Object api(String act, String op, Req r, String base) throws Exception {
    var me = keys.containsKey(r.key()) ? member(keys.get(r.key())) : null;
    chk((act.startsWith("member_") || act.equals("logout")) && me == null, "请登录");
    int mid = me == null ? 0 : I(me, "member_id");
    var a = new JSONArray();
    switch (act + "/" + op) {
      case "index/getClassList":
        for (var e : t("class_list")) a.put(new JSONObject(e.toString()).put("class_img", "/img/class" + I(e, "id") + ".png"));
        return J("class_list", a);
      case "index/getHadList": case "index/getAdList": case "index/getSpadList": { // all entries when the code is absent
        String p = op.equals("getHadList") ? "had" : op.equals("getAdList") ? "ad" : "spad", code = r.g(p + "_code");
        for (var e : t(p)) if (code.isEmpty() || eq(e, p + "_code", code)) a.put(slot(e, p));
        return new JSONObject().put(p + "_num", a.length()).put(p + "_list", a);
      }
      case "goods/goods_list": {
        String gc = r.g("gc_id"), kw = r.g("keyword").toLowerCase(), dist = r.g("dist_id"), ok = r.g("orderkey");
        List<JSONObject> l = new ArrayList<>();
        for (var g : t("goods"))
          if ((gc.isEmpty() || inClass(g, gc)) && (dist.isEmpty() || eq(g, "dist_id", dist)) && (!r.g("goods_commend").equals("1") || I(g, "goods_commend") == 1)
              && (S(g, "goods_name") + attr(g, "brand_name") + attr(g, "goods_taste")).toLowerCase().contains(kw)) l.add(g);
        String k = switch (ok) { case "1" -> "goods_salenum"; case "2" -> "goods_click"; case "3" -> "goods_price"; case "4" -> "evaluation_count"; default -> "goods_id"; };
        l.sort(Comparator.comparingDouble(g -> D(g, k)));
        if (!ok.equals("3") && !ok.isEmpty()) Collections.reverse(l); // 1 sales, 2 views, 4 popularity, 5 newest: descending; 3 price: ascending
        for (var g : l) a.put(listItem(g));
        return J("goods_list", a);
      }
      case "goods_class/index": {
        String gc = r.g("gc_id").isEmpty() ? "0" : r.g("gc_id");
        var l = where("classes", "parent", gc); var c = find("classes", "gc_id", gc);
        if (l.isEmpty() && c != null) l = where("classes", "parent", I(c, "parent")); // a leaf class lists its siblings
        for (var x : l) a.put(J("gc_id gc_name", I(x, "gc_id"), S(x, "gc_name")));
        return J("class_list", a);
      }
      case "goods/district_list":
        for (var d : t("districts")) for (var g : t("goods"))
          if (eq(g, "dist_id", I(d, "dist_id")) && (r.g("gc_id").isEmpty() || inClass(g, r.g("gc_id")))) { a.put(J("dist_id dist_name", I(d, "dist_id"), S(d, "dist_name"))); break; }
        return J("district_list", a);
      case "goods/goods_detail": case "goods/goods_body": {
        var g = goods(n(r.g("goods_id")));
        chk(g == null, "商品不存在");
        if (op.equals("goods_body")) return body(g, base);
        int id = I(g, "goods_id");
        g.put("goods_click", I(g, "goods_click") + 1);
        for (var x : where("goods", "gc_id", I(g, "gc_id"))) if (x != g && a.length() < 4) a.put(listItem(x));
        return J("goods_info spec_list goods_image spec_image gift_array store_info goods_commend_list", goodsInfo(g), new JSONObject(),
            gimg(id) + ",/img/g" + id + "_2.png,/img/g" + id + "_3.png", new JSONArray(), new JSONArray(), storeInfo(), a);
      }
      case "activity/index":
        for (var x : t("activities")) { var y = new JSONObject(x.toString()); y.remove("goods"); a.put(y); }
        return J("activity_list", a);
      case "activity/detail": {
        var x = find("activities", "activity_id", n(r.g("activity_id")));
        chk(x == null, "活动不存在");
        var gs = x.getJSONArray("goods");
        for (int i = 0; i < gs.length(); i++)
          a.put(J("activity_detail_id activity_id item_id item_name store_id store_name activity_detail_state activity_detail_sort", I(x, "activity_id") * 100 + i,
              I(x, "activity_id"), gs.optInt(i), S(goods(gs.optInt(i)), "goods_name"), 1, S(store, "store_name"), "1", i));
        return J("activity_detail_list", a);
      }
      case "bundling/bundling_list":
        for (var b : t("bundlings"))
          a.put(J("bl_id bl_name bl_discount_price bl_freight bl_state store_id", I(b, "bl_id"), S(b, "bl_name"), S(item(I(b, "bl_id")), "goods_price"),
              S(b, "bl_freight"), "1", 1));
        return J("bundling_list", a);
      case "bundling/bundling_goods": {
        var b = find("bundlings", "bl_id", n(r.g("bl_id")));
        chk(b == null, "优惠套装不存在");
        var gs = b.getJSONArray("goods");
        for (int i = 0; i < gs.length(); i++) {
          int id = gs.getJSONArray(i).optInt(0);
          a.put(J("goods_id goods_name goods_image bl_goods_price", id, S(goods(id), "goods_name"), gimg(id), gs.getJSONArray(i).optString(1)));
        }
        return J("bundling_goods", a);
      }
      case "goods_tp_list/goods_template_list": { // 0 banner, 1-3 vouchers, 4 and the next size-1 goods big, then small goods
        var tp = find("templates", "gt_class_id", r.g("gt_class_id"));
        var it = tp == null ? new JSONArray() : tp.getJSONArray("items");
        int big = 5;
        while (big < it.length() && it.getJSONObject(big).optInt("size") == 1) big++;
        for (int i = 0; i < it.length(); i++) {
          var x = it.getJSONObject(i); var g = goods(I(x, "goods_id"));
          var y = J("gs_tp_id goods_id gs_tp_image gs_tp_image_width gs_tp_image_height gt_class_id is_goods is_voucher goods_size is_adv adv_size voucher_t_id"
              + " goods_big_num goods_small_num", i + 1, I(x, "goods_id"), x.optString("img", g == null ? "" : gimg(I(g, "goods_id"))),
              I(x, "size") == 1 ? 640 : 320, 320, I(tp, "gt_class_id"), g == null ? "0" : "1", I(x, "voucher_t_id") > 0 ? "1" : "0", I(x, "size"), "0", "0",
              I(x, "voucher_t_id"), big - 5, it.length() - big);
          if (g != null) y.put("goods_name", S(g, "goods_name")).put("goods_price", S(g, "goods_price")).put("goods_image", gimg(I(g, "goods_id")));
          a.put(y);
        }
        return J("goods_tp_list", a);
      }
      case "groupbuy/groupbuy_list":
        for (var x : t("tuangou")) {
          var g = goods(I(x, "goods_id")); double gp = D(g, "goods_price"), p = D(x, "groupbuy_price"); int id = I(x, "groupbuy_id"), gid = I(g, "goods_id");
          a.put(J("groupbuy_id groupbuy_name start_time end_time goods_id goods_commonid goods_name store_id store_name goods_price groupbuy_price groupbuy_rebate"
              + " virtual_quantity upper_limit buyer_count buy_quantity groupbuy_intro state views class_id s_class_id groupbuy_image groupbuy_image1 remark", id,
              S(x, "groupbuy_name"), L(x, "start_time"), L(x, "end_time"), gid, gid, S(g, "goods_name"), 1, S(store, "store_name"), m(gp), m(p),
              String.format(Locale.ROOT, "%.1f", p * 10 / gp), I(x, "virtual_quantity"), I(x, "upper_limit"), I(x, "buyer_count"), I(x, "buyer_count"),
              S(x, "groupbuy_intro"), L(x, "end_time") < now() ? "32" : "20", I(g, "goods_click"), I(g, "gc_id"), I(g, "gc_id"),
              "/img/tuangou" + id + ".png", "/img/tuangou" + id + "_1.png", ""));
        }
        return J("groupbuy_list", a);
      case "groupbuy/show_groupbuy_list":
        for (var x : t("pintuan")) {
          var g = goods(I(x, "goods_id")); int gid = I(g, "goods_id");
          if (L(x, "end_time") < now() || !r.g("gc_id").isEmpty() && !inClass(g, r.g("gc_id"))) continue;
          var im = new JSONArray().put(gimg(gid));
          for (int i = 2; i <= I(x, "images"); i++) im.put("/img/g" + gid + "_" + i + ".png");
          a.put(J("groupbuy_id groupbuy_lead_price groupbuy_member_price goods_id goods_name goods_price count_down groupbuy_team_num goods_img",
              I(x, "groupbuy_id"), S(x, "lead_price"), S(x, "member_price"), gid, S(g, "goods_name"), S(g, "goods_price"), L(x, "end_time") - now(),
              I(x, "team_num"), im));
        }
        return J("groupbuy_list", a);
      case "groupbuy/groupbuy_goods_detail": {
        var x = groupbuy(n(r.g("groupbuy_id")));
        chk(x == null, "拼团活动不存在");
        var g = goods(I(x, "goods_id")); int id = I(g, "goods_id");
        var gi = goodsInfo(g).put("groupbuy_id", I(x, "groupbuy_id")).put("groupbuy_lead_price", S(x, "lead_price"))
            .put("groupbuy_member_price", S(x, "member_price")).put("groupbuy_team_num", I(x, "team_num")).put("goods_body", body(g, base));
        return J("goods_info goods_image goods_image_mobile store_info", gi, gimg(id), new JSONArray().put(gimg(id)).put("/img/g" + id + "_2.png"), storeInfo());
      }
      case "groupbuy/team_list": // datas is the array of open teams
        chk(groupbuy(n(r.g("groupbuy_id"))) == null, "拼团活动不存在");
        for (var tm : where("teams", "groupbuy_id", n(r.g("groupbuy_id")))) if (teamStatus(tm) == 2) a.put(teamJson(tm));
        return a;
      case "groupbuy/team_member": {
        var tm = find("teams", "team_id", n(r.g("team_id")));
        chk(tm == null, "拼团不存在");
        var ms = tm.getJSONArray("members");
        for (int i = 0; i < ms.length(); i++) {
          var x = member(ms.getJSONObject(i).optInt("member_id"));
          a.put(J("member_id member_name start_time mem_avatar lead_flag", I(x, "member_id"), nick(x), ms.getJSONObject(i).optLong("join_time"), avatar(x),
              I(x, "member_id") == I(tm, "lead_id") ? "1" : "0"));
        }
        return J("member_list", a);
      }
      // ---- login ----
      case "login/index": { // the password is md5(md5(plain)+username), kept and compared as sent
        var x = find("members", "username", r.g("username"));
        chk(x == null || !S(x, "password").equalsIgnoreCase(r.g("password")), "用户名或密码错误");
        return login(x);
      }
      case "login/smscode": case "login/checkMobile": { // the code is kept and "sent" as one line on stdout, never returned
        String mob = r.g("mobile"); boolean known = find("members", "username", mob) != null;
        chk(!mob.matches("1\\d{10}"), "请输入正确的手机号");
        chk(op.equals("smscode") && known, "该手机号已注册");
        chk(op.equals("checkMobile") && !known, "该手机号未注册");
        // A fresh six-digit code replaces any earlier one kept for this mobile, and it is only
        // printed to standard output, where an SMS service would text it to the phone.
        sms.put(mob, String.format("%06d", new Random().nextInt(1000000)));
        System.out.println("SMS " + mob + ": " + sms.get(mob));
        return J("mobile", mob);
      }
      case "login/register": { // "code": the SMS code last sent to the mobile, used up by a success
        String u = r.g("username").isEmpty() ? r.g("mobile") : r.g("username"), pw = r.g("password");
        chk(!u.matches("1\\d{10}"), "请输入正确的手机号");
        chk(pw.isEmpty() || !pw.equals(r.g("password_confirm")), "两次输入的密码不一致");
        chk(find("members", "username", u) != null, "该手机号已注册");
        chk(r.g("code").isEmpty() || !r.g("code").equals(sms.get(u)), "验证码错误");
        sms.remove(u);
        var x = J("member_id username password truename point predepoit avatar", nid("members", "member_id"), u, pw.toLowerCase(), "", 0, "0.00", "");
        t("members").add(x);
        return login(x);
      }
      case "login/reSetPassWord": { // "code": the SMS code last sent to the mobile, used up by a success
        var x = find("members", "username", r.g("mobile"));
        chk(x == null, "该手机号未注册");
        chk(r.g("password").isEmpty() || !r.g("password").equals(r.g("password_confirm")), "两次输入的密码不一致");
        chk(r.g("code").isEmpty() || !r.g("code").equals(sms.get(r.g("mobile"))), "验证码错误");
        sms.remove(r.g("mobile"));
        x.put("password", r.g("password").toLowerCase());
        keys.values().removeIf(v -> v == I(x, "member_id"));
        return msg("密码重置成功，请重新登录");
      }
      case "logout/index":
        keys.remove(r.key());
        return msg("退出成功");
      // ---- member ----
      case "member_index/index":
        return J("member_info", J("member_id user_name avatar point truename predepoit", mid, S(me, "username"), avatar(me), I(me, "point"),
            S(me, "truename"), me.optString("predepoit", "0.00")));
      case "member_index/msg_count": {
        int[] c = new int[5]; int gbc = 0, vc = 0;
        for (var o : where("orders", "member_id", mid)) {
          var tm = find("teams", "team_id", I(o, "team_id"));
          if (I(o, "delete_state") != 0) continue;
          if (tm != null) { gbc += teamStatus(tm) == 2 ? 1 : 0; continue; }
          int s = I(o, "order_state") / 10;
          if (I(o, "lock_state") == 0 && !(s == 4 && I(o, "evaluation_state") != 0)) c[s]++;
        }
        for (var v : where("vouchers", "member_id", mid)) if (vstate(v) == 1) vc++;
        return J("msg_count", J("wait_pay wait_send wait_receive wait_evaluate cart_count voucher_count groupbuy_count", c[1], c[2], c[3], c[4],
            where("cart", "member_id", mid).size(), vc, gbc));
      }
      case "member_index/modify_nickname":
        chk(r.g("truename").isEmpty(), "昵称不能为空");
        me.put("truename", r.g("truename"));
        return msg("昵称修改成功");
      case "member_index/modify_password":
        chk(!S(me, "password").equalsIgnoreCase(r.g("old_psw")), "原密码错误");
        chk(r.g("new_psw").isEmpty(), "新密码不能为空");
        me.put("password", r.g("new_psw").toLowerCase());
        return msg("密码修改成功");
      case "member_index/avatar_upload": // served back at /avatar/<member_id>_<n>.jpg
        chk(r.file() == null || r.file().length == 0, "请选择头像图片");
        avatars.put(mid, r.file());
        me.put("avatar", "/avatar/" + mid + "_" + seq++ + ".jpg");
        return J("msg avatar", "头像上传成功", S(me, "avatar"));
      // ---- addresses ----
      case "member_address/address_list":
        for (var x : where("addresses", "member_id", mid)) a.put(addrJson(x));
        return J("address_list", a);
      case "member_address/area_list": // no area_id: provinces
        for (var x : where("areas", "parent", r.g("area_id").isEmpty() ? "0" : r.g("area_id"))) a.put(J("area_id area_name", I(x, "area_id"), S(x, "area_name")));
        return J("area_list", a);
      case "member_address/address_add": case "member_address/address_edit": {
        boolean add = op.equals("address_add");
        var x = add ? J("address_id member_id", nid("addresses", "address_id"), mid) : mine("addresses", "address_id", n(r.g("address_id")), me);
        int pr = n(r.g("province_id")), ci = n(r.g("city_id")), ar = n(r.g("area_id"));
        JSONObject p = find("areas", "area_id", pr), c = find("areas", "area_id", ci), d = find("areas", "area_id", ar);
        chk(x == null, "地址不存在");
        chk(r.g("true_name").isEmpty(), "请填写收货人姓名");
        chk(!r.g("mob_phone").matches("1\\d{10}"), "请填写正确的手机号");
        chk(r.g("address").isEmpty(), "请填写详细地址");
        chk(p == null || c == null || d == null || I(c, "parent") != pr || I(d, "parent") != ci, "请选择所在地区");
        boolean def = r.g("is_default").equals("1") || where("addresses", "member_id", mid).isEmpty();
        if (def) for (var y : where("addresses", "member_id", mid)) y.put("is_default", 0);
        String info = r.g("area_info").isEmpty() ? S(p, "area_name") + " " + S(c, "area_name") + " " + S(d, "area_name") : r.g("area_info");
        var v = J("true_name mob_phone tel_phone province_id city_id area_id area_info address is_default", r.g("true_name"), r.g("mob_phone"),
            r.g("tel_phone"), pr, ci, ar, info, r.g("address"), def ? 1 : I(x, "is_default"));
        for (String k : names(v)) x.put(k, v.get(k));
        if (!add) return msg("编辑成功");
        t("addresses").add(x);
        return J("address_id", I(x, "address_id"));
      }
      case "member_address/address_del": {
        var x = mine("addresses", "address_id", n(r.g("address_id")), me);
        chk(x == null, "地址不存在");
        t("addresses").remove(x);
        var d = defAddr(me);
        if (d != null) d.put("is_default", 1);
        return msg("删除成功");
      }
      // ---- cart ----
      case "member_cart/cart_list": {
        double sum = 0;
        for (var c : where("cart", "member_id", mid)) {
          var it = item(I(c, "goods_id")); int q = I(c, "goods_num"); double p = D(it, "goods_price"); sum += p * q;
          a.put(J("cart_id buyer_id store_id store_name goods_id goods_name goods_price goods_num goods_image bl_id goods_storage goods_image_url goods_sum",
              I(c, "cart_id"), mid, 1, S(store, "store_name"), I(c, "goods_id"), S(it, "goods_name"), m(p), q, S(it, "image"), I(it, "bl_id"),
              I(it, "goods_storage"), S(it, "image"), m(p * q)));
        }
        return J("cart_list sum", a, m(sum));
      }
      case "member_cart/cart_add": { // goods_id may name a bundle (bl_id)
        var it = item(n(r.g("goods_id"))); int q = n(r.g("quantity"));
        chk(it == null, "商品不存在");
        chk(q < 1, "购买数量不正确");
        JSONObject c = null;
        for (var x : where("cart", "member_id", mid)) if (eq(x, "goods_id", I(it, "goods_id"))) c = x;
        int tot = q + (c == null ? 0 : I(c, "goods_num"));
        chk(tot > I(it, "goods_storage"), "库存不足");
        if (c != null) c.put("goods_num", tot);
        else t("cart").add(J("cart_id member_id goods_id goods_num bl_id", nid("cart", "cart_id"), mid, I(it, "goods_id"), tot, I(it, "bl_id")));
        return msg("添加购物车成功");
      }
      case "member_cart/cart_edit_quantity": {
        var c = mine("cart", "cart_id", n(r.g("cart_id")), me); int q = n(r.g("quantity"));
        chk(c == null, "购物车商品不存在");
        var it = item(I(c, "goods_id"));
        chk(q < 1, "购买数量不正确");
        chk(q > I(it, "goods_storage"), "库存不足");
        c.put("goods_num", q);
        return J("quantity goods_price total_price", q, S(it, "goods_price"), m(q * D(it, "goods_price")));
      }
      case "member_cart/cart_del": {
        var c = mine("cart", "cart_id", n(r.g("cart_id")), me);
        chk(c == null, "购物车商品不存在");
        t("cart").remove(c);
        return msg("删除成功");
      }
      // ---- buying ----
      case "member_buy/buy_step1":
        return checkout(me, lines(me, r.g("ifcart"), r.g("cart_id")), r.g("ifcart"), r.g("cart_id"));
      case "member_buy/change_address": { // freight_hash (from buy_step1) names the lines
        String[] h;
        try { h = new String(Base64.getDecoder().decode(r.g("freight_hash")), StandardCharsets.UTF_8).split(";", 2); } catch (IllegalArgumentException e) { h = new String[0]; }
        chk(h.length < 2, "参数错误");
        int city = n(r.g("city_id")), prov = province(city > 0 ? city : n(r.g("area_id")));
        return J("state content allow_offpay", "success", J("1", m(freight(lines(me, h[0], h[1]), prov))), "0");
      }
      case "member_buy/buy_step2": {
        var ls = lines(me, r.g("ifcart"), r.g("cart_id"));
        var o = placeOrder(me, ls, r, 0, 0);
        if (r.g("ifcart").equals("1")) for (var l : ls) t("cart").remove(find("cart", "cart_id", I(l, "cart_id")));
        return J("pay_sn order_id order_amount", S(o, "pay_sn"), I(o, "order_id"), S(o, "order_amount"));
      }
      case "member_buy/check_start_team": {
        var gb = groupbuy(n(r.g("groupbuy_id")));
        String why = gb == null ? "拼团活动不存在" : L(gb, "end_time") < now() ? "拼团活动已结束" : null;
        for (var tm : where("teams", "groupbuy_id", n(r.g("groupbuy_id"))))
          if (why == null && I(tm, "lead_id") == mid && teamStatus(tm) == 2) why = "您已有进行中的团，请等待成团";
        return why == null ? J("status msg", "success", "可以开团") : J("status msg", "fail", why);
      }
      case "member_buy/check_join_team": {
        String why = canJoin(me, find("teams", "team_id", n(r.g("team_id"))));
        return why == null ? J("status msg", "success", "可以参团") : J("status msg", "fail", why);
      }
      case "member_buy/start_a_team": case "member_buy/join_a_team": { // start reserves a team (no members until its order); join reads goods_list as {"0":..}
        boolean start = op.equals("start_a_team");
        var tm = start ? null : find("teams", "team_id", n(r.g("team_id")));
        var gb = groupbuy(start ? n(r.g("groupbuy_id")) : tm == null ? 0 : I(tm, "groupbuy_id"));
        String why = !start ? canJoin(me, tm) : gb == null ? "拼团活动不存在" : L(gb, "end_time") < now() ? "拼团活动已结束" : null;
        chk(why != null, why);
        if (start) {
          for (var x : where("teams", "groupbuy_id", I(gb, "groupbuy_id"))) if (I(x, "lead_id") == mid && teamStatus(x) == -1) tm = x;
          if (tm == null) t("teams").add(tm = J("team_id groupbuy_id lead_id start_time end_time members", nid("teams", "team_id"), I(gb, "groupbuy_id"), mid, 0, 0, new JSONArray()));
        }
        String cart = I(gb, "goods_id") + "|1";
        var ls = lines(me, "0", cart);
        ls.get(0).put("goods_price", S(gb, start ? "lead_price" : "member_price"));
        var res = checkout(me, ls, "0", cart).put("team_id", I(tm, "team_id"));
        var s1 = res.getJSONObject("store_cart_list").getJSONObject("1");
        if (!start) s1.put("goods_list", J("0", s1.getJSONArray("goods_list").get(0)));
        return res;
      }
      case "member_buy/groupbuy_buy_step2": { // the order takes a seat in the team at once; a full team has succeeded
        var tm = find("teams", "team_id", n(r.g("team_id")));
        boolean start = tm != null && teamStatus(tm) == -1;
        chk(start && I(tm, "lead_id") != mid, "拼团不存在");
        String why = start ? null : canJoin(me, tm);
        chk(why != null, why);
        var gb = groupbuy(I(tm, "groupbuy_id"));
        var ls = lines(me, "0", I(gb, "goods_id") + "|1");
        ls.get(0).put("goods_price", S(gb, start ? "lead_price" : "member_price"));
        var o = placeOrder(me, ls, r, I(tm, "team_id"), I(gb, "groupbuy_id"));
        tm.getJSONArray("members").put(J("member_id join_time", mid, now()));
        if (start) tm.put("start_time", now()).put("end_time", now() + gb.optInt("hours", 24) * 3600L);
        return J("pay_sn order_id team_id", S(o, "pay_sn"), I(o, "order_id"), I(tm, "team_id"));
      }
      case "member_payment/pay": { // a billing service that never completes: the order stays unpaid
        boolean any = false;
        for (var o : where("orders", "member_id", mid)) if (eq(o, "pay_sn", r.g("pay_sn"))) { any = true; chk(I(o, "order_state") == 10, "支付未完成"); }
        // Every path ends in a Fail, so even an order in state 10 gets an error reply and keeps
        // that state, where a payment service would go on to take the payment.
        throw new Fail(any ? "订单已支付" : "订单不存在");
      }
      // ---- orders ----
      case "member_order/order_list": case "member_order/groupbuy_order_list": {
        boolean gbl = op.equals("groupbuy_order_list");
        List<JSONObject> l = new ArrayList<>();
        for (var o : where("orders", "member_id", mid))
          if (I(o, "delete_state") == 0 && (I(o, "team_id") > 0) == gbl && (r.g("order_state").isEmpty() || eq(o, "order_state", r.g("order_state")))
              && (r.g("evaluation_state").isEmpty() || eq(o, "evaluation_state", n(r.g("evaluation_state"))))
              && (r.g("order_sn").isEmpty() || r.g("order_sn").equals(String.valueOf(8000000000L + I(o, "order_id"))))) l.add(o);
        return J("order_group_list", grouped(l));
      }
      case "member_order/order_cancel": case "member_order/order_delete": case "member_order/order_receive": case "member_order/drop_team_order":
      case "member_order/search_deliver": case "member_refund/add_refund_all": case "member_refund/view": case "member_evaluate/add":
        return orderOp(op, mine("orders", "order_id", n(r.g("order_id")), me), r);
      // ---- vouchers and gifts ----
      case "member_voucher/voucher_list":
        for (var v : where("vouchers", "member_id", mid)) {
          int s = vstate(v); var tp = tpl(I(v, "voucher_t_id"));
          if (r.g("voucher_state").isEmpty() || r.g("voucher_state").equals(String.valueOf(s)))
            a.put(J("voucher_id voucher_t_id voucher_code voucher_title voucher_desc voucher_price voucher_limit voucher_state voucher_state_text"
                + " voucher_start_date voucher_end_date voucher_store_id store_id store_name voucher_t_customimg", I(v, "voucher_id"), I(tp, "t_id"),
                S(v, "voucher_code"), S(tp, "title"), S(tp, "desc"), m(D(tp, "price")), m(D(tp, "limit")), s, s == 1 ? "未使用" : s == 2 ? "已使用" : "已过期",
                L(tp, "start_date"), L(tp, "end_date"), 1, 1, S(store, "store_name"), "/img/voucher" + I(tp, "t_id") + ".png"));
        }
        return J("voucher_list", a);
      case "member_voucher/voucher_get": { // voucher_id is a template id; one per member
        var tp = tpl(n(r.g("voucher_id")));
        chk(tp == null, "代金券不存在");
        chk(L(tp, "end_date") < now(), "代金券已过期");
        chk(I(tp, "giveout") >= I(tp, "total"), "代金券已领完");
        for (var v : where("vouchers", "member_id", mid)) chk(eq(v, "voucher_t_id", I(tp, "t_id")), "您已领取过该代金券");
        tp.put("giveout", I(tp, "giveout") + 1);
        issue(me, tp);
        return msg("领取成功");
      }
      case "member_voucher/voucher_del": {
        var v = mine("vouchers", "voucher_id", n(r.g("voucher_id")), me);
        chk(v == null, "代金券不存在");
        t("vouchers").remove(v);
        return msg("删除成功");
      }
      case "member_gifts/member_giftsList": { // giftsId is the giftNo of one of the member's gift records
        var rec = find("gift_records", "giftNo", r.g("giftsId"));
        chk(rec == null || !eq(rec, "userCode", S(me, "username")), "礼品不存在");
        for (var lg : where("lottery_gifts", "giftNo", r.g("giftsId"))) {
          if (I(lg, "used") == 1) continue;
          boolean v = eq(lg, "type", "1"); int num = lg.optInt("gift_num", 1);
          var x = v ? tpl(I(lg, "voucher_t_id")) : goods(I(lg, "goods_id"));
          String name = S(x, v ? "title" : "goods_name");
          a.put(J("lottery_gift_id type gift_num goods_id voucher_t_id goods_name goods_url gift_show_name", I(lg, "lottery_gift_id"), S(lg, "type"), num,
              I(lg, "goods_id"), I(lg, "voucher_t_id"), name, v ? "/img/voucher" + I(x, "t_id") + ".png" : gimg(I(x, "goods_id")),
              v ? name + " " + S(x, "desc") : name + " ×" + num));
        }
        return J("gift_list", a);
      }
      case "member_gifts/exchange_voucher": {
        List<JSONObject> l = new ArrayList<>();
        for (String s : r.g("gift_id").split(",")) {
          if (s.isBlank()) continue;
          var lg = gift(me, s.trim());
          chk(lg == null || !eq(lg, "type", "1") || I(lg, "used") == 1, "礼品不存在或已兑换");
          l.add(lg);
        }
        chk(l.isEmpty(), "请选择礼品");
        for (var lg : l) { issue(me, tpl(I(lg, "voucher_t_id"))); lg.put("used", 1); }
        return msg("兑换成功，代金券已放入您的账户");
      }
      default:
        throw new Fail("接口不存在");
    }
  }

  /** The calls on one of the member's orders (order_id). */
  Object orderOp(String op, JSONObject o, Req r) throws Exception {
    chk(o == null || I(o, "delete_state") != 0, "订单不存在");
    int st = I(o, "order_state"), mid = I(o, "member_id");
    var tm = find("teams", "team_id", I(o, "team_id"));
    switch (op) {
      case "order_cancel": { // 10 -> 0; stock, voucher and gifts come back
        chk(st != 10, "该订单不能取消");
        o.put("order_state", 0);
        var gl = o.getJSONArray("goods");
        for (int i = 0; i < gl.length(); i++) {
          stock(gl.getJSONObject(i), 1);
          var lg = find("lottery_gifts", "lottery_gift_id", I(gl.getJSONObject(i), "gift_id"));
          if (lg != null) lg.put("used", 0);
        }
        var v = find("vouchers", "voucher_id", I(o, "voucher_id"));
        if (v != null) v.put("voucher_state", 1).remove("order_id");
        return msg("订单取消成功");
      }
      case "order_delete": case "drop_team_order":
        chk(op.equals("order_delete") ? st != 0 && !(st == 40 && I(o, "evaluation_state") == 1) : tm == null, "该订单不能删除");
        chk(tm != null && teamStatus(tm) == 2, "拼团进行中，不能删除");
        o.put("delete_state", 1);
        return msg("删除成功");
      case "order_receive":
        chk(st != 30, "该订单不能确认收货");
        o.put("order_state", 40).put("finnshed_time", now());
        return msg("确认收货成功");
      case "add_refund_all": // a full refund of a paid order; the order is locked
        chk(st != 20 || I(o, "lock_state") != 0, "该订单不能退款");
        t("refunds").add(J("refund_id order_id member_id reason_info refund_amount add_time", nid("refunds", "refund_id"), I(o, "order_id"), mid,
            r.g("buyer_message").isEmpty() ? "买家申请退款" : r.g("buyer_message"), S(o, "order_amount"), now()));
        o.put("lock_state", 1).put("refund_state", 2).put("refund_amount", S(o, "order_amount"));
        return msg("退款申请已提交");
      case "view": { // a refund record, or the automatic refund of a failed group buy
        var f = find("refunds", "order_id", I(o, "order_id"));
        if (f != null) return J("refund", J("refund_id order_id reason_info refund_amount add_time", I(f, "refund_id"), I(f, "order_id"),
            S(f, "reason_info"), S(f, "refund_amount"), L(f, "add_time")));
        chk(tm == null || teamStatus(tm) != 0, "暂无退款信息");
        return J("refund", J("order_id reason_info refund_amount", I(o, "order_id"), st >= 20 ? "拼团失败，款项原路退回" : "拼团失败，订单未支付，无需退款",
            st >= 20 ? S(o, "order_amount") : "0.00"));
      }
      case "add": { // scores arrive as 1..6: clamp to 1..5
        chk(st != 40 || I(o, "evaluation_state") != 0, "该订单不能评价");
        var e = J("order_id member_id comment add_time", I(o, "order_id"), mid, r.g("comment"), now());
        for (String k : "score store_desccredit store_servicecredit store_deliverycredit".split(" ")) e.put(k, Math.max(1, Math.min(5, n(r.g(k)))));
        t("evaluations").add(e);
        o.put("evaluation_state", 1).put("evaluation_time", now());
        var gl = o.getJSONArray("goods");
        for (int i = 0; i < gl.length(); i++) {
          var g = goods(I(gl.getJSONObject(i), "goods_id"));
          if (g == null) continue;
          int c = I(g, "evaluation_count") + 1;
          g.put("evaluation_good_star", Math.round((g.optInt("evaluation_good_star", 5) * (c - 1) + I(e, "score")) / (float) c)).put("evaluation_count", c);
        }
        return msg("评价成功");
      }
      default: { // search_deliver: the tracking lines of a shipped order, newest first
        chk(st < 30 || S(o, "shipping_code").isEmpty(), "订单尚未发货");
        long s = L(o, "shipping_time"), now = now();
        String ex = o.optString("express_name", "快递"), to = o.optJSONObject("reciver") == null ? "收货地" : S(o.getJSONObject("reciver"), "area_info");
        List<String> l = new ArrayList<>(List.of(day(s) + " 卖家已发货，" + ex + " 运单号 " + S(o, "shipping_code")));
        if (s + 7200 < now) l.add(day(s + 7200) + " " + ex + " 已揽收");
        if (s + 86400 < now) l.add(day(s + 86400) + " 快件已到达转运中心");
        if (s + 2 * 86400 < now) l.add(day(s + 2 * 86400) + " 快件已到达 " + to + "，正在派送");
        if (st == 40) l.add(day(L(o, "finnshed_time")) + " 已签收，感谢使用" + ex);
        Collections.reverse(l);
        return J("express_name shipping_code deliver_info", ex, S(o, "shipping_code"), arr(l));
      }
    }
  }

  // ---- the gift/sync server: identity is userCode (the member's username) ----
  synchronized JSONObject open(String op, JSONObject b) throws Exception {
    String u = b.optString("userCode");
    if (u.isEmpty()) return J("ret msg", 1, "用户名不能为空");
    var a = new JSONArray();
    switch (op) {
      case "regist":
        if (find("members", "username", u) == null) return J("ret msg", -1, "用户不存在");
        return synced.add(u) ? J("ret msg", 0, "同步成功") : J("ret msg", 2, "用户已存在");
      case "asyncActivityToApp": // the activities the user has gift records in
        for (var x : t("gift_activities")) {
          int num = 0;
          for (var rec : where("gift_records", "activityId", S(x, "activityId"))) if (eq(rec, "userCode", u)) num++;
          if (num > 0) a.put(J("activityId titleName activityCode isExpired exchageDate exchageStartDate type cover isLottery num", S(x, "activityId"),
              S(x, "titleName"), S(x, "activityCode"), L(x, "exchageDate") < now() ? "Y" : "N", day(L(x, "exchageDate")).substring(0, 10),
              day(L(x, "exchageStartDate")).substring(0, 10), S(x, "type"), S(x, "cover"), S(x, "isLottery"), num));
        }
        return J("ret data", 0, J("activity", a));
      case "asyncGiftToApp": { // disabled gifts: type "B" exchanged, "A" expired
        var dis = new JSONArray();
        for (var rec : where("gift_records", "userCode", u)) {
          if (!b.optString("activityId").isEmpty() && !eq(rec, "activityId", b.optString("activityId"))) continue;
          String st = recState(rec);
          (st.equals("available") ? a : dis).put(J("recordId giftNo giftName type date status", S(rec, "recordId"), S(rec, "giftNo"), S(rec, "giftName"),
              st.equals("available") ? S(rec, "type") : st.equals("exchanged") ? "B" : "A", day(L(rec, "date")).substring(0, 10), st));
        }
        return J("ret data", 0, J("availableGift disabledGift", a, dis));
      }
      case "exchangeGifts": {
        var rec = find("gift_records", "recordId", b.optString("recordId"));
        if (rec == null || !eq(rec, "userCode", u) || !recState(rec).equals("available")) return J("ret msg", 1, "礼品不存在或不可兑换");
        rec.put("status", "exchanged").put("date", now());
        return J("ret msg", 0, "兑换成功");
      }
      default:
        return J("ret msg", -1, "接口不存在");
    }
  }
  /** available, exchanged or expired (an available record whose activity's exchange date has passed). */
  String recState(JSONObject rec) {
    var x = find("gift_activities", "activityId", S(rec, "activityId"));
    String s = S(rec, "status");
    return s.equals("available") && x != null && L(x, "exchageDate") < now() ? "expired" : s;
  }
}
