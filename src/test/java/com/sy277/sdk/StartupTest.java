package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.provider.Settings;

import com.sy277.sdk.core.SY277GameTimeCallback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.utils.DeviceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @After
    public void stopTheGame() throws Exception {
        TestSupport.stop();
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs the game as an APK with that zip comment (none if null). */
    private void installApk(String comment) throws Exception {
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            if (comment != null) zip.setComment(comment);
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void theApkCommentSetsTheChannel() throws Exception {
        installApk("{\"tgid\":\"ea123\",\"pf\":\"pfx\",\"version\":\"3\"}");
        new TestSupport();
        SDKModel m = SDKModel.getInstance();
        assertEquals("ea123 pfx 3", m.channel + " " + m.pf + " " + m.version);
    }

    @Test
    public void withoutACommentTheCachedTgidOrTheDefaultIsUsed() throws Exception {
        installApk(null);
        SDKModel.getInstance().channel = "";
        new TestSupport();
        assertEquals("ea00000002", SDKModel.getInstance().channel);
        File cache = CacheManager.getInstance().getDataCacheFileDir();
        assertTrue(cache.mkdirs());
        Files.write(new File(cache, "PLATFORM_APP_TGID").toPath(), "ea777\n".getBytes("UTF-8"));
        new TestSupport();
        assertEquals("ea777", SDKModel.getInstance().channel);
    }

    @Test
    public void thePhoneStatePermissionIsAskedForUnlessGranted() throws Exception {
        TestSupport t = new TestSupport();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(t.game).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNull(shadowOf(new TestSupport().game).getLastRequestedPermission());
    }

    @Test
    public void theDeviceIdBecomesTheAndroidId() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d2e3f4");
        new TestSupport();
        TestSupport.await(() -> "a1d2e3f4".equals(DeviceHelper.getDeviceId()));
    }

    @Test
    public void pausingInTheBackgroundStopsTheOnlineTimeCountUntilResumed() throws Exception {
        TestSupport t = new TestSupport().init(TestSupport.APP_KEY);
        AtomicInteger ticks = new AtomicInteger();
        SY277SDK.getInstance().registerGameTimeCallback(new SY277GameTimeCallback() {
            public void onUserIdCardType(int type) {}
            public void onTimeUpdate(int onlineTime) { ticks.incrementAndGet(); }
            public void onSend(boolean success) {}
        });
        t.login("carol", "carol123");
        TestSupport.await(() -> ticks.get() == 1);
        // paused in the foreground (e.g. under a dialog) it still counts: the next tick is 5 s later
        setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        SY277SDK.getInstance().onPause(t.game);
        TestSupport.await(() -> ticks.get() == 2);
        setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
        SY277SDK.getInstance().onPause(t.game);
        Thread.sleep(5500);
        assertEquals(2, ticks.get());
        // back in the foreground it counts again
        SY277SDK.getInstance().onResume(t.game);
        TestSupport.await(() -> ticks.get() == 3);
    }

    private void setImportance(int importance) {
        RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        p.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
    }
}
