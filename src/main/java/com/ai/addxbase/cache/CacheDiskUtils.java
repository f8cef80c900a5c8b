package com.ai.addxbase.cache;

import com.ai.addxbase.DirManager;
import com.belvovia.common.utils.EncryptUtils;
import com.belvovia.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable values kept on disk under a key, one file per key, in the app's cache:
 * getInstance(true) in the clearable cache (emptied with the picture cache), getInstance(false)
 * in the app's data folder.
 */
public final class CacheDiskUtils {
    private static final CacheDiskUtils CLEARABLE = new CacheDiskUtils(true);
    private static final CacheDiskUtils KEPT = new CacheDiskUtils(false);

    private final boolean clearable;

    private CacheDiskUtils(boolean clearable) {
        this.clearable = clearable;
    }

    public static CacheDiskUtils getInstance(boolean clearable) {
        return clearable ? CLEARABLE : KEPT;
    }

    public synchronized void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        File file = file(key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (IOException e) {
            file.delete();
        }
    }

    public synchronized Serializable getSerializable(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream fileIn = new FileInputStream(file);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        File file = file(key);
        return !file.exists() || file.delete();
    }

    /** The folder is worked out on each call, from the app's current context. */
    private File file(String key) {
        File dir = new File(DirManager.getInstance().getInternalCachePath(clearable), "cache_disk");
        FileUtils.createOrExistsDir(dir);
        return new File(dir, EncryptUtils.encryptMD5ToString(key));
    }
}
