package com.ai.guard.vicohome.modules.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.ai.addx.model.DeviceBean;
import com.ai.addx.model.LoginInfoBean;
import com.ai.addx.model.UserBean;
import com.ai.addx.model.request.RegisterEntry;
import com.ai.addx.model.request.VerificationCodeEntry;
import com.ai.addxbase.AccountManager;
import com.ai.addxbase.DirManager;
import com.ai.addxbase.cache.CacheMemoryUtils;
import com.ai.guard.vicohome.modules.library.download.LibraryDownloadHelper;
import com.ai.guard.vicohome.modules.library.download.LibraryDownloadQueueController;
import com.ai.addxbase.helper.SharePreManager;
import com.ai.addxnet.ApiClient;
import com.ai.addxnet.ApiService;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.modules.HomeActivity;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloud.CloudState;
import cloud.LibraryRoutes;

/** The library's tests: a signed-up user with cameras and recordings on the cloud stand-in. */
final class LibraryWorld {
    /** The home screen last opened. */
    static ActivityController<HomeActivity> homeController;
    private LibraryWorld() {
    }

    static LibraryRoutes library() {
        return LibraryRoutes.of(CloudTestApp.cloud().state());
    }

    /**
     * Each test is a new app process on a phone, but Robolectric keeps static state between tests:
     * the process-wide objects the library relies on start again here.
     */
    static void freshProcess() {
        try {
            Constructor<DirManager> dirs = DirManager.class.getDeclaredConstructor();
            dirs.setAccessible(true);
            Field instance = DirManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, dirs.newInstance());
            Field queue = LibraryDownloadQueueController.class.getDeclaredField("sInstance");
            queue.setAccessible(true);
            queue.set(null, null);
            // the file provider keeps the first app's folders (its data folder is new each test)
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        LibraryDownloadHelper.getInstance().mIsNeedShowDownloadWindows = false;
        CacheMemoryUtils.getInstance().put("FILTER_CONDITION", null);
        LibraryFragment.LibraryRecordCache.release();
        LibraryEventPlayActivity.LibraryEventCache.release();
    }

    /** Signs up through the cloud's API (code, then account) and signs the app in as that user. */
    static CloudState.Account signUp(String email, String name) {
        if (CloudTestApp.cloud().state().findAccount(email) == null && CloudTestApp.cloud().state().deviceRecords().isEmpty()) {
            freshProcess();
        }
        ApiService api = ApiClient.getInstance().getRetrofit(CloudTestApp.cloud().baseUrl()).create(ApiService.class);
        VerificationCodeEntry code = new VerificationCodeEntry();
        code.setEmail(email);
        api.sendRegisterVerificationCode(code).toBlocking().first();
        RegisterEntry entry = new RegisterEntry();
        entry.setEmail(email);
        entry.setName(name);
        entry.setPassword("Secret123");
        entry.setCode(CloudTestApp.cloud().state().lastCode(email));
        UserBean user = api.register(entry).toBlocking().first().getData();
        LoginInfoBean info = new LoginInfoBean();
        info.setState(1);
        info.setUser(user);
        AccountManager.getInstance().updateInfo(info);
        return CloudTestApp.cloud().state().findAccount(email);
    }

    /** A camera the owner bound (the cloud's device record). */
    static DeviceBean camera(CloudState.Account owner, String serialNumber, String name) {
        return sharedCamera(owner, owner, serialNumber, name);
    }

    /** A camera of the owner that user may see too. */
    static DeviceBean sharedCamera(CloudState.Account owner, CloudState.Account user, String serialNumber, String name) {
        DeviceBean bean = new DeviceBean();
        bean.setSerialNumber(serialNumber);
        bean.setDeviceName(name);
        bean.setAdminId(owner.id);
        bean.setUserId(user.id);
        CloudTestApp.cloud().state().putDevice(bean);
        return bean;
    }

    /** Seconds since the epoch of today (local time) at hour:minute. */
    static long today(int hour, int minute) {
        return day(0, hour, minute);
    }

    static long day(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The Library tab for a user who has seen its first-run guide. */
    static LibraryFragment openLibrary() {
        SharePreManager.getInstance(RuntimeEnvironment.getApplication()).setIsFirstMode();
        return openLibraryFirstTime();
    }

    /** The Library tab of the home screen. */
    static LibraryFragment openLibraryFirstTime() {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        home.selectFragmentPage(HomeActivity.INDEX_LIBRARY);
        idle();
        return (LibraryFragment) home.getCurrentFragment();
    }

    /**
     * Robolectric runs no services: the downloader's service (its own process on a phone) is
     * created here and its binder handed to whoever binds it, as Android would; the phone's disk
     * has room (Robolectric reports none by default).
     */
    static void hostDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats("/", 100_000, 50_000, 50_000);
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        // the service's process takes its download messages itself; the app's process (the same JVM
        // here) takes them back, as it did when its first task started
        try {
            Constructor<?> gate = Class.forName("com.liulishuo.filedownloader.MessageSnapshotGate").getDeclaredConstructor();
            gate.setAccessible(true);
            MessageSnapshotFlow.getImpl().setReceiver((MessageSnapshotFlow.MessageReceiver) gate.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(intent));
    }

    /** The phone can play the recording's video (Robolectric's MediaPlayer needs to be told so). */
    static void playable(LibraryRoutes.Recording recording) {
        String url = CloudTestApp.cloud().baseUrl() + "/library/files/" + recording.id + ".mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Runs the main thread's due work, and 50 ms more of it (animations, delayed posts). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main thread until the condition holds (the cloud answers on other threads). */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
