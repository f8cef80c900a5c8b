// Stand-in for the app's cloud (see CloudServer): the in-memory accounts, the verification codes
// "sent" (kept here for the tests and the launcher log to read) and the sign-in sessions.
package cloud;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.response.PreLocationResponse;
import com.belvovia.common.Const;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CloudState {
    /** A code is valid this long after it was sent. */
    public long codeTtlMillis = 10 * 60 * 1000L;
    /** A sign-in is valid this long. */
    public long sessionTtlMillis = 30L * 24 * 60 * 60 * 1000;
    /** Wrong passwords in a row after which a sign-in also needs a code. */
    public int passwordTriesBeforeCode = 3;
    /** The languages the help desk's chat is staffed in; the app asks whether there is chat in its own. */
    public final java.util.Set<String> chatLanguages = new java.util.HashSet<>(java.util.Collections.singleton("en"));

    String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1000;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, SentCode> codes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();

    public static final class Account {
        public int id;
        public String node;
        public String email;
        public String phone;
        public String name;
        public String password;
        public String language;
        public String pushToken;
        public String pushChannel;
        int wrongPasswords;
    }

    static final class SentCode {
        final String code;
        final long sentAt;
        final Integer userId;

        SentCode(String code, long sentAt, Integer userId) {
            this.code = code;
            this.sentAt = sentAt;
            this.userId = userId;
        }
    }

    static final class Session {
        final int userId;
        long createdAt;
        boolean replaced;

        Session(int userId, long createdAt) {
            this.userId = userId;
            this.createdAt = createdAt;
        }
    }

    /** URL of a node ("us", "eu", "cn"). */
    public String nodeUrl(String node) {
        return baseUrl + "/" + node;
    }

    // ---- accounts ----

    public Account findAccount(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        for (Account a : accounts) {
            if (account.equalsIgnoreCase(a.email) || account.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    Account findById(int id) {
        for (Account a : accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public Account createAccount(String node, String email, String phone, String name, String password) {
        Account a = new Account();
        a.id = nextUserId++;
        a.node = node;
        a.email = email;
        a.phone = phone;
        a.name = name;
        a.password = password;
        accounts.add(a);
        return a;
    }

    void deleteAccount(Account account) {
        accounts.remove(account);
        sessions.values().removeIf(s -> s.userId == account.id);
    }

    // ---- codes ----

    /** "Sends" a new 6-digit code for the purpose to the account (e-mail or phone). */
    String sendCode(String purpose, String account, Integer userId) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + account.toLowerCase(), new SentCode(code, System.currentTimeMillis(), userId));
        System.out.println("cloud stand-in: " + purpose + " code for " + account + " is " + code);
        return code;
    }

    /** The last code sent to the account for any purpose (what the user would read). */
    public String lastCode(String account) {
        SentCode last = null;
        for (Map.Entry<String, SentCode> e : codes.entrySet()) {
            if (e.getKey().endsWith(":" + account.toLowerCase()) && (last == null || e.getValue().sentAt >= last.sentAt)) {
                last = e.getValue();
            }
        }
        return last == null ? null : last.code;
    }

    /**
     * 0 when code is the one sent for the purpose to the account and still valid; else the error
     * code: WRONG_CONFIRM_CODE, CONFIRM_EXPIRED, or CONFIRM_NOT_REQUESTED when none was sent.
     */
    int checkCode(String purpose, String account, String code) {
        SentCode sent = account == null ? null : codes.get(purpose + ":" + account.toLowerCase());
        if (sent == null) {
            return Const.ResponseCode.CONFIRM_NOT_REQUESTED;
        }
        if (System.currentTimeMillis() - sent.sentAt > codeTtlMillis) {
            return Const.ResponseCode.CONFIRM_EXPIRED;
        }
        return sent.code.equals(code) ? 0 : Const.ResponseCode.WRONG_CONFIRM_CODE;
    }

    void useCode(String purpose, String account) {
        codes.remove(purpose + ":" + account.toLowerCase());
    }

    /** The account a bind code (sent to a new e-mail or phone of userId) was sent to, if it matches. */
    String boundAccount(int userId, String code) {
        for (Map.Entry<String, SentCode> e : codes.entrySet()) {
            SentCode sent = e.getValue();
            if (e.getKey().startsWith("bind:") && sent.userId != null && sent.userId == userId
                    && sent.code.equals(code) && System.currentTimeMillis() - sent.sentAt <= codeTtlMillis) {
                return e.getKey().substring("bind:".length());
            }
        }
        return null;
    }

    // ---- sessions ----

    /** A new sign-in of the account; its earlier sessions become "signed in elsewhere". */
    String newSession(Account account) {
        for (Session s : sessions.values()) {
            if (s.userId == account.id) {
                s.replaced = true;
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(account.id, System.currentTimeMillis()));
        return token;
    }

    void endSession(String token) {
        sessions.remove(token);
    }

    /** The account of a valid session; throws the login-invalid answer otherwise. */
    // ---- devices: the cameras bound to accounts (the live-video area; others list and change them)

    /** A camera's record: its device bean and its preset positions. */
    public static final class DeviceRecord {
        public DeviceBean bean;
        public final List<PreLocationResponse.DataBean.PreLocationBean> presets = new ArrayList<>();
        int lastPresetId;
    }

    private final Map<String, DeviceRecord> devices = new java.util.LinkedHashMap<>();

    /** Adds or replaces a device by its serial number. */
    public void putDevice(DeviceBean bean) {
        DeviceRecord record = devices.get(bean.getSerialNumber());
        if (record == null) {
            record = new DeviceRecord();
            devices.put(bean.getSerialNumber(), record);
        }
        record.bean = bean;
    }

    public DeviceRecord deviceRecord(String serialNumber) {
        return serialNumber == null ? null : devices.get(serialNumber);
    }

    /** Every device record, in the order they were added (the home area and the library list them). */
    public List<DeviceRecord> deviceRecords() {
        return new ArrayList<>(devices.values());
    }

    /** Removes a device (unbound by its owner). */
    public void removeDevice(String serialNumber) {
        devices.remove(serialNumber);
    }

    /** Each device's settings, attributes and firmware, and the accounts' locations (settings area). */
    public final DeviceStore deviceStore = new DeviceStore(this);

    /** Reports received (ReportRoutes), in order; each carries its call's name under "call". */
    public final List<com.alibaba.fastjson.JSONObject> reports = java.util.Collections.synchronizedList(new ArrayList<>());

    /** An account signed in without the app (for the start command and the tests); its token. */
    public String signInNew(String email, String password) {
        Account a = findAccount(email);
        if (a == null) a = createAccount("us", email, null, email, password);
        return newSession(a);
    }

    Account sessionUser(String token) {
        if (token == null || token.isEmpty()) {
            throw CloudServer.Reply.error(Const.ResponseCode.TOKEN_MISSING);
        }
        Session s = sessions.get(token);
        Account a = s == null ? null : findById(s.userId);
        if (a == null) {
            throw CloudServer.Reply.error(Const.ResponseCode.NOT_LOGGED_IN);
        }
        if (s.replaced) {
            throw CloudServer.Reply.error(Const.ResponseCode.ACCOUNT_GET_KICKED);
        }
        if (System.currentTimeMillis() - s.createdAt > sessionTtlMillis) {
            throw CloudServer.Reply.error(Const.ResponseCode.LOG_IN_EXPIRED);
        }
        return a;
    }
}
