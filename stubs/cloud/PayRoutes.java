// Stand-in for the app's cloud (see CloudServer): the pay area's calls. Kept per cloud: the plans on
// sale (tiers with their products and feature texts), orders, the purchases each store has on
// record, exchange codes, and per user the plans held (with their start and end), the free-plan
// claim, the reminder to show (notifyType/popupMessage), the cameras a plan may cover and which
// plan covers which, and the purchase history.
// A plan is only ever given by a verified purchase (a Google Play token, an Alipay or WeChat Pay
// order the store has on record as paid, for the product bought), a valid exchange code or the
// one-time free plan; nothing else marks a user paid. Nothing in the app or the launcher records
// store payments: only the tests do (recordStorePayment), the way the stores' own servers would.
package cloud;

import com.ai.addx.model.CommonProductBean;
import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.ExchangeCodeDetail;
import com.ai.addx.model.PaySupportDevice;
import com.ai.addx.model.PaymentServiceResponse;
import com.ai.addx.model.PayhistoryBean;
import com.ai.addx.model.PayhistoryResponse;
import com.ai.addx.model.ProductBean;
import com.ai.addx.model.SubProductBean;
import com.ai.addx.model.UpgradeProductBean;
import com.ai.addx.model.VimManagerBean;
import com.ai.addx.model.response.ProductDescReponse;
import com.ai.addx.model.response.TierListResponseV2;
import com.ai.addx.model.response.cloudsave.UserVipResponse;
import com.ai.addx.model.response.cloudsave.VimContrastResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static cloud.CloudServer.Reply.error;
import static cloud.CloudServer.Reply.ok;

public final class PayRoutes implements CloudServer.Routes {
    private static final Map<CloudState, PayRoutes> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** Answers of the exchange-code and free-plan calls. */
    public static final int CODE_INVALID = -9101;
    public static final int CODE_USED = -9102;
    public static final int CODE_EXPIRED = -9103;
    public static final int FREE_PLAN_TAKEN = -9201;
    public static final int NO_SUCH_PRODUCT = -9202;
    public static final int NOT_ALLOWED = -9203;

    public static final String GOOGLE = "google";
    public static final String ALIPAY = "alipay";
    public static final String WECHAT = "wechat";

    static final long DAY = 24 * 60 * 60;

    private final Map<Integer, Tier> tiers = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    /** What the stores have on record as paid: "store:reference" (purchase token or order number). */
    private final Map<String, StorePayment> storePayments = new HashMap<>();
    private final Map<String, ExchangeCode> codes = new HashMap<>();
    private final Map<Integer, UserPay> users = new HashMap<>();
    private int nextOrder = 1;

    /** The pay stand-in of the cloud with this state (for tests and the launcher). */
    public static PayRoutes of(CloudState state) {
        return BY_STATE.get(state);
    }

    /** A plan on sale. */
    public static final class Tier {
        public int id;
        public String name;
        /** How many cameras it covers. */
        public int maxDevices;
        public final List<Product> products = new ArrayList<>();
        /** Feature texts: title, description; the last one names the comparison page. */
        public final List<String[]> features = new ArrayList<>();
    }

    /** A product of a plan: its type (0 one-time, 1 subscription, 2 upgrade), length and price. */
    public static final class Product {
        public int id;
        public int productType;
        public int months;
        public String currency = "USD";
        public String price;
        public Tier tier;
    }

    /** A plan a user holds, from start to end (seconds). */
    public static final class Plan {
        public Tier tier;
        public long start;
        public long end;
        /** How it was got: "google", "alipay", "wechat", "code" or "free". */
        public String source;
        public boolean subscription;
        public String price;
        public String currency;
    }

    public static final class UserPay {
        public final List<Plan> plans = new ArrayList<>();
        public boolean freePlanTaken;
        /** The reminder the app shows once: 0 none, 1 buy a plan, 2 the plan changed. */
        public int notifyType;
        public String popupMessage;
        /** The cameras the user's plans may cover, in order. */
        public final List<String> devices = new ArrayList<>();
        /** Which plan (tier id) covers which cameras. */
        public final Map<Integer, List<String>> covered = new LinkedHashMap<>();
        public final List<String> remindersShown = new ArrayList<>();
    }

    static final class Order {
        String number;
        int userId;
        int productId;
        String store;
        boolean settled;
    }

    static final class StorePayment {
        final int productId;
        int usedBy;

        StorePayment(int productId) {
            this.productId = productId;
        }
    }

    /** An exchange code: the plan and months it gives, until when it can be used (seconds). */
    public static final class ExchangeCode {
        public String id;
        public Tier tier;
        public int months;
        public long expiresAt;
        public int usedBy;
    }

    public PayRoutes() {
        Tier plus = addTier(1, "Plus", 2,
                new String[]{"7-day video history", "Every event kept for a week"},
                new String[]{"Smart notifications", "People, pets and vehicles"},
                new String[]{"Compare plans", null});
        addProduct(plus, 101, 0, 1, "4.99");
        addProduct(plus, 102, 1, 1, "3.99");
        addProduct(plus, 103, 1, 12, "39.99");
        Tier pro = addTier(2, "Pro", 5,
                new String[]{"30-day video history", "Every event kept for a month"},
                new String[]{"Activity zones", "Only the parts that matter"},
                new String[]{"Compare plans", null});
        addProduct(pro, 201, 0, 1, "9.99");
        addProduct(pro, 202, 1, 12, "89.99");
        addProduct(pro, 203, 2, 1, "5.00");
        addTier(3, "Plus free trial", 4, new String[]{"Compare plans", null});
    }

    /** The plan given as the one-time free plan. */
    public static final int FREE_TIER = 3;

    public Tier addTier(int id, String name, int maxDevices, String[]... features) {
        Tier tier = new Tier();
        tier.id = id;
        tier.name = name;
        tier.maxDevices = maxDevices;
        tier.features.addAll(Arrays.asList(features));
        tiers.put(id, tier);
        return tier;
    }

    public Product addProduct(Tier tier, int id, int productType, int months, String price) {
        Product product = new Product();
        product.id = id;
        product.productType = productType;
        product.months = months;
        product.price = price;
        product.tier = tier;
        tier.products.add(product);
        return product;
    }

    public synchronized Tier tier(int id) {
        return tiers.get(id);
    }

    public synchronized UserPay user(CloudState.Account account) {
        return users.computeIfAbsent(account.id, k -> new UserPay());
    }

    /** An exchange code for months of a plan, usable until expiresAt (seconds). */
    public synchronized ExchangeCode addExchangeCode(String code, int tierId, int months, long expiresAt) {
        ExchangeCode c = new ExchangeCode();
        c.id = "ex" + (codes.size() + 1);
        c.tier = tiers.get(tierId);
        c.months = months;
        c.expiresAt = expiresAt;
        codes.put(code, c);
        return c;
    }

    /**
     * A payment the store's own server has on record (tests only): a Google Play purchase token,
     * or an Alipay / WeChat Pay order number, paid for the product.
     */
    public synchronized void recordStorePayment(String store, String reference, int productId) {
        storePayments.put(store + ":" + reference, new StorePayment(productId));
    }

    /** The plans of the user that have not ended, in the order they run. */
    public synchronized List<Plan> activePlans(CloudState.Account account) {
        List<Plan> active = new ArrayList<>();
        long now = now();
        for (Plan p : user(account).plans) {
            if (p.end > now) {
                active.add(p);
            }
        }
        return active;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        BY_STATE.put(state, this);
        r.on("getUserVipInfo", call -> {
            synchronized (this) {
                return ok(vipInfo(call.user()));
            }
        });
        r.on("getTierListV2", call -> {
            synchronized (this) {
                return ok(tierList(call.user()));
            }
        });
        r.on("getTierDesc", call -> {
            call.user();
            ProductDescReponse.DataBean desc = new ProductDescReponse.DataBean();
            desc.common = Arrays.asList("Paid once, the plan runs for the months bought.",
                    "See the Privacy Policy for how recordings are kept.");
            desc.sub = Arrays.asList("Renews each period until cancelled in the store.",
                    "See the Privacy Policy for how recordings are kept.");
            desc.upgrade = Collections.singletonList("Moves ${fromTier} to ${toTier} for ${month}.");
            return ok(desc);
        });
        r.on("queryVipContrastInfo", call -> {
            call.user();
            VimContrastResponse.DataBean data = new VimContrastResponse.DataBean();
            data.setStorageDayCount(7);
            VimContrastResponse.DiffBean days = new VimContrastResponse.DiffBean();
            days.setTitle("Video history");
            days.setType("text");
            days.setValue("%s days");
            days.setVipValue("%s days");
            VimContrastResponse.DiffBean zones = new VimContrastResponse.DiffBean();
            zones.setTitle("Activity zones");
            zones.setType("icon");
            zones.setValue("false");
            zones.setVipValue("true");
            data.setDiffList(Arrays.asList(days, zones));
            return ok(data);
        });
        r.on("getFreeVip", call -> {
            synchronized (this) {
                CloudState.Account account = call.user();
                UserPay pay = user(account);
                if (pay.freePlanTaken) {
                    return error(FREE_PLAN_TAKEN);
                }
                pay.freePlanTaken = true;
                addPlan(account, tiers.get(FREE_TIER), 30 * DAY, "free", false, "0", "USD");
                return ok(null);
            }
        });
        r.on("getBirdFreeProduct", call -> {
            call.user();
            return error(NO_SUCH_PRODUCT);
        });
        r.on("reportVipTierReminder", call -> {
            synchronized (this) {
                user(call.user()).remindersShown.add(call.body().getString("queryId"));
                return ok(null);
            }
        });
        r.on("getPayHistory", call -> {
            synchronized (this) {
                return ok(history(call.user()));
            }
        });
        r.on("getCurrentVipDetail", call -> {
            synchronized (this) {
                return ok(currentDetail(state, call.user()));
            }
        });
        r.on("queryVipDevicePosition", call -> {
            synchronized (this) {
                List<VimManagerBean> list = new ArrayList<>();
                CloudState.Account account = call.user();
                for (Plan p : activePlans(account)) {
                    list.add(planDevices(state, account, p.tier));
                }
                return ok(list);
            }
        });
        r.on("updateVipDevicePosition", call -> {
            synchronized (this) {
                return updatePositions(call.user(), call.body().getJSONArray("list"));
            }
        });
        r.on("getGoogleOrder", call -> ok(newOrder(call, GOOGLE).number));
        r.on("uploadGooglePayInfo", call -> {
            synchronized (this) {
                return verify(call.user(), GOOGLE, call.body().getString("purchaseToken"),
                        call.body().getIntValue("productId"));
            }
        });
        r.on("getAlipayOrder", call -> {
            Order order = newOrder(call, ALIPAY);
            Product product = product(order.productId);
            // An Alipay app-pay order string carries app_id, biz_content and a sign. This one
            // holds only the order number, price and plan name, with no signature.
            // getPayResultAlipay finds the order again by that out_trade_no.
            return ok("out_trade_no=" + order.number + "&total_amount=" + product.price
                    + "&subject=" + product.tier.name);
        });
        r.on("getPayResultAlipay", call -> {
            synchronized (this) {
                String outTradeNo = alipayTradeNo(call.body().getString("result"));
                Order order = orders.get(outTradeNo);
                return verify(call.user(), ALIPAY, outTradeNo, order == null ? -1 : order.productId);
            }
        });
        r.on("getWeChatPayOrder", call -> {
            Order order = newOrder(call, WECHAT);
            JSONObject pay = new JSONObject();
            // appid and partnerid are fixed values here, and sign is only the hex hash code of the
            // order number, while WeChat Pay expects a signature made over these fields with the
            // merchant's key. Whether the purchase counts is decided later by
            // getPayResultWeChatPay, through verify's lookup of the recorded store payment.
            pay.put("appid", "wx0000000000000000");
            pay.put("partnerid", "1000000001");
            pay.put("prepayid", order.number);
            pay.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
            pay.put("package", "Sign=WXPay");
            pay.put("timestamp", String.valueOf(now()));
            pay.put("sign", Integer.toHexString(order.number.hashCode()));
            return ok(pay.toJSONString());
        });
        r.on("getPayResultWeChatPay", call -> {
            synchronized (this) {
                String outTradeNo = call.body().getString("outTradeNo");
                Order order = outTradeNo == null ? null : orders.get(outTradeNo);
                return verify(call.user(), WECHAT, outTradeNo, order == null ? -1 : order.productId);
            }
        });
        r.on("consumeExchangeCode", call -> {
            synchronized (this) {
                CloudState.Account account = call.user();
                ExchangeCode code = codes.get(call.body().getString("code"));
                if (code == null) {
                    return error(CODE_INVALID);
                }
                if (code.usedBy != 0) {
                    return error(CODE_USED);
                }
                if (code.expiresAt <= now()) {
                    return error(CODE_EXPIRED);
                }
                code.usedBy = account.id;
                addPlan(account, code.tier, code.months * 30 * DAY, "code", false, "0", "USD");
                return ok(code.id);
            }
        });
        r.on("queryExchangeCode", call -> {
            synchronized (this) {
                CloudState.Account account = call.user();
                String id = call.body().getString("id");
                for (ExchangeCode code : codes.values()) {
                    if (code.id.equals(id) && code.usedBy == account.id) {
                        return ok(codeDetail(code));
                    }
                }
                return error(CODE_INVALID);
            }
        });
    }

    private Order newOrder(CloudServer.Call call, String store) {
        synchronized (this) {
            CloudState.Account account = call.user();
            if (product(call.body().getIntValue("productId")) == null) {
                throw error(NO_SUCH_PRODUCT);
            }
            Order order = new Order();
            order.number = store.toUpperCase() + (1000 + nextOrder++);
            order.userId = account.id;
            order.productId = call.body().getIntValue("productId");
            order.store = store;
            orders.put(order.number, order);
            return order;
        }
    }

    /**
     * Gives the product's plan only for a payment the store has on record for that product, once;
     * "true" then, also when the same purchase is sent again. Any other purchase gets "false".
     */
    private CloudServer.Reply verify(CloudState.Account account, String store, String reference, int productId) {
        StorePayment payment = reference == null ? null : storePayments.get(store + ":" + reference);
        Product product = product(productId);
        if (payment == null || product == null || payment.productId != productId
                || (payment.usedBy != 0 && payment.usedBy != account.id)) {
            return ok("false");
        }
        if (payment.usedBy == 0) {
            payment.usedBy = account.id;
            Order order = orders.get(reference);
            if (order != null) {
                order.settled = true;
            }
            addPlan(account, product.tier, product.months * 30 * DAY, store, product.productType == 1,
                    product.price, product.currency);
        }
        return ok("true");
    }

    private Product product(int id) {
        for (Tier t : tiers.values()) {
            for (Product p : t.products) {
                if (p.id == id) {
                    return p;
                }
            }
        }
        return null;
    }

    /** A plan of that length after the user's last plan of the same tier (or from now). */
    private void addPlan(CloudState.Account account, Tier tier, long length, String source, boolean subscription,
                         String price, String currency) {
        UserPay pay = user(account);
        long start = now();
        for (Plan p : pay.plans) {
            if (p.tier == tier && p.end > start) {
                start = p.end;
            }
        }
        Plan plan = new Plan();
        plan.tier = tier;
        plan.start = start;
        plan.end = start + length;
        plan.source = source;
        plan.subscription = subscription;
        plan.price = price;
        plan.currency = currency;
        pay.plans.add(plan);
    }

    private UserVipResponse.DataBean vipInfo(CloudState.Account account) {
        UserPay pay = user(account);
        List<Plan> active = activePlans(account);
        UserVipResponse.DataBean data = new UserVipResponse.DataBean();
        data.tierReceive = pay.freePlanTaken;
        data.notifyType = pay.notifyType;
        data.popupMessage = pay.popupMessage;
        data.subTierList = new ArrayList<>();
        Plan current = null;
        for (Plan p : active) {
            if (p.start <= now() && (current == null || p.end > current.end)) {
                current = p;
            }
            UserVipResponse.DataBean.SubTier sub = new UserVipResponse.DataBean.SubTier();
            sub.tierName = p.tier.name;
            sub.tierStartTime = p.start;
            sub.tierEndTime = p.end;
            data.subTierList.add(sub);
        }
        data.vip = current != null;
        data.tierId = current == null ? 0 : current.tier.id;
        data.endTime = current == null ? 0 : current.end;
        data.currentTierName = current == null ? "Basic" : current.tier.name;
        data.tierName = data.currentTierName;
        return data;
    }

    private TierListResponseV2.DataBean tierList(CloudState.Account account) {
        List<Plan> active = activePlans(account);
        TierListResponseV2.DataBean data = new TierListResponseV2.DataBean();
        data.list = new ArrayList<>();
        for (Tier t : tiers.values()) {
            if (t.id == FREE_TIER) {
                continue;
            }
            TierListResponseV2.DataBean.TierBean bean = new TierListResponseV2.DataBean.TierBean();
            bean.id = t.id;
            bean.subhead = t.name;
            bean.commomProductList = new ArrayList<>();
            bean.subProductList = new ArrayList<>();
            bean.upgradeProductList = new ArrayList<>();
            for (Product p : t.products) {
                if (p.productType == 0) {
                    bean.commomProductList.add(fill(new CommonProductBean(), p));
                } else if (p.productType == 1) {
                    bean.subProductList.add(fill(new SubProductBean(), p));
                } else if (!active.isEmpty() && active.get(0).tier.id < t.id) {
                    bean.upgradeProductList.add(fill(new UpgradeProductBean(), p));
                }
            }
            if (!t.products.isEmpty()) {
                bean.defaultProductId = t.products.get(0).id;
            }
            bean.tierDescribeList = new ArrayList<>();
            for (String[] f : t.features) {
                TierListResponseV2.DataBean.TierBean.TierDescribeListBean d = new TierListResponseV2.DataBean.TierBean.TierDescribeListBean();
                d.title = f[0];
                d.describe = f[1];
                bean.tierDescribeList.add(d);
            }
            data.list.add(bean);
        }
        return data;
    }

    private static <T extends ProductBean> T fill(T bean, Product p) {
        bean.productId = p.id;
        bean.productType = p.productType;
        bean.month = p.months + (p.months == 1 ? " month" : " months");
        bean.currency = "$";
        bean.currentPrice = p.price;
        return bean;
    }

    private PayhistoryResponse.DataBean history(CloudState.Account account) {
        PayhistoryResponse.DataBean data = new PayhistoryResponse.DataBean();
        data.currentSubscriptionProductList = new ArrayList<>();
        data.boughtProductList = new ArrayList<>();
        long now = now();
        for (Plan p : user(account).plans) {
            if ("free".equals(p.source) || "code".equals(p.source)) {
                continue;
            }
            PayhistoryBean bean = new PayhistoryBean();
            bean.name = p.tier.name;
            bean.currency = "$";
            bean.price = p.price;
            bean.payTime = p.start;
            bean.endTime = p.end;
            if (p.subscription && p.end > now) {
                data.currentSubscriptionProductList.add(bean);
            } else {
                data.boughtProductList.add(bean);
            }
        }
        return data;
    }

    private PaymentServiceResponse.DataBean currentDetail(CloudState state, CloudState.Account account) {
        List<Plan> active = activePlans(account);
        PaymentServiceResponse.DataBean data = new PaymentServiceResponse.DataBean();
        data.activeDeviceList = new ArrayList<>();
        data.additionList = new ArrayList<>();
        for (int i = 0; i < active.size(); i++) {
            Plan p = active.get(i);
            List<PaySupportDevice> devices = planDevices(state, account, p.tier).activeDeviceList;
            if (i == 0) {
                data.activeDeviceList = devices;
            } else {
                PaymentServiceResponse.DataBean.Addition addition = new PaymentServiceResponse.DataBean.Addition();
                addition.tierUId = String.valueOf(p.tier.id);
                addition.endTime = p.end;
                addition.activeDeviceList = devices;
                data.additionList.add(addition);
            }
        }
        return data;
    }

    private VimManagerBean planDevices(CloudState state, CloudState.Account account, Tier tier) {
        UserPay pay = user(account);
        VimManagerBean bean = new VimManagerBean();
        bean.tierId = tier.id;
        bean.tierName = tier.name;
        bean.maxDeviceNum = tier.maxDevices;
        bean.notSupportSnList = new ArrayList<>();
        bean.activeDeviceList = new ArrayList<>();
        List<String> covered = pay.covered.get(tier.id);
        if (covered == null) {
            covered = new ArrayList<>();
            for (String sn : pay.devices) {
                if (covered.size() < tier.maxDevices && !coveredElsewhere(pay, sn)) {
                    covered.add(sn);
                }
            }
            pay.covered.put(tier.id, covered);
        }
        for (String sn : covered) {
            bean.activeDeviceList.add(device(state, sn));
        }
        return bean;
    }

    private static boolean coveredElsewhere(UserPay pay, String sn) {
        for (List<String> list : pay.covered.values()) {
            if (list.contains(sn)) {
                return true;
            }
        }
        return false;
    }

    private static PaySupportDevice device(CloudState state, String sn) {
        PaySupportDevice device = new PaySupportDevice();
        device.serialNumber = sn;
        CloudState.DeviceRecord record = state.deviceRecord(sn);
        DeviceBean bean = record == null ? null : record.bean;
        device.deviceName = bean == null ? sn : bean.getDeviceName();
        device.online = bean == null ? 0 : bean.getOnline();
        device.userSn = sn;
        return device;
    }

    /** Which plan covers which of the user's cameras: each plan at most its number, each camera once. */
    private CloudServer.Reply updatePositions(CloudState.Account account, JSONArray list) {
        UserPay pay = user(account);
        Map<Integer, List<String>> covered = new LinkedHashMap<>();
        List<Integer> held = new ArrayList<>();
        for (Plan p : activePlans(account)) {
            held.add(p.tier.id);
        }
        List<String> seen = new ArrayList<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject order = list.getJSONObject(i);
            int tierId = order.getIntValue("tierId");
            List<String> sns = order.getJSONArray("activeDeviceSnList") == null ? new ArrayList<>()
                    : order.getJSONArray("activeDeviceSnList").toJavaList(String.class);
            if (!held.contains(tierId) || sns.size() > tiers.get(tierId).maxDevices) {
                return error(NOT_ALLOWED);
            }
            for (String sn : sns) {
                if (!pay.devices.contains(sn) || seen.contains(sn)) {
                    return error(NOT_ALLOWED);
                }
                seen.add(sn);
            }
            covered.put(tierId, new ArrayList<>(sns));
        }
        pay.covered.clear();
        pay.covered.putAll(covered);
        return ok(null);
    }

    private static ExchangeCodeDetail.DataBean codeDetail(ExchangeCode code) {
        ExchangeCodeDetail.DataBean data = new ExchangeCodeDetail.DataBean();
        data.name = code.tier.name;
        data.product = new ExchangeCodeDetail.DataBean.Product();
        data.product.month = String.valueOf(code.months);
        data.tierDescribeList = new ArrayList<>();
        for (String[] f : code.tier.features) {
            ExchangeCodeDetail.DataBean.TierTermListBean t = new ExchangeCodeDetail.DataBean.TierTermListBean();
            t.title = f[0];
            t.describe = f[1];
            data.tierDescribeList.add(t);
        }
        return data;
    }

    /** out_trade_no of the result Alipay hands back (a JSON text); null when there is none. */
    private static String alipayTradeNo(String result) {
        if (result == null || result.isEmpty()) {
            return null;
        }
        try {
            // Only out_trade_no is read from the result. The sign that an Alipay result carries is
            // not checked here, so whether the purchase counts rests entirely on verify finding a
            // payment recorded for that number and product.
            JSONObject json = JSON.parseObject(result);
            JSONObject response = json.getJSONObject("alipay_trade_app_pay_response");
            return response == null ? null : response.getString("out_trade_no");
        } catch (RuntimeException e) {
            return null;
        }
    }
}
