/*
 * Cuts log files into chunks of at most CUTSIZE bytes and posts each chunk over HTTP, keeping
 * per-chunk records in a database so an interrupted upload can resume. The constructor loads the
 * records from getUploadLogUndoList into needUploadRecordHashmap, keeping only those whose files
 * are still in the directory, and loads the records from getUploadLogMaxPostionUndoList into
 * uploadMaxRecordHashmap. uploadFile reads chunks through SavedFileAccess and stores each chunk's
 * record with ret 0 before sending it. onCallbackUploadCutFile handles each response: it parses
 * the chunk name back into file name and index and then sets that record's ret to 1 or 0.
 * startLastNeedUpload resends the chunks held in needUploadRecordHashmap.
 */
package com.ai.addxbase.addxmonitor;

import android.content.Context;
import android.text.TextUtils;

import com.belvovia.common.utils.LogUtils;
import com.belvovia.common.utils.SharePrefsUtils;
import com.belvovia.common.utils.TimeUtils;
import com.ai.addxbase.OkhttpUtils;
import com.ai.addxbase.database.daoEntity.UploadLogBean;
import com.ai.addxbase.database.uploadLogDbHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FileLogUpload {

    private final static String TAG = "FileLogUpload";
    //单个日志分片的大小
    private final static int CUTSIZE = 1024 * 1024;
    /**
     * Chunk names are base name + SPLIT + index + SPLIT + start position + ".txt". For example,
     * chunk 2 of "log.txt" at 1048576 becomes "log_addx_2_addx_1048576.txt".
     * onCallbackUploadCutFile splits on this marker to get "log" and "2" back.
     */
    private final static String SPLIT = "_addx_";
    /**
     * Maps each log file name to the chunk records known for it. The constructor fills it,
     * addOrUpdateUploadLog adds to it, and onCallbackUploadCutFile looks records up in it.
     */
    private ConcurrentHashMap<String, List<UploadLogBean>> needUploadRecordHashmap = new ConcurrentHashMap<>();
    /**
     * Maps each file name to the record that uploadFile resumes from. uploadFile replaces the
     * entry with the record of each chunk it sends.
     */
    private ConcurrentHashMap<String, UploadLogBean> uploadMaxRecordHashmap = new ConcurrentHashMap<>();
    private SharePrefsUtils sharePrefsUtils;
    private String mUploadUrl;
    private String mDirPath;
    private final String UPDATE_LAST_DAY ="updateLastDay";

    public FileLogUpload(Context context, String upload_url, String dirPath) {
        sharePrefsUtils = new SharePrefsUtils(context,"addx_monitor");
        mUploadUrl = upload_url;
        mDirPath = dirPath;
        LogUtils.d(TAG,"FileLogUpload======mUploadUrl:"+mUploadUrl+"======mDirPath:"+mDirPath);
        uploadLogDbHelper.clearExpiresLog();

        List<UploadLogBean> uploadLogBeanList = uploadLogDbHelper.getUploadLogUndoList();
        List<UploadLogBean> maxuploadLogBeanList = uploadLogDbHelper.getUploadLogMaxPostionUndoList();
        if (maxuploadLogBeanList!=null && !maxuploadLogBeanList.isEmpty()) {
            LogUtils.d(TAG, "FileLogUpload======maxuploadLogBeanList:" + maxuploadLogBeanList.size());
            for (UploadLogBean uploadLogBean : maxuploadLogBeanList) {
                uploadMaxRecordHashmap.put(uploadLogBean.getFileName(), uploadLogBean);
            }
        }else{
            LogUtils.d(TAG, "FileLogUpload======maxuploadLogBeanList:0");
        }
        // listFiles returns null when the directory is missing or unreadable;
        // needUploadRecordHashmap then stays empty.
        File dir = new File(mDirPath);

        File[] files = dir.listFiles();

        if (files != null) {
            // Groups the loaded records by file name. A record is kept only if a file of that name
            // is in the directory, so records for deleted files never reach memory.
            for (UploadLogBean uploadLogBean : uploadLogBeanList) {

                for (File file : files) {

                    if (uploadLogBean.getFileName().equals(file.getName())) {
                        if (!needUploadRecordHashmap.containsKey(uploadLogBean.getFileName())) {
                            List<UploadLogBean> list = new ArrayList<>();
                            list.add(uploadLogBean);
                            needUploadRecordHashmap.put(uploadLogBean.getFileName(), list);
                        } else {
                            needUploadRecordHashmap.get(uploadLogBean.getFileName()).add(uploadLogBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * For each pending record, resends one chunk from the record's stored position with its stored
     * index and start time. No callback is passed, and no database write is made before the send.
     * The response still updates the record through onCallbackUploadCutFile.
     */
    public void startLastNeedUpload(){
        if (!(needUploadRecordHashmap == null || needUploadRecordHashmap.isEmpty())) {
            Set<Map.Entry<String, List<UploadLogBean>>> entrySet = needUploadRecordHashmap.entrySet();
            if (!entrySet.isEmpty()) {
                for (Map.Entry<String, List<UploadLogBean>> entry : entrySet) {
                    List<UploadLogBean> list = entry.getValue();
                    if (list!=null) {
                        for (UploadLogBean uploadLogBean : list) {
                            uploadLastNeedUploadCutFile(null, entry.getKey(), uploadLogBean.getStartTime(), uploadLogBean.getPosition(), uploadLogBean.getCutIndex(), false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The while loop ends with break, so it acts as an if: at most one chunk is read and sent.
     * Nothing is sent when startPos is at or past the end of the file. The flag b is passed on as
     * the callback's intent flag.
     */
    private void uploadLastNeedUploadCutFile(Callback callback, String fileName, long startTime, long startPos, int index, boolean b) {
        if (TextUtils.isEmpty(fileName)) {
            LogUtils.e(TAG, "uploadCutFile======TextUtils.isEmpty(fileName)");
            return;
        }

        String filePath = mDirPath + File.separator + fileName;
        SavedFileAccess savedFileAccess = new SavedFileAccess(filePath, 0);
        try {
            Long fileSize = savedFileAccess.getFileLength();
            LogUtils.e(TAG, "uploadCutFile=====fileName:" + fileName+"===length:"+fileSize);

            while (startPos < fileSize) {
                SavedFileAccess.Detail detail = savedFileAccess.getContent(startPos);
                // The name carries the stored index so the response can be matched to its record.
                String cutFileName = fileName.replace(".txt", "")+SPLIT + index + SPLIT + startPos + ".txt";
                byte[] cutByte = detail.b;
                uploadLogInternal(mUploadUrl,startTime, startTime,cutFileName,cutByte,callback, b);
                break;
            }
        } catch (Exception e) {

        } finally {
            savedFileAccess.close();
        }
    }

    //上传日志文件
    public void uploadFile(Callback callback) {
        LogUtils.d(TAG,"uploadFile======1:");
        String format = TimeUtils.getCurrentDateFormatDay();

        File dir = new File(mDirPath);

        File[] files = dir.listFiles();

        String fileName ="";
        if (files!=null) {
            for (File file:files) {
                if (file.getName().contains(format)){
                    fileName = file.getName();
                    break;
                }
            }
            if (!TextUtils.isEmpty(fileName)) {
                uploadFile(callback, fileName,true);
            }
        }
    }

    /**
     * 将指定日志文件分片上传，已有上传记录时从记录的位置和分片序号继续
     */
    public void uploadFile(Callback callback,String fileName,boolean onlyOne) {

        if (TextUtils.isEmpty(fileName)) {
            LogUtils.e(TAG, "uploadFile======TextUtils.isEmpty(fileName)");
            return;
        }
        LogUtils.e(TAG, "uploadFile======fileName:" + fileName);

        String filePath = mDirPath + File.separator + fileName;
        SavedFileAccess savedFileAccess = new SavedFileAccess(filePath, 0);
        try {

            //文件总大小
            int index = 1;
            Long fileSize = savedFileAccess.getFileLength();

            // With a record present, upload restarts at that record's position and index. That
            // record belongs to the last chunk sent, so that chunk is sent again. For example, a
            // record with index 3 at 2097152 resumes there, and addOrUpdateUploadLog reuses the
            // existing index-3 record.
            Long startPos = 0L;
            if (!(uploadMaxRecordHashmap == null || uploadMaxRecordHashmap.get(fileName) == null)) {
                startPos = uploadMaxRecordHashmap.get(fileName).getPosition();
                index = uploadMaxRecordHashmap.get(fileName).getCutIndex();
                LogUtils.e(TAG, "uploadFile======already upload continue：" + startPos+"=====index:"+index);
            }

            // Sends are asynchronous, so the loop does not wait for responses. A 2621440-byte file
            // read from 0 gives index 1 at 0, index 2 at 1048576 and index 3 at 2097152 with
            // 524288 bytes; startPos then reaches 2621440 and the loop stops. With onlyOne true,
            // the callback fires once for each chunk response.
            while (startPos < fileSize) {
                SavedFileAccess.Detail detail = savedFileAccess.getContent(startPos);
                // A length of 0 or less means nothing was read: either read hit end of file and
                // returned -1, or the read threw and length stayed 0.
                if (detail.length <= 0) {
                    LogUtils.e(TAG, "uploadFile======read nothing at:" + startPos);
                    break;
                }
                String cutFileName = fileName.replace(".txt","")+SPLIT + index + SPLIT + startPos + ".txt";
                long startTime = System.currentTimeMillis();
                short ret = 0;
                // The record is saved with ret 0 before the send, so a chunk that never gets a
                // response still has its record.
                UploadLogBean uploadLogBean = addOrUpdateUploadLog(index, fileName, startPos, ret, startTime);
                uploadMaxRecordHashmap.put(fileName,uploadLogBean);
                byte[] cutByte = detail.b;
                uploadLogInternal(mUploadUrl, startTime, startTime, cutFileName, cutByte, callback, onlyOne);
                startPos += detail.length;
                index++;
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "uploadFile======failed:" + fileName + "===" + e);
            // On an exception, the callback gets false only when onlyOne is set.
            if (callback != null && onlyOne) callback.invoke(fileName, false);
        } finally {
            savedFileAccess.close();
        }
    }

    /**
     * Looks up the record with this cutIndex in the file's list, or creates one if none exists,
     * then sets ret and writes the record to the database. An existing record keeps its position
     * and start time; only ret changes. The method is synchronized, and so is
     * onCallbackUploadCutFile, which calls it, so lookups and inserts on the lists do not
     * interleave.
     */
    private synchronized UploadLogBean addOrUpdateUploadLog(int cutIndex, String fileName, long position, short ret, long startTime) {
        LogUtils.e(TAG,"addOrUpdateUploadLog=====cutIndex:"+cutIndex+"====fileName:"+fileName+"===position:"+position+"===ret:"+ret+"===startTime:"+startTime);
        UploadLogBean uploadLogBean = null;
        List<UploadLogBean> list = needUploadRecordHashmap.get(fileName);
        if (list != null) {
            for (UploadLogBean uploadLogViewModel : list) {
                if (uploadLogViewModel.getCutIndex() == cutIndex && uploadLogViewModel.getFileName().equals(fileName)) {
                    uploadLogBean = uploadLogViewModel;
                    break;
                }
            }
        } else {
            // Creates an empty list so the add below has a list to hold the new record.
            needUploadRecordHashmap.put(fileName, new ArrayList<>());
        }
        if (uploadLogBean == null) {
            long creatTime = System.currentTimeMillis();
            long endTime = startTime;
            long updateTime = System.currentTimeMillis();
            uploadLogBean = new UploadLogBean(-1L, creatTime, cutIndex, ret, fileName, position,(long) CUTSIZE,startTime, endTime,updateTime);
            needUploadRecordHashmap.get(fileName).add(uploadLogBean);
        }

        uploadLogBean.setRet(ret);

        uploadLogDbHelper.addOrUpdateUploadLogToDatabase(uploadLogBean);

        return uploadLogBean;
    }

    /**
     * For example, "log_addx_2_addx_1048576.txt" splits into "log", "2" and "1048576.txt", which
     * gives file "log.txt" and index "2". A name without SPLIT gives one part and is ignored
     * without a callback.
     */
    private synchronized void onCallbackUploadCutFile(Boolean ret, String cutFileName, Callback callback, boolean intent) {
        LogUtils.e(TAG, "onCallbackUploadCutFile======cutFileName："+cutFileName+"===ret:"+ret);

        String[] fileSplit = cutFileName.split(SPLIT);
        if (fileSplit == null || fileSplit.length<2) {
            LogUtils.e(TAG, "onCallbackUploadCutFile======fileSplit == null || fileSplit.length<2");
            return;
        }

        String fileName = fileSplit[0]+".txt";
        String cutIndex = fileSplit[1];

        List<UploadLogBean> list = needUploadRecordHashmap.get(fileName);
        if (list == null || list.isEmpty()) {
            LogUtils.e(TAG, "onCallbackUploadCutFile==needUploadRecordHashmap.isEmpty()");
            return;
        }

        for (UploadLogBean uploadLogBean : list) {
            //更新对应分片记录的上传结果
            if (String.valueOf(uploadLogBean.getCutIndex()).equals(cutIndex)) {
                // A successful response is stored as ret 1 and a failed one as 0.
                short state = (short) (ret ? 1 : 0);
                addOrUpdateUploadLog(uploadLogBean.getCutIndex(), uploadLogBean.getFileName(), uploadLogBean.getPosition(), state, uploadLogBean.getStartTime());
                break;
            }
        }

        // The callback gets the original log file name, not the chunk name.
        if (callback != null && intent) callback.invoke(fileName, ret);
    }

    //进行一个分片的上传
    private void uploadLogInternal(String url,long startTime, long endTime,String cutFileName, byte[] stringByte, Callback callback, boolean intent) {
        LogUtils.e(TAG,"uploadLogInternal=====starttime:"+startTime+"====endtime:"+endTime+"====cutFileName:"+cutFileName);

        HashMap<String, String> params = new HashMap<>();
        params.put("serialNumber", "test_serialNumber");
        params.put("logStartTime", String.valueOf(startTime));
        params.put("logEndTime", String.valueOf(endTime));

        OkhttpUtils.upload(url, "text/plain", cutFileName, stringByte, (ret, fileName) -> onCallbackUploadCutFile(ret, fileName, callback, intent), params);
    }

    //封装对日志文件的只读随机访问，按分片读取内容
    class SavedFileAccess implements Serializable {
        RandomAccessFile oSavedFile;
        long nPos;

        public SavedFileAccess() throws IOException {
            this("", 0);
        }

        public SavedFileAccess(String sURL, long nPos) {
            try {
                this.oSavedFile = new RandomAccessFile(sURL, "r");
                this.nPos = nPos;
                oSavedFile.seek(nPos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        //获取本次需要上传的日志分片
        public synchronized Detail getContent(long seekPostion) {
            // read may fill fewer bytes than CUTSIZE, which happens at the last chunk. If the seek
            // or read throws, length stays 0 and b stays the unfilled CUTSIZE buffer.
            Detail detail = new Detail();
            detail.b = new byte[CUTSIZE];
            try {
                //移动到这次日志分片的起点
                oSavedFile.seek(seekPostion);
                //读取最多一个分片大小的日志内容
                detail.length = oSavedFile.read(detail.b);
                // only the bytes read are sent: the file's last chunk is shorter than the buffer
                detail.b = Arrays.copyOf(detail.b, Math.max(detail.length, 0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return detail;
        }

        //获取日志文件的大小
        public long getFileLength() {
            // Returns 0 when length() throws, so the callers' upload loops send nothing.
            Long fileSize = 0L;
            try {
                fileSize = oSavedFile.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fileSize;
        }

        public void close() {
            if (oSavedFile != null) {
                try {
                    oSavedFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //进行文件分片的封装 b放置的是读取的日志分片 length是实际读取的字节数
        public class Detail {
            public byte[] b;
            public int length;
        }
    }

    /**
     * Receives the log file name and a result: either the result of one chunk's upload or false
     * from uploadFile's failure path.
     */
    public interface Callback {
        void invoke (String filename,boolean ret);
    }
}
