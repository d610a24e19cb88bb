/*
 * Keeps a disk cache of streams keyed by URL under the root from GameManagerHelper.getFilePath,
 * one file per key inside a subfolder picked from the key's hash. put copies an InputStream into
 * that file, and get, getReadStream, exists and remove rebuild the same path from the key, so an
 * entry written by put is found by the others. The one instance, created at class load, starts a
 * daemon thread that wakes every ten minutes and deletes entries older than four days once the
 * tree holds at least 200 entries. The root is shared with downloaded APKs, so cleaning skips
 * names containing .apk or .tmp.
 */
package com.ralnetro.gcymobileclass.widget.PlaceHolderImageview;

import com.ralnetro.gcymobileclass.AppContent;
import com.ralnetro.gcymobileclass.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class CacheStore implements ICache<String> {

    /**
     * Created during class initialization, so the cleaning thread starts the first time CacheStore
     * is used.
     */
    private static final CacheStore instance = new CacheStore();
    /**
     * Compared with the byte total from getCurrentCacheSize, so this is 4096 bytes.
     */
    private static final int MAX_CACHE_SIZE = 4096;
    /**
     * Caps how many entries listFiles collects; reaching it also triggers the expiry pass.
     */
    private static final int MAX_CACHE_CAPACITY = 200;
    /**
     * 1000 * 60 * 10 = 600,000 ms, the ten-minute sleep between cleaning passes.
     */
    private static final int CLEANING_INTERVAL = 1000 * 60 * 10;
    /**
     * 1000 * 60 * 60 * 24 * 4 = 345,600,000 ms (four days), which still fits in an int; files
     * whose last-modified time is at least this old are deleted.
     */
    private static final int EXPIRATION_TIME = 1000 * 60 * 60 * 24 * 4;
    /**
     * Read once at construction, so later changes in external storage state do not move the cache
     * root.
     */
    private String filePath = GameManagerHelper.getFilePath();

    /**************************************************************************************************
     * Cache SINGLETON
     **************************************************************************************************/

    public static CacheStore getInstance() {
        return instance;
    }

    /**
     * Collects files depth-first, adding a directory after its contents so deletion reaches
     * children before their parent. Each add checks the size first, so the list never exceeds
     * MAX_CACHE_CAPACITY; a return ends only the current level, and callers higher up add nothing
     * more because the same check keeps failing.
     */
    private static void listFiles(Collection<File> list, File f) {

        File[] files = f.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    listFiles(list, file);
                    if (list.size() < MAX_CACHE_CAPACITY)
                        list.add(file);
                    else
                        return;
                } else {
                    if (list.size() < MAX_CACHE_CAPACITY)
                        list.add(file);
                    else
                        return;
                }

            }

        }

    }

    /**
     * Sums file lengths in bytes recursively; a directory whose listFiles returns null counts as
     * zero.
     */
    private long getCurrentCacheSize(File file) {

        File[] files = file.listFiles();

        long totalSize = 0;
        if (files != null)
            for (File f : files) {

                if (f.isDirectory())
                    totalSize += getCurrentCacheSize(f);
                else
                    totalSize += f.length();
            }
        return totalSize;
    }

    /**
     * Private, so the static instance is the only one made here and only one maintenance thread
     * runs.
     */
    private CacheStore() {

        final File file = new File(filePath);

        // Loops forever; the file list is reused across passes.
        Thread cacheMaintenanceThread = new Thread() {
            @Override
            public void run() {
                Collection<File> currentFiles = new ArrayList<File>();
                while (true) {

                    if (file.equals(AppContent.getInstance().getFilesDir().getAbsolutePath()) && getCurrentCacheSize(file) >= MAX_CACHE_SIZE) {
                        listFiles(currentFiles, file);

                        Iterator<File> it = currentFiles.iterator();
                        while (it.hasNext()) {
                            File f = it.next();
                            // 不删apk文件和下载中的文件
                            if (!f.getName().contains(".apk") && !f.getName().contains(".tmp")) {
                                f.delete();
                            }
                        }
                    }

                    // Drops entries left by an earlier listing so the capacity check counts only
                    // the current tree.
                    currentFiles.clear();
                    listFiles(currentFiles, file);
                    // listFiles stops at 200 entries, so this holds exactly when the tree has at
                    // least 200 files and folders.
                    if (currentFiles.size() >= MAX_CACHE_CAPACITY) {
                        Date now = new Date();
                        Iterator<File> it = currentFiles.iterator();
                        while (it.hasNext()) {
                            File f = it.next();
                            // File.delete removes a directory only when it is empty, so folders
                            // still holding files stay; a folder whose files were deleted earlier
                            // in this loop can go, since it follows its contents in the list.
                            if (f.isDirectory()) {
                                f.delete();
                            } else {
                                // Example: a file last modified five days ago is 432,000,000 ms
                                // old, past 345,600,000, so it is removed unless its name contains
                                // .apk or .tmp.
                                if ((now.getTime() - f.lastModified()) >= EXPIRATION_TIME && !f.getName().contains(".apk") && !f.getName().contains(".tmp")) { // expired
                                    // When deletion fails now, the file is queued for removal at
                                    // process exit.
                                    if (!f.delete())
                                        f.deleteOnExit();
                                }
                            }
                        }
                    }
                    // An interrupt only ends the sleep early; the loop then starts the next pass.
                    try {
                        Thread.sleep(CLEANING_INTERVAL);
                    } catch (InterruptedException e) {

                    }
                }
            }
        };

        // A daemon thread, so the endless loop does not keep the process alive.
        cacheMaintenanceThread.setDaemon(true);
        cacheMaintenanceThread.start();

    }

    /**
     * Builds root/hashDir/name, the same path put assembles from getHashDirpath and getFileName;
     * an empty or null key gives null.
     */
    private String getHashFilepath(final String url) {
        if (StringUtil.isEmptyOrNull(url))
            return null;

        String hashCode = String.valueOf(Math.abs(url.hashCode()) % 1000);
        return filePath + "/" + hashCode + "/" + url.replace("//", "").replace(":", "").replace("/", "")
                .replace(".", "");
    }

    private String getHashDirpath(final String url) {
        if (StringUtil.isEmptyOrNull(url))
            return null;

        return String.valueOf(Math.abs(url.hashCode()) % 1000);
    }

    private String getFileName(final String url) {
        if (StringUtil.isEmptyOrNull(url))
            return null;

        return url.replace("//", "").replace(":", "").replace("/", "")
                .replace(".", "");
    }

    /**
     * Unlike getReadStream this does not refresh the last-modified time, so reads through it do
     * not delay expiry.
     */
    @Override
    public Object get(String key) {
        File file = new File(getHashFilepath(key));
        if (file.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                return is; // the caller reads and closes it
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Falls back to default_value when get finds no file for the key.
     */
    @Override
    public Object get(String key, Object default_value) {
        Object obj = get(key);
        return obj == null ? default_value : obj;
    }

    /**
     * Synchronized on the singleton, so concurrent put calls write one at a time; the other
     * methods take no lock.
     */
    @Override
    public synchronized void put(String key, Object data) {

        File dirFile = new File(filePath + "/" + getHashDirpath(key));
        // Creates the root and hash folder as needed; an existing folder is left as it is.
        dirFile.mkdirs();

        File outputFile = new File(dirFile, getFileName(key));

        // data must be an InputStream or the cast throws ClassCastException; put closes it
        // afterwards, so the caller gives up the stream.
        InputStream in = (InputStream) data;
        FileOutputStream out = null;
        try {
            // Opening the output truncates any earlier entry for the same key.
            out = new FileOutputStream(outputFile);

            byte byteArr[] = new byte[1024 * 8];
            int len = -1;

            // Copies in 8 KB chunks until read returns -1. A read error stops the copy and deletes
            // the part written, so no truncated entry is served later.
            while ((len = in.read(byteArr)) > -1)
                out.write(byteArr, 0, len);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            outputFile.delete();
        } finally {
            // Each close has its own try, so a failure closing the input still lets the output
            // close.
            try {
                if (null != in)
                    in.close();
            } catch (IOException e) {
            }
            try {
                if (null != out)
                    out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Null when the key is empty or null or no file exists at its path.
     */
    public InputStream getReadStream(String key) {
        String path = getHashFilepath(key);
        if (path == null) {
            return null;
        }
        File file = new File(getHashFilepath(key));
        if (file.exists()) {

            try {
                file.setLastModified(System.currentTimeMillis()); // refresh last modified time so recently read files do not expire
                return new FileInputStream(file);
            } catch (IllegalArgumentException e) {
                return null;
            } catch (FileNotFoundException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Creates the hash folder first, since FileOutputStream fails when the parent is missing; the
     * stream truncates any old entry and the caller must close it. Null on I/O failure.
     */
    public OutputStream getWriteStream(String key) {
        File file = new File(getHashFilepath(key));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
            OutputStream out = new FileOutputStream(file);
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Builds the stream the same way as the one-argument form.
     */
    public OutputStream getWriteStream(String key, int length) {
        File file = new File(getHashFilepath(key));
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
            OutputStream out = new FileOutputStream(file);
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Falls back to deleteOnExit when the file cannot be deleted now, as the cleaning pass does.
     */
    @Override
    public void remove(String key) {
        File file = new File(getHashFilepath(key));
        if (!file.delete())
            file.deleteOnExit();
    }

    /**
     * Reports whether a file sits at the key's hashed path.
     */
    @Override
    public boolean exists(String key) {
        File file = new File(getHashFilepath(key));
        return file.exists();
    }
}
