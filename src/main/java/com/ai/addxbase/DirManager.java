/*
 * Resolves and creates the app's storage directories. The singleton fixes basePath once, when the
 * class loads: the external files directory when the SD card is enabled, otherwise the internal
 * app data directory, each followed by the package name and a separator. Most path getters append
 * a subdirectory name that ends in a separator and create the directory on every call, so callers
 * can write into it right away. Device cover images live in the clearable internal cache, named by
 * the MD5 of the serial number.
 */
package com.ai.addxbase;

import com.belvovia.common.utils.EncryptUtils;
import com.belvovia.common.utils.FileUtils;
import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.PathUtils;
import com.belvovia.common.utils.SDCardUtils;

import java.io.File;

public class DirManager {
    private static final String TAG = "DirManager";
    /**
     * Built eagerly with the class, so A4xContext must already hold a context before DirManager is
     * first used.
     */
    private static DirManager instance = new DirManager();
    private final String video = "Video"+File.separator;
    private final String image = "Image"+File.separator;
    private final String share = "share"+File.separator;
    private final String clearable_cache = "clearable"+File.separator;
    public final String live = "live"+File.separator;
    public final String log = "log"+File.separator;
    /**
     * Ends with a separator, so the subdirectory constants append directly, as in basePath +
     * "Video/".
     */
    private String basePath;



    public static DirManager getInstance() {
        return instance;
    }

    private DirManager() {
        LogUtils.d(TAG, "DirManager init start");
        if (SDCardUtils.isSDCardEnableByEnvironment()) {
            basePath = A4xContext.getInstance().getmContext().
                    getExternalFilesDir(null).getAbsolutePath() + File.separator
                    + A4xContext.getInstance().getmContext().getPackageName() + File.separator;
        } else {
            basePath = PathUtils.getInternalAppDataPath(A4xContext.getInstance().getmContext()) + File.separator
                    + A4xContext.getInstance().getmContext().getPackageName() + File.separator;
        }
        LogUtils.d(TAG, "DirManager basePath = " + basePath);
    }

    public String getRootPath(){
        FileUtils.createOrExistsDir(basePath);
        return basePath;
    }

    public File getRoot() {
        return new File(getRootPath());
    }

    public File getImage() {
        return new File(getImagePath());
    }

    public String getImagePath() {
        String imagePath = getRootPath() + image;
        FileUtils.createOrExistsDir(imagePath);
        return imagePath;
    }

    public File getVideo(){
        FileUtils.createOrExistsDir(getRootPath() + video);
        return new File(getVideoPath());
    }

    public String getRecordVideoPath(){
        // Unlike the other getters, this builds the path from basePath without creating any
        // directory.
        return basePath + File.separator +"RecordVideo" + File.separator;
    }

    public String getVideoPath(){
        String videoPath = getRootPath() + video;
        FileUtils.createOrExistsDir(videoPath);
        return videoPath;
    }

    public File getLog() {
        return new File(getLogPath());
    }

    public String getLogPath() {
        String logPath = getRootPath()+log;
        FileUtils.createOrExistsDir(logPath);
        return logPath;
    }

    public File getShare() {
        return new File(getSharePath());
    }

    public String getSharePath() {
        String sharePath = getRootPath()+share;
        FileUtils.createOrExistsDir(sharePath);
        return sharePath;
    }
    public File getLive(){
        return new File(getLivePath());
    }
    public String getLivePath(){
        String livePath = getRootPath()+live;
        FileUtils.createOrExistsDir(livePath);
        return livePath;
    }
    public String getInternalCachePath(boolean clearable) {
        String cachePath;
        // true gives "clearable/" under the app cache directory, ending in a separator; false
        // gives the app data directory as PathUtils returns it.
        if (clearable){
            cachePath = PathUtils.getInternalAppCachePath(A4xContext.getInstance().getmContext())+ File.separator+clearable_cache;
        }else {
            cachePath = PathUtils.getInternalAppDataPath(A4xContext.getInstance().getmContext());
        }
        FileUtils.createOrExistsDir(cachePath);
        return cachePath;
    }



    // 获取到设备的封面
    public String getCoverPath(String serialNumber) {
        // The file name, appended directly after the clearable directory, is the MD5 string of
        // serialNumber plus ".png".
        String path = DirManager.getInstance().getInternalCachePath(true) + EncryptUtils.encryptMD5ToString(serialNumber) + ".png";
        LogUtils.df(TAG, "getCoverPath : %s", path);
        return path;
    }


    public String getSdcardCoverPath(String serialNumber) {
        // Hashing serialNumber with the "sdcard" suffix gives a different file from getCoverPath
        // for the same device, in the same directory.
        String path = DirManager.getInstance().getInternalCachePath(true) + EncryptUtils.encryptMD5ToString(serialNumber+"sdcard") + ".png";
        LogUtils.df(TAG, "getCoverPath : %s", path);
        return path;
    }

    /**
     * 设备删除之后 相应的保存的截图需要感到删除
     */
    public boolean removeCoverPath(String serialNumber) {
        try {
            // Rebuilds the getCoverPath path; the getSdcardCoverPath image is not deleted here.
            String coverPath = getInstance().getInternalCachePath(true) + EncryptUtils.encryptMD5ToString(serialNumber) + ".png";
            File file = new File(coverPath);
            if (file.exists()) {
                LogUtils.d(TAG, "delete file :" + file.getName());
                // Returns true only when the file existed and delete succeeded; a missing file or
                // an exception gives false.
                return file.delete();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "removeCoverPath failed ", e);
        }
        return false;
    }

    public void removeCachePics() {
        try {
            String path = getInstance().getInternalCachePath(true);
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    // Only direct children are checked, not subfolders; if listFiles returns null,
                    // the exception that follows is caught and logged below.
                    File[] files = file.listFiles();
                    for (File childFile : files) {
                        // Files are chosen by name suffix only, and each delete result is logged,
                        // not returned.
                        if (childFile.getName().endsWith(".png") || childFile.getName().endsWith(".jpg")) {
                            boolean bres = childFile.delete();
                            LogUtils.d(TAG, "delete " + childFile.getName() + "  success = " + bres);
                        }

                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "delete failed", e);
        }

    }
}
