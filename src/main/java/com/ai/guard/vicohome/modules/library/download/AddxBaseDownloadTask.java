package com.ai.guard.vicohome.modules.library.download;

import com.ai.addx.model.RecordBean;

/**
 * Holds a download's save path, url, id, status and its RecordBean. Here start and pause do
 * nothing, so nothing is transferred unless a subclass overrides them.
 */
public class AddxBaseDownloadTask {
    String mPath,mUrl; // download file save path, download file url
    int mId, mDownloadStatus;// task id, download status
    RecordBean mTag;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public RecordBean getTag() {
        return mTag;
    }

    public void setTag(RecordBean tag) {
        this.mTag = tag;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
    }

    /**
     * Pauses the download task; the base implementation does nothing and returns true
     */
    public boolean pause(){
        return true;
    }

    /**
     * Starts the download task; the base implementation does nothing
     */
    public void start(){}

}
