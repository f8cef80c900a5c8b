// Stand-in for the app's cloud (see CloudServer): the account area's calls (sign-up, sign-in with
// password or code, forgotten and changed passwords, profile, bound e-mail/phone, deletion,
// push token) plus regions, node hosts, the help-desk token and whether its chat is offered.
package cloud;

import com.ai.addx.model.NodeInfoResponse;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addx.model.response.CountryListResponse;
import com.ai.addx.model.response.NodeUrlResponse;
import com.ai.addx.model.response.ServerNodeResponse;
import com.ai.addx.model.response.ZendeskChatResponse;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static cloud.CloudServer.Reply.error;
import static cloud.CloudServer.Reply.ok;

final class AccountRoutes implements CloudServer.Routes {
    private static final List<String> EU = java.util.Arrays.asList(
            "AT", "BE", "BG", "CH", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GB", "GR", "HR",
            "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE",
            "SI", "SK");

    @Override
    public void register(CloudServer.Router r, CloudState state) {
        r.on("sendRegisterVerificationCode", call -> {
            String account = account(call.body());
            if (account == null) {
                return error(Const.ResponseCode.INVALID_EMAIL);
            }
            if (state.findAccount(account) != null) {
                return error(Const.ResponseCode.ACCOUNT_IN_USE);
            }
            state.sendCode("register", account, null);
            return ok(null);
        });
        r.on("checkVCode", call -> {
            String account = account(call.body());
            String code = call.body().getString("code");
            // a code is checked against what was sent for sign-up or for a forgotten password
            String purpose = state.findAccount(account) == null ? "register" : "forgot";
            int check = state.checkCode(purpose, account, code);
            if (check == Const.ResponseCode.WRONG_CONFIRM_CODE) {
                return error(Const.ResponseCode.WRONG_PASSWORD);
            }
            return check == 0 ? ok(null) : error(check);
        });
        r.on("register", call -> {
            JSONObject b = call.body();
            String account = account(b);
            if (account == null) {
                return error(Const.ResponseCode.INVALID_EMAIL);
            }
            if (state.findAccount(account) != null) {
                return error(Const.ResponseCode.ACCOUNT_IN_USE);
            }
            int check = state.checkCode("register", account, b.getString("code"));
            if (check != 0) {
                return error(check);
            }
            String password = b.getString("password");
            if (password == null || password.isEmpty()) {
                return error(Const.ResponseCode.INVALID_PASSWORD);
            }
            state.useCode("register", account);
            CloudState.Account a = state.createAccount(call.node(), b.getString("email"), b.getString("phone"),
                    b.getString("name"), password);
            return ok(user(a, state.newSession(a)));
        });
        r.on("login", call -> {
            JSONObject b = call.body();
            String account = account(b);
            CloudState.Account a = state.findAccount(account);
            if (a == null || !a.node.equals(call.node())) {
                return error(Const.ResponseCode.ACCOUNT_NOT_REGISTERED);
            }
            String password = b.getString("password");
            String code = b.getString("code");
            boolean withCode = code != null && !code.isEmpty();
            if (password == null || password.isEmpty()) {
                // sign-in with an SMS or e-mail code alone
                int check = state.checkCode("login", account, code);
                if (check != 0) {
                    return error(check);
                }
                state.useCode("login", account);
            } else {
                if (a.wrongPasswords >= state.passwordTriesBeforeCode) {
                    if (!withCode) {
                        // the code is sent with this answer: the app shows its field and counts down to a resend
                        state.sendCode("login", account, a.id);
                        return error(Const.ResponseCode.TOO_MAY_ERROR);
                    }
                    if (state.checkCode("login", account, code) != 0) {
                        return error(Const.ResponseCode.PASSWORD_OR_CODE_ERROR);
                    }
                }
                if (!password.equals(a.password)) {
                    a.wrongPasswords++;
                    return error(Const.ResponseCode.WRONG_PASSWORD);
                }
                if (withCode) {
                    state.useCode("login", account);
                }
            }
            a.wrongPasswords = 0;
            return ok(user(a, state.newSession(a)));
        });
        r.on("getLoginCode", call -> sendCodeToExisting(state, call, "login"));
        r.on("getCodeWhenPasswordWrong", call -> sendCodeToExisting(state, call, "login"));
        r.on("sendForgotVerificationCode", call -> sendCodeToExisting(state, call, "forgot"));
        r.on("resetPassword", call -> {
            JSONObject b = call.body();
            String account = account(b);
            CloudState.Account a = state.findAccount(account);
            if (a == null) {
                return error(Const.ResponseCode.ACCOUNT_NOT_REGISTERED);
            }
            int check = state.checkCode("forgot", account, b.getString("code"));
            if (check != 0) {
                return error(check);
            }
            state.useCode("forgot", account);
            a.password = b.getString("password");
            a.wrongPasswords = 0;
            return ok(null);
        });
        r.on("updatePassword", call -> {
            CloudState.Account a = call.user();
            if (!a.password.equals(call.body().getString("oldPassword"))) {
                return error(Const.ResponseCode.WRONG_PASSWORD);
            }
            a.password = call.body().getString("newPassword");
            return ok(user(a, state.newSession(a)));
        });
        r.on("verifyPassword", call -> {
            CloudState.Account a = call.user();
            return a.password.equals(call.body().getString("oldPassword")) ? ok(null) : error(Const.ResponseCode.WRONG_PASSWORD);
        });
        r.on("getVCodeForBindPhoneEmail", call -> {
            CloudState.Account a = call.user();
            String account = account(call.body());
            if (account == null) {
                return error(Const.ResponseCode.INVALID_EMAIL);
            }
            if (state.findAccount(account) != null) {
                return error(Const.ResponseCode.ACCOUNT_IN_USE);
            }
            state.sendCode("bind", account, a.id);
            return ok(null);
        });
        r.on("checkVCodeForBindPhoneEmail", call -> {
            CloudState.Account a = call.user();
            String bound = state.boundAccount(a.id, call.body().getString("code"));
            if (bound == null) {
                return error(Const.ResponseCode.WRONG_CONFIRM_CODE);
            }
            state.useCode("bind", bound);
            if (bound.contains("@")) {
                a.email = bound;
            } else {
                a.phone = bound;
            }
            return ok(null);
        });
        r.on("getAccountInfo", call -> ok(user(call.user(), call.token())));
        r.on("updateUserName", call -> {
            CloudState.Account a = call.user();
            String name = call.body().getString("name");
            if (name == null || name.trim().isEmpty()) {
                return error(Const.ResponseCode.UNKNOWN_ERROR);
            }
            a.name = name.trim();
            return ok(user(a, call.token()));
        });
        r.on("updateLanguage", call -> {
            call.user().language = call.body().getString("appLanguage");
            return ok(null);
        });
        r.on("setPushToken", call -> {
            CloudState.Account a = call.user();
            a.pushChannel = call.body().getString("pushType");
            a.pushToken = call.body().getString("token");
            return ok(null);
        });
        r.on("logOut", call -> {
            call.user();
            state.endSession(call.token());
            return ok(null);
        });
        r.on("deleteAccount", call -> {
            state.deleteAccount(call.user());
            return ok(null);
        });

        r.on("getCountryList", call -> ok(countries(null)));
        r.on("getCountry", call -> ok(countries(call.body().getString("country"))));
        r.on("getNode", call -> {
            NodeInfoResponse.DataBean data = new NodeInfoResponse.DataBean();
            data.setCountryCode(call.body().getString("countryNo"));
            return ok(data);
        });
        r.on("queryNodeHost", call -> {
            CloudState.Account a = state.findAccount(call.body().getString("account"));
            String node = a != null ? a.node : nodeOf(call, call.body());
            NodeUrlResponse.DataBean data = new NodeUrlResponse.DataBean();
            data.setNodeUrl(state.nodeUrl(node));
            data.setZendeskHost(state.baseUrl + "/help");
            data.setAppId("app-" + node);
            data.setClientId("client-" + node);
            return ok(data);
        });
        r.on("thirdQueryAddxNode", call -> {
            String node = call.body().getString("serverNode");
            node = node == null ? "us" : node.toLowerCase(Locale.ROOT);
            if (!CloudServer.NODES.contains(node)) {
                return error(Const.ResponseCode.UNKNOWN_ERROR);
            }
            ServerNodeResponse.DataBean data = new ServerNodeResponse.DataBean();
            data.nodeUrl = state.nodeUrl(node);
            data.appId = "app-" + node;
            data.clientId = "client-" + node;
            data.zendeskHost = state.baseUrl + "/help";
            return ok(data);
        });

        r.on("getZendeskToken", call -> ok(call.user().id + "." + UUID.randomUUID().toString().replace("-", "")));
        r.on("isSupportZendeskChat", call -> {
            call.user();
            ZendeskChatResponse.DataBean data = new ZendeskChatResponse.DataBean();
            data.setZendeskChatSupport(state.chatLanguages.contains(call.body().getString("language")));
            return ok(data);
        });
    }

    private static CloudServer.Reply sendCodeToExisting(CloudState state, CloudServer.Call call, String purpose) {
        String account = account(call.body());
        CloudState.Account a = state.findAccount(account);
        if (a == null) {
            return error(Const.ResponseCode.ACCOUNT_NOT_REGISTERED);
        }
        state.sendCode(purpose, account, a.id);
        return ok(null);
    }

    /** The e-mail, else the phone, a request names. */
    private static String account(JSONObject body) {
        String email = body.getString("email");
        if (email != null && !email.isEmpty()) {
            return email;
        }
        String phone = body.getString("phone");
        return phone == null || phone.isEmpty() ? null : phone;
    }

    /** A new account lives on the node of the country the app says the user is in. */
    private static String nodeOf(CloudServer.Call call, JSONObject body) {
        String country = body.getString("countryNo");
        if (country == null) {
            return call.node();
        }
        country = country.toUpperCase(Locale.ROOT);
        if ("CN".equals(country)) {
            return "cn";
        }
        return EU.contains(country) ? "eu" : "us";
    }

    private static UserBean user(CloudState.Account a, String token) {
        UserBean user = new UserBean();
        user.setId(a.id);
        user.setName(a.name);
        user.setEmail(a.email);
        user.setPhone(a.phone);
        TokenBean tokenBean = new TokenBean();
        tokenBean.setToken(token);
        tokenBean.setTokentype("Bearer");
        user.setToken(tokenBean);
        return user;
    }

    /** Every ISO country with its English name; only the one asked for when code is given. */
    private static List<CountryListResponse.Country> countries(String code) {
        List<CountryListResponse.Country> list = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) {
            if (code != null && !code.equalsIgnoreCase(iso)) {
                continue;
            }
            CountryListResponse.Country c = new CountryListResponse.Country();
            c.setCode(iso);
            c.setName(new Locale("", iso).getDisplayCountry(Locale.ENGLISH));
            list.add(c);
        }
        return list;
    }
}
