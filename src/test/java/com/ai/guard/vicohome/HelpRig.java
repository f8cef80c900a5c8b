package com.ai.guard.vicohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.TokenBean;
import com.ai.addx.model.UserBean;
import com.ai.addx.model.request.NodeUrlEntry;
import com.ai.addx.model.response.NodeUrlResponse;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxbind.devicebind.viewmodel.ZenDeskViewModel;
import com.ai.addxnet.ApiClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.utils.BitmapUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import zendesk.core.Zendesk;
import zendesk.support.HelpDesk;

/**
 * The help area's test steps: accounts at the cloud stand-in (several, for sharing), signing the
 * app in as one of them (as the sign-in screen does, help-desk settings included), a new help desk,
 * pictures on the phone, and screens started for a result.
 */
public final class HelpRig {
    public static final class Account {
        public final int id;
        public final String email;
        public final String name;
        public final String token;

        Account(int id, String email, String name, String token) {
            this.id = id;
            this.email = email;
            this.name = name;
            this.token = token;
        }
    }

    private HelpRig() {
    }

    /** The app starts with a new help desk and the storage and camera permissions granted. */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a new process: the help desk has no one yet and the app has not set up its SDK
        HelpDesk.clear();
        Zendesk.INSTANCE.init(app, null, null, null);
        Zendesk.INSTANCE.setIdentity(null);
        ZenDeskViewModel.initSuccess = false;
        return app;
    }

    /** A new account at the cloud stand-in. */
    public static Account signUp(String email, String name) {
        post("account/registerCode", "{\"email\":\"" + email + "\"}", null);
        String code = Flow.cloud().state().lastCode(email);
        JSONObject user = post("account/register", "{\"email\":\"" + email + "\",\"code\":\"" + code
                + "\",\"password\":\"secret-1\",\"name\":\"" + name + "\"}", null).getJSONObject("data");
        return new Account(user.getIntValue("id"), email, name, user.getJSONObject("token").getString("token"));
    }

    /** Signs the app in as the account, with the help-desk settings of its node (as the sign-in screen stores them). */
    public static void use(Account account) {
        UserBean bean = new UserBean();
        bean.setId(account.id);
        bean.setEmail(account.email);
        bean.setName(account.name);
        TokenBean token = new TokenBean();
        token.setToken(account.token);
        bean.setToken(token);
        LoginInfoBean info = new LoginInfoBean();
        info.setState(1);
        info.setUser(bean);
        AccountManager.getInstance().updateInfo(info);
        NodeUrlResponse.DataBean node = ApiClient.getInstance().queryNodeHost(new NodeUrlEntry(account.email))
                .toBlocking().first().getData();
        SharePreManager.getInstance(RuntimeEnvironment.getApplication())
                .setZendeskInfo(node.getZendeskHost(), node.getAppId(), node.getClientId());
    }

    /** A call to the cloud as the account's phone makes it; the answer's JSON. */
    public static JSONObject post(String path, String json, Account as) {
        Request.Builder request = new Request.Builder().url(Flow.cloud().baseUrl() + "/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (as != null) {
            request.header("Authorization", "Bearer " + as.token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JSON.parseObject(response.body().string());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain screen to start others from. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A picture of the QR code of the text in the phone's pictures (needs native graphics). */
    public static File qrPicture(String text, String name) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            BitmapUtils.generalQrCodeBitmap(text, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the activity started for a result (no longer among the app's started screens). */
    public static Intent startedForResult(Activity from) {
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull("no screen was opened for a result", next);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.intent;
    }

    /** Opens the screen the activity last started for a result, which must be of the given class. */
    public static <T extends Activity> T followForResult(Activity from, Class<T> expected) {
        Intent next = startedForResult(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The activity gets the answer to what it started for a result. */
    public static void answer(Activity from, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, resultCode, data);
        Flow.idle();
    }

    /** The finished screen's result goes back to the activity that started it for a result. */
    public static void returnResult(Activity from, Activity finished) {
        answer(from, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
