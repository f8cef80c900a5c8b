/*
 * Downloads an HLS recording as separate segments and merges them into one file. start() fetches
 * the playlist text, and parseM3u8Url() picks the media playlist, fetching a child playlist when
 * the first one only names another .m3u8. getKey() then fills tsSet with segment URLs, reads
 * METHOD, URI and IV from EXT-X-KEY and fetches the key. Each segment becomes a FileDownloader
 * task saved in mDirFile under the MD5 of its URL, and all of them run in parallel through one
 * queue set whose listener counts settled and finished segments in downloadPercentCal. When every
 * segment has completed, mergeTs() joins them in playlist order, decrypting each with AES/CBC if a
 * key was found, and passes the merged file to Ts2Mp4. deleteFiles() then runs and the outer
 * listener gets completed().
 */
package com.ai.guard.vicohome.modules.library.download;

import android.os.Handler;
import android.os.Looper;

import com.belvovia.common.utils.AddxThreadPools;
import com.belvovia.common.utils.HttpUtils;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.MD5Util;
import com.ai.addx.model.RecordBean;
import com.ai.guard.vicohome.utils.AppUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class M3u8DownloadTask extends AddxBaseDownloadTask {
    public static final String TAG = M3u8DownloadTask.class.getSimpleName();
    /**
     * Segment download tasks in playlist order; start() hands the whole list to the queue set and
     * pause() walks it.
     */
    private ArrayList<BaseDownloadTask> taskList = new ArrayList<>();
    /**
     * Built once in the constructor, with one listener that receives callbacks for every segment
     * task of this recording.
     */
    private FileDownloadQueueSet queueSet;
    private String method;                    //加密算法 AES
    /**
     * Holds the EXT-X-KEY URI while getKey() runs, then the key text that getKey() returns, the
     * marker "isByte" for a raw 16-byte key, or null when there is none; mergeTs() decrypts only
     * while it is non-empty.
     */
    private String key = "";                    //密钥
    private String iv = "";                   //EXT-X-KEY标签的IV属性
    private LinkedHashSet<String> tsSet = new LinkedHashSet<>();     //ts片段列表
    /**
     * Filled only when the key response is exactly 16 bytes; decrypt() uses it instead of key
     * whenever isByte is set.
     */
    private byte[] keyBytes = new byte[16];           //密钥字节数组
    /**
     * Number of distinct segment URLs, set at the end of getKey(); every listener callback
     * compares the settled count against it, and progress events are ignored while it is still 0.
     */
    private int mTotalTsCount;
    private String mDirFile;
    private AddxLibraryDownloadResultListener mListener;
    private DownloadPercentCal downloadPercentCal = new DownloadPercentCal();
    /**
     * Set as soon as any key URI is fetched; decrypt() then builds the key from keyBytes and skips
     * the 16-character check on key.
     */
    private boolean isByte = false;

    /**
     * Filled as tasks are created, before any download finishes, so it holds every planned segment
     * path in taskList order; mergeTs() reads the files in this order so the merged stream follows
     * the playlist.
     */
    private ArrayList<String> finishedFiles = new ArrayList<>();

    public M3u8DownloadTask(String path, File dirFile, RecordBean bean, AddxLibraryDownloadResultListener listener) {
        this.mDirFile = dirFile.getAbsolutePath();
        mListener = listener;
        setId(bean.getId());
        setPath(path);
        setTag(bean);
        setUrl(bean.getVideoUrl());
        queueSet = new FileDownloadQueueSet(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                LogUtils.d(TAG, "pending==========");
            }

            @Override
            protected void started(BaseDownloadTask task) {
                LogUtils.d(TAG, "started==========");
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                LogUtils.d(TAG, "progress==========");
                if (mTotalTsCount == 0 || listener == null) {
                    return;
                }
                // Progress is tracked per segment path, and the combined percent from
                // downloadPercentCal is forwarded to the listener.
                downloadPercentCal.calPercentAllTotal(mTotalTsCount, task.getPath(), soFarBytes, totalBytes);
                listener.progress(M3u8DownloadTask.this, downloadPercentCal.getProcessPercent());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // A completed segment raises both counters, while paused() and error() raise only
                // the settled count; with 10 segments, 9 completed and 1 failed, the counts end at
                // 10 settled and 9 finished, so the error branch fires instead of the merge.
                downloadPercentCal.incrementTsRetCount();
                downloadPercentCal.incrementTsFinishedCount();
                LogUtils.d(TAG, "completed==========" + "mTsRetCount:" + downloadPercentCal.getTsRetCount() + "===tsSet:" + mTotalTsCount + "===mTsFinishedCount:" + downloadPercentCal.getTsFinishedCount());
                //所有ts都处理完之后做合并处理或者一个ts少加1都不行
                if (downloadPercentCal.getTsRetCount() == mTotalTsCount && downloadPercentCal.getTsRetCount() == downloadPercentCal.getTsFinishedCount() && listener != null) {
                    LogUtils.d(TAG, "completed==========" + "mergeTs===begin");
                    try {
                        // mergeTs() wraps any failure in a RuntimeException; returning here leaves
                        // the segment files in place and sends no completed().
                        mergeTs();
                    } catch (RuntimeException e) {
                        listener.error(M3u8DownloadTask.this, e);
                        return;
                    }
                    deleteFiles();
                    listener.completed(M3u8DownloadTask.this);
                } else if (downloadPercentCal.getTsRetCount() == mTotalTsCount && listener != null) {
                    // Every segment has settled but at least one paused or failed, so the callback
                    // that settles the last segment reports a single error, even when that last
                    // segment itself completed.
                    listener.error(M3u8DownloadTask.this, new M3u8Exception("ts下载失败！"));
                } else if (downloadPercentCal.getProcessPercent() == 0) {
                    //按已完成的ts数量推送进度
                    LogUtils.d(TAG, "completed==========" + "completed===listener.progress:" + downloadPercentCal.getTsFinishedCount() * 100 / mTotalTsCount);
                    // Fallback used only while the byte-based percent is still 0; integer division
                    // gives, for 3 of 8 segments finished, 3 * 100 / 8 = 37.
                    listener.progress(M3u8DownloadTask.this, downloadPercentCal.getTsFinishedCount() * 100 / mTotalTsCount);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                LogUtils.d(TAG, "paused==========");
                // A paused segment counts as settled, and paused() reaches the outer listener only
                // when a paused segment is the one that settles the last slot.
                downloadPercentCal.incrementTsRetCount();
                if (downloadPercentCal.getTsRetCount() == mTotalTsCount && listener != null) {
                    listener.paused(M3u8DownloadTask.this);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                LogUtils.d(TAG, "error==========");
                // A failed segment also counts as settled, and its error reaches the outer
                // listener only when it settles the last slot.
                downloadPercentCal.incrementTsRetCount();
                if (downloadPercentCal.getTsRetCount() == mTotalTsCount && listener != null) {
                    listener.error(M3u8DownloadTask.this, e);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                LogUtils.d(TAG, "warn==========");
            }
        });
        // Lets the library retry each failed segment once before error() is called.
        queueSet.setAutoRetryTimes(1);
    }

    @Override
    public void start() {
        // Without a tag nothing is requested and no listener callback fires.
        if (mTag == null) {
            LogUtils.d(TAG, "bean is null=====");
            return;
        }
        if (mListener != null) {
            mListener.started(M3u8DownloadTask.this);
        }
        // The HTTP callback hands its work to AddxThreadPools.executor, so playlist parsing and
        // the blocking requests in getKey() run on a pool thread.
        HttpUtils.getInstance().httpGet(mTag.getVideoUrl(), (success, response) -> AddxThreadPools.executor.execute(() -> {
            LogUtils.d(TAG, "getVideoContent:=====" + response);
            if (!success) {
                if (mListener != null) {
                    // Posted to the main looper so mListener receives this error on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(() -> mListener.error(M3u8DownloadTask.this, new M3u8Exception("m3u8请求失败！")));
                }
                return;
            }
            // Fills tsSet, mTotalTsCount and the key fields before any segment task exists, so the
            // listener's counts are in place before downloads begin.
            parseM3u8Url(response);
            if (queueSet != null) {
                Iterator<String> itr = tsSet.iterator();
                while (itr.hasNext()) {
                    String url = itr.next();
                    addTsTask(url);
                }
                // downloadTogether runs the segment tasks in parallel; with an empty tsSet no task
                // is queued.
                queueSet.downloadTogether(taskList);
                queueSet.start();
            }
        }));
    }

    private void addTsTask(String url) {
        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        // The uppercase .TS suffix is still matched by deleteFiles(), which lowercases names;
        // naming by the MD5 of the URL gives each distinct URL its own file.
        String tsFileName = mDirFile + File.separator + MD5Util.md5(url) + ".TS";
        task.setPath(tsFileName);
        LogUtils.d(TAG, "url======" + url + "===tsFileName=====" + tsFileName);
        finishedFiles.add(tsFileName);
        taskList.add(task);
    }

    @Override
    public boolean pause() {
        // &= does not short-circuit, so every task is asked to pause even after one returns false.
        boolean pause = true;
        for (BaseDownloadTask task : taskList) {
            //任一任务暂停失败即返回false
            pause &= task.pause();
        }
        return pause;
    }

    /**
     * Receives the playlist text fetched in start(), not a URL; it picks the media playlist and
     * leaves segment and key extraction to getKey().
     */
    private void parseM3u8Url(String url) {
        //判断是否m3u8的内容
        if (!url.contains("#EXTM3U")) {
            // Only debug builds throw; release builds return with tsSet empty and key left as it
            // was.
            if (AppUtils.isAppDebug()) {
                throw new M3u8Exception(mTag.getVideoUrl() + "不是m3u8链接！");
            }
            return;
        }
        //查找key的URL
        String[] arr = url.split("\\n");
        String keyUrl = "";
        boolean extFlag = false;                //#EXTINF标签标识
        // The first matching line decides. A media playlist (EXT-X-KEY or EXTINF) is parsed as it
        // stands. Otherwise the first line naming a .m3u8 is resolved as a child playlist. An
        // absolute child URL is used as it stands.
        for (String str : arr) {
            if (str.contains("#EXT-X-KEY") || str.contains("#EXTINF")) {
                keyUrl = mTag.getVideoUrl();
                extFlag = true;
                break;
            }
            if (str.contains(".m3u8")) {
                //如果是绝对地址
                if (isUrl(str)) {
                    keyUrl = str.trim();
                    break;
                }
                // The base is the video URL up to and including its last "/", so a URL ending in
                // /a/b/index.m3u8 gives a base ending in /a/b/; a leading "/" on the child path is
                // dropped, so the path resolves under this base rather than at the host root.
                String baseUrl = mTag.getVideoUrl().substring(0, mTag.getVideoUrl().lastIndexOf("/") + 1);
                if (str.startsWith("/")) {
                    keyUrl = mergeUrl(baseUrl, str.replaceFirst("/", ""));
                } else {
                    keyUrl = mergeUrl(baseUrl, str);
                }
                break;
            }
        }
        // Reached when no line carries a key or segment tag and no line names a .m3u8.
        if (isEmpty(keyUrl)) {
            throw new M3u8Exception("未发现key链接！");
        }

        //获得密钥
        String mKey;
        if (extFlag) {
            //链接就是当前m3u8的URL，直接解析已获取的内容
            mKey = getKey(keyUrl, url);
        } else {
            //链接是子m3u8的URL，需要重新请求内容
            mKey = getKey(keyUrl, null);
        }
        // A null or blank result sets key to null, which makes mergeTs() copy the segments without
        // decrypting.
        if (isNotEmpty(mKey)) {
            key = mKey;
        } else {
            key = null;
        }
    }

    private String getKey(String m3u8Url, String keyContent) {
        String m3u8Content = keyContent;
        // parseM3u8Url() passes null for a child playlist, so its text is fetched here with a
        // blocking request.
        if (m3u8Content == null || isEmpty(m3u8Content)) {
            m3u8Content = HttpUtils.getInstance().httpGetSync(m3u8Url);
        }
        //验证是否m3u8的url
        if (!m3u8Content.contains("#EXTM3U")) {
            throw new M3u8Exception(mTag.getVideoUrl() + "不是m3u8链接！");
        }

        //查找ts列表
        String[] arr = m3u8Content.split("\\n");
        //查找method、iv和key的地址
        for (String str : arr) {
            if (str.contains("EXT-X-KEY")) {                //获得EXT-X-KEY的URL
                String[] val = str.split(",");
                for (String attr : val) {
                    if (attr.contains("METHOD")) {          //获得method
                        // Each value is everything after the first "=", quotes included; later
                        // EXT-X-KEY lines overwrite earlier ones, so only the last line's METHOD,
                        // URI and IV are kept and one key serves every segment.
                        method = attr.split("=", 2)[1];
                    } else if (attr.contains("URI")) {      //获得key地址
                        key = attr.split("=", 2)[1];
                    } else if (attr.contains("IV")) {       //获得iv
                        iv = attr.split("=", 2)[1];
                    }
                }
            }
        }

        //#EXTINF相对地址的前缀
        String baseUrl = m3u8Url.substring(0, m3u8Url.lastIndexOf("/") + 1);

        //查找ts文件列表
        for (int i = 0; i < arr.length; i++) {
            // baseUrl, the playlist URL up to its last "/", resolves relative segment lines and a
            // relative key URI.
            String indexTs = arr[i];
            //获得#EXTINF标签的下一行地址
            if (indexTs.contains("#EXTINF")) {
                // The line right after each #EXTINF is taken as the segment URI, and the loop
                // index moves past it.
                indexTs = arr[++i];
                String tsUrl;
                if (isUrl(indexTs)) {
                    tsUrl = indexTs;
                } else {
                    tsUrl = mergeUrl(baseUrl, indexTs);
                }
                // LinkedHashSet keeps first-seen order and drops a repeated URL, so a duplicate
                // segment is downloaded once.
                tsSet.add(tsUrl);
            }
        }
        mTotalTsCount = tsSet.size();

        //获得密钥
        if (!isEmpty(key)) {
            // Strips quotes from the URI captured above; a relative URI is then resolved against
            // this playlist's base.
            key = key.replace("\"", "");
            String keyUrl;
            keyUrl = key;
            if (!isUrl(key)) {
                keyUrl = mergeUrl(baseUrl, key);
            }
            byte[] bytes = HttpUtils.getInstance().httpGetSyncBytes(keyUrl);
            isByte = true;

            String keyStr;
            // A 16-byte response is taken as the raw key and the marker "isByte" is returned; any
            // other length is read as key text.
            if (bytes.length == 16) {
                byte[] data = Arrays.copyOf(bytes, 16);
                System.arraycopy(data, 0, keyBytes, 0, keyBytes.length);
                keyStr = "isByte";
            } else {
                keyStr = new String(Arrays.copyOf(bytes, bytes.length));
            }
            // Whitespace is removed, so a 16-character key followed by a newline, 17 bytes in all,
            // comes back as 16 characters.
            keyStr = keyStr.replaceAll("\\s+", "");
            return keyStr;
        }
        // null when the playlist names no key URI.
        return null;
    }

    /**
     * Drops a leading "/", then removes, once, the shortest leading part of url ending in "/" that
     * baseUrl already ends with; for a base ending in /video/ and url video/seg1.ts the result
     * ends in /video/seg1.ts, not /video/video/seg1.ts.
     */
    private String mergeUrl(String baseUrl, String url) {
        if (url.startsWith("/")) {
            url = url.replaceFirst("/", "");
        }
        int a = 0;
        //去掉与baseUrl结尾重叠的第一段路径前缀
        while ((a = url.indexOf("/", a)) != -1) {
            a++;
            String str = url.substring(0, a);
            if (baseUrl.endsWith(str)) {
                url = url.replaceFirst(str, "");
                break;
            }
        }
        return baseUrl + url;
    }


    /**
     * 合并ts文件
     */
    private void mergeTs() {
        // Any failure here is printed and rethrown, so the caller reports an error instead of
        // completed() after a failed merge or conversion.
        try {
            // The merged file is named by the MD5 of mPath with a lowercase .ts in the same
            // directory, so deleteFiles() removes it too after conversion.
            String tsFileName = mDirFile + File.separator + MD5Util.md5(mPath) + ".ts";
            File opfile = new File(tsFileName);
            System.gc();
            if (opfile.exists()) {
                opfile.delete();
            } else {
                opfile.createNewFile();
            }
            try (FileOutputStream mergeFile = new FileOutputStream(opfile)) {
                byte[] bytes = new byte[1024 * 4];
                // Each segment is read whole into memory because doFinal() needs its complete
                // ciphertext, and each is decrypted on its own with the same key and IV.
                for (String tsPath : finishedFiles) {
                    try (FileInputStream fis = new FileInputStream(new File(tsPath))) {
                        ByteArrayOutputStream segment = new ByteArrayOutputStream();
                        int len = -1;
                        while ((len = fis.read(bytes)) != -1) {
                            segment.write(bytes, 0, len);
                        }
                        byte[] data = segment.toByteArray();
                        // The "isByte" marker is non-empty, so raw 16-byte keys also take this
                        // path.
                        if (isNotEmpty(key)) {
                            data = decrypt(data, data.length, key, iv, method);
                        }
                        mergeFile.write(data);
                    }
                    mergeFile.flush();
                }
            }

            // The merged .ts path and mPath go to Ts2Mp4.init(), whose returned value is passed
            // unchanged to ts2Mp4().
            long result = Ts2Mp4.init(tsFileName, mPath);
            LogUtils.d(TAG, "ts2mp4.init return=" + result);
            Ts2Mp4.ts2Mp4(result);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes every file in mDirFile whose name ends in .ts in any case: the segment files, the
     * merged file and any other such file in that directory.
     */
    private void deleteFiles() {
        File dir = new File(mDirFile);
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.getName().toLowerCase().endsWith(".ts")) {
                file.delete();
            }
        }
    }

    /**
     * 解密方法
     *
     * @param ebyte     待解密的字节数组
     * @param length    ebyte有效长度
     * @param key       密钥，16位字节
     * @param iv        加密算法的初始向量
     * @param method    加密算法
     * @return          解密后的字节数组
     * @throws Exception
     */
    private byte[] decrypt(byte[] ebyte, int length, String key, String iv, String method) throws Exception {
        //验证算法是否支持
        if (isNotEmpty(method) && !method.contains("AES")) {
            // A missing or blank METHOD passes; any method not containing AES is rejected before
            // the key is looked at.
            throw new M3u8Exception("未知的算法！");
        }

        byte[] result = null;
        // mergeTs() only calls this with a non-empty key, so it never gets this null.
        if (isEmpty(key)) {
            return result;
        }

        //验证密钥是否16位
        if (key.length() == 16 || isByte) {
            // A text key must be exactly 16 characters; with isByte set, keyBytes is used and the
            // text length is not checked.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKeySpec sks = null;
            if (isByte) {
                sks = new SecretKeySpec(keyBytes, "AES");
            } else {
                sks = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            }
            //解析iv
            byte[] ivBytes = null;
            // An IV written as "0x" plus 32 hex digits decodes to 16 bytes; any other form uses
            // the string's own bytes in the platform charset.
            if (iv.startsWith("0x")) {
                ivBytes = hexStringToByteArray(iv.substring(2));
            } else {
                ivBytes = iv.getBytes();
            }
            //iv不是16位时使用全0的iv
            if (ivBytes.length != 16) {
                ivBytes = new byte[16];
            }
            //指定加密的算法、工作模式和填充方式
            IvParameterSpec iv2 = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.DECRYPT_MODE, sks, iv2);
            result = cipher.doFinal(ebyte, 0, length);
            return result;
        } else {
            throw new M3u8Exception("Key长度不是16位！");
        }
    }


    /**
     * isBlank treats only null and length 0 as blank, while isEmpty also treats whitespace-only
     * strings as empty; the isNot variants negate them.
     */
    public static boolean isBlank(String str) {
        return str == null || str.length() == 0;
    }
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
    public static boolean isUrl(String str) {
        if (isEmpty(str)) {
            return false;
        } else {
            return str.trim().matches("^(http|https)://.+");
        }
    }

    /**
     * 将下载速度由字节数转成合适的单位（按1024进位）
     *     B、KB、MB、GB、TB、PB、EB
     * @param scale 保留多少位小数
     * @return 返回转化后的字符串
     */
    public static String convertToDownloadSpeed(BigDecimal speedKb, int scale){
        // Treats speedKb as a byte count and picks the largest unit at which the value, rounded to
        // scale decimals, is at least 1: 1536 with scale 2 gives 1.50 KB, and 1000 with scale 0
        // gives 1000/1024 = 0.977, rounded to 1, so "1 KB" rather than "1000 B".
        String resultValue = "";
        BigDecimal basic = new BigDecimal(1);
        BigDecimal B = basic;
        BigDecimal KB = new BigDecimal(1024);
        BigDecimal MB = new BigDecimal(1024).multiply(KB);
        BigDecimal GB = new BigDecimal(1024).multiply(MB);
        BigDecimal TB = new BigDecimal(1024).multiply(GB);
        BigDecimal PB = new BigDecimal(1024).multiply(TB);
        BigDecimal EB = new BigDecimal(1024).multiply(PB);
        if (speedKb.divide(KB, scale, RoundingMode.HALF_UP).compareTo(basic) < 0) {
            resultValue = speedKb.divide(B, scale, RoundingMode.HALF_UP).toString() + " B";
        } else if(speedKb.divide(MB, scale, RoundingMode.HALF_UP).compareTo(basic) < 0) {
            resultValue = speedKb.divide(KB, scale, RoundingMode.HALF_UP).toString() + " KB";
        } else if(speedKb.divide(GB, scale, RoundingMode.HALF_UP).compareTo(basic) < 0) {
            resultValue = (speedKb.divide(MB, scale, RoundingMode.HALF_UP)).toString() + " MB";
        } else if(speedKb.divide(TB, scale, RoundingMode.HALF_UP).compareTo(basic) < 0) {
            resultValue = (speedKb.divide(GB, scale, RoundingMode.HALF_UP)).toString() + " GB";
        } else if(speedKb.divide(PB, scale, RoundingMode.HALF_UP).compareTo(basic) < 0) {
            resultValue = (speedKb.divide(TB, scale, RoundingMode.HALF_UP)).toString() + " TB";
        } else if(speedKb.divide(EB, scale, RoundingMode.HALF_UP).compareTo(basic) < 0) {
            resultValue = (speedKb.divide(PB, scale, RoundingMode.HALF_UP)).toString() + " PB";
        } else {
            resultValue = (speedKb.divide(EB, scale, RoundingMode.HALF_UP)).toString() + " EB";
        }
        return resultValue;
    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        // An odd-length string gets a leading "0", so "abc" decodes as "0abc" into the two bytes
        // 0x0A and 0xBC.
        if ((len & 1) == 1) {
            s = "0" + s;
            len++;
        }
        byte[] data = new byte[len / 2];
        // Each pair gives a byte whose high nibble is the first digit shifted left 4 and whose low
        // nibble is the second digit.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

}
