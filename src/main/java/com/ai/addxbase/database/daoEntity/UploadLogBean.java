/*
 * A plain record of one chunk. The constructor takes every field in declaration order, and
 * afterwards only id, ret and updateTime can change through setters; every other field is fixed
 * once built.
 */
package com.ai.addxbase.database.daoEntity;

/**
 * One chunk of a log file's upload (FileLogUpload): which file, the chunk's index and byte
 * offset, and ret 1 once the cloud took it, 0 until then. id is -1 until the record is stored.
 */
public class UploadLogBean {
    /**
     * A boxed Long, unlike the other numeric fields, so it can also be null; a caller unboxing a
     * null getId would throw.
     */
    private Long id;
    private long createTime;
    private int cutIndex;
    /**
     * Stored as a short; only the values 1 and 0 have a meaning here, and setRet does not check
     * the value it is given.
     */
    private short ret;
    private String fileName;
    private long position;
    private long length;
    private long startTime;
    private long endTime;
    private long updateTime;

    public UploadLogBean(Long id, long createTime, int cutIndex, short ret, String fileName, long position,
                         long length, long startTime, long endTime, long updateTime) {
        this.id = id;
        this.createTime = createTime;
        this.cutIndex = cutIndex;
        this.ret = ret;
        this.fileName = fileName;
        this.position = position;
        this.length = length;
        this.startTime = startTime;
        this.endTime = endTime;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCutIndex() {
        return cutIndex;
    }

    public short getRet() {
        return ret;
    }

    public void setRet(short ret) {
        this.ret = ret;
    }

    public String getFileName() {
        return fileName;
    }

    public long getPosition() {
        return position;
    }

    public long getLength() {
        return length;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Unlike createTime, which only the constructor sets, updateTime can be replaced after
     * construction.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
