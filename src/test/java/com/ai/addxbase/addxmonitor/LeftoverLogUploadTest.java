/*
 * Sets up a log chunk left by an earlier run: writes a one-line file into the log directory,
 * records it in the upload-log database as unsent, and clears the cached AddxMonitor so the
 * records are read afresh. After sign-in and starting the home screen, it waits for an uploadLog
 * report, checks its file name, content and start time, then waits until the database lists no
 * pending chunks.
 */
package com.ai.addxbase.addxmonitor;

import static com.ai.guard.vicohome.modules.home.HomeStandIns.signedInUser;
import static com.ai.guard.vicohome.modules.home.HomeStandIns.startHome;
import static org.junit.Assert.assertEquals;

import com.ai.addxbase.database.daoEntity.UploadLogBean;
import com.ai.addxbase.database.uploadLogDbHelper;
import com.ai.guard.vicohome.CloudTestApp;
import com.ai.guard.vicohome.Flow;
import com.alibaba.fastjson.JSONObject;
import com.belvovia.common.utils.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 6: a log chunk a former run left unsent is uploaded to the cloud when the home screen starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudTestApp.class, qualifiers = "w360dp-h640dp")
public class LeftoverLogUploadTest {

    @Test
    public void unsentChunkOfAFormerRunIsUploadedAtStart() throws Exception {
        File dir = new File(LogUtils.getConfig().getRealDirPath());
        dir.mkdirs();
        // This exact line must come back unchanged as the uploaded content.
        Files.write(new File(dir, "former.txt").toPath(), "12:00:00.000 D/Home: started\n".getBytes(StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        // The record names former.txt and carries now as its start time, which the upload must
        // send back as logStartTime.
        uploadLogDbHelper.addOrUpdateUploadLogToDatabase(
                new UploadLogBean(-1L, now, 1, (short) 0, "former.txt", 0, 1024 * 1024, now, now, now));
        // the monitor reads the records once per process, as in a new process
        ReflectionHelpers.setStaticField(AddxMonitor.class, "addxMonitor", null);

        signedInUser();
        startHome();
        Flow.waitUntil("the upload", () -> CloudTestApp.cloud().state().reports.stream()
                .anyMatch(r -> "uploadLog".equals(r.getString("call"))));
        JSONObject upload = CloudTestApp.cloud().state().reports.stream()
                .filter(r -> "uploadLog".equals(r.getString("call"))).findFirst().get();
        // The sent name is the file's base name with _addx_1_addx_0 inserted before .txt.
        assertEquals("former_addx_1_addx_0.txt", upload.getJSONObject("file").getString("filename"));
        assertEquals("12:00:00.000 D/Home: started\n", upload.getJSONObject("file").getString("content"));
        assertEquals(String.valueOf(now), upload.getString("logStartTime"));
        // An empty undo list means the record was marked sent after the upload.
        Flow.waitUntil("the chunk marked sent", () -> uploadLogDbHelper.getUploadLogUndoList().isEmpty());
    }
}
