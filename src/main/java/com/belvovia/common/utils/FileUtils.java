/*
 * Wraps java.io file work on string paths: directory creation, size formatting, UTF-8 read and
 * write, recursive size and deletion, and URL and Uri helpers. Directory walks recurse through
 * listFiles and treat a null listing as empty. An unlistable directory therefore adds 0 bytes and
 * has nothing deleted inside it.
 */
package com.belvovia.common.utils;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/** File helpers; paths are plain strings, failures return false, null or 0 rather than throw. */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean createOrExistsDir(String dirPath) {
        return dirPath != null && createOrExistsDir(new File(dirPath));
    }

    public static boolean createOrExistsDir(File file) {
        // An existing plain file gives false. mkdirs also creates missing parents. A null file
        // gives false.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /** size in bytes expressed in unit, rounded half-up to scale decimals: (1572864, MB, 1) gives 1.5. */
    public static float parseSize(long size, SizeUnit unit, int scale) {
        // Dividing with a scale avoids the ArithmeticException an exact BigDecimal divide throws
        // on a non-terminating quotient. floatValue may then drop digits beyond float precision.
        return new BigDecimal(size)
                .divide(new BigDecimal(unit.bytes), scale, RoundingMode.HALF_UP)
                .floatValue();
    }

    public static float parseSize(int size, SizeUnit unit, int scale) {
        return parseSize((long) size, unit, scale);
    }

    /** The whole file as UTF-8 text, or null when it cannot be read. */
    public static String getString(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at open. Reading stops at end of stream, so a
            // file that shrinks yields only the bytes read, and one that grows is cut at the
            // original length.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Replaces the file's content with text (UTF-8), creating parent dirs. */
    public static boolean writeString(String filePath, String text) {
        if (filePath == null || text == null) {
            return false;
        }
        File file = new File(filePath);
        // A bare file name has no parent, which createOrExistsDir reports as false, so such a path
        // is not written.
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        // false opens the file for truncation rather than append.
        try (OutputStream out = new FileOutputStream(file, false)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Total size in bytes of every file under the dir, 0 for a missing dir. */
    public static long getDirLength(String dirPath) {
        return dirPath == null ? 0 : getDirLength(new File(dirPath));
    }

    private static long getDirLength(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        long len = 0;
        for (File f : files) {
            // Sums file lengths only; directories add nothing themselves beyond their contents.
            len += f.isDirectory() ? getDirLength(f) : f.length();
        }
        return len;
    }

    /** Deletes what the dir holds, keeping the dir itself. */
    public static boolean deleteAllInDir(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // A missing directory counts as success, since there is nothing to delete.
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        boolean ok = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // &= rather than && so every entry is still attempted after a failure.
                ok &= delete(f);
            }
        }
        return ok;
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Nested results are ignored. A child left behind makes this directory's own
                    // delete fail, which carries the failure up.
                    delete(f);
                }
            }
        }
        return file.delete();
    }

    public static Uri file2Uri(File file) {
        return file == null ? null : Uri.fromFile(file);
    }

    /** The last path segment of a URL: "https://h/a/b.mp4?x=1" gives "b.mp4". */
    public static String getFileNameByUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        // The query is cut before searching for the last slash, so a slash inside the query is
        // ignored: "h/a?p=x/y" gives "a". A "#" fragment stays part of the name.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        // With no slash the whole path is returned, and a trailing slash yields an empty name.
        return slash >= 0 ? path.substring(slash + 1) : path;
    }
}
