/*
 * Resolves where downloaded game APKs and the image cache live and manages APK files there.
 * getFilePath picks a neimu folder on external storage when it is mounted, else the app's private
 * files folder; the per-game helpers append gid plus .apk for finished downloads and .apk.tmp for
 * ones in progress. CacheStore uses the same root, which is why its cleaning skips .apk and .tmp
 * names. The last two methods read name and version from an APK file that need not be installed,
 * through PackageManager.
 */
package com.ralnetro.gcymobileclass.widget.PlaceHolderImageview;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ralnetro.gcymobileclass.AppContent;

import java.io.File;

public class GameManagerHelper {
    public static String getFilePath()
    {
        String localPathName = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The returned string and storageDir name the same folder; mkdir creates only that
            // last level.
            localPathName = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/neimu");
            File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "neimu" );
            if (!storageDir.exists())
            {
                storageDir.mkdir();
            }
        }
        else
        {
            // Used whenever the state is not MEDIA_MOUNTED, which includes read-only mounts.
            localPathName = AppContent.getInstance().getFilesDir().getAbsolutePath();
        }
        return localPathName;
    }

    public static String getPrivateFilePath()
    {
        return AppContent.getInstance().getFilesDir().getAbsolutePath();
    }

    /**
     * Example: fileName game gives root/game.apk; if that file is missing, the private-folder path
     * is returned without checking that a file exists there.
     */
    public static String getApkFilePath(String fileName)
    {
        StringBuilder localPathName = new StringBuilder();
        localPathName.append(getFilePath());
        localPathName.append("/");
        localPathName.append(fileName);
        localPathName.append(".apk");


        if (!new File(localPathName.toString()).exists())
        {
            // Empties the builder so it can hold the fallback path.
            localPathName.delete(0,localPathName.length());
            localPathName.append(getPrivateFilePath());
            localPathName.append("/");
            localPathName.append(fileName);
            localPathName.append(".apk");
        }
        return localPathName.toString();
    }

    /**
     * Example: gid 42 gives root/42.apk, and getDownloadingGameFilePath(42) gives root/42.apk.tmp
     * for the same game.
     */
    public static String getGameFilePath(int gid)
    {
        String path = getFilePath();
        return path + "/" + gid + ".apk";
    }

    public static String getDownloadingGameFilePath(int gid)
    {
        String path = getFilePath();
        return path + "/" + gid + ".apk.tmp";
    }

    /**
     * gid 0 returns false without touching files. A finished APK is preferred; the .tmp file is
     * looked for only when no .apk exists. True means one of them was found and delete was called.
     */
    public static boolean deleteDownloadApkFile(int gid)
    {
        boolean bRet = false;
        if(gid != 0)
        {
            File file = new File(GameManagerHelper.getGameFilePath(gid));
            if(file.exists())
            {
                file.delete();
                bRet = true;
            }
            else
            {
                File downloadfile = new File(GameManagerHelper.getDownloadingGameFilePath(gid));
                if(downloadfile.exists())
                {
                    downloadfile.delete();
                    bRet = true;
                }
            }
        }
        return bRet;
    }


    /**
     * Tag 42 targets 42.apk.tmp, the same name getDownloadingGameFilePath(42) builds.
     */
    public static void removeTmpFile(String tag) {
        String path = getFilePath();
        File tmpFile = new File(path, tag.concat(".apk") + ".tmp");
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }

    /**
     * getPackageArchiveInfo parses the APK file itself; when it cannot, the empty string is
     * returned.
     */
    public static String getUninstallPackageName(String filePath)
        {
            String strPackageName = "";
            PackageManager pManager = AppContent.getInstance().getPackageManager();
            PackageInfo packInfo = pManager.getPackageArchiveInfo(filePath, PackageManager.GET_UNINSTALLED_PACKAGES);
            if(packInfo != null){
                return packInfo.packageName;
            }
            return strPackageName;
        }

    /**
     * Same parsing as getUninstallPackageName but returns versionName; empty when the archive
     * cannot be read.
     */
    public static String getUninstallPackageVersion(String filePath)
    {
        String strPackageVersionName = "";
        PackageManager pManager = AppContent.getInstance().getPackageManager();
        PackageInfo packInfo = pManager.getPackageArchiveInfo(filePath, PackageManager.GET_UNINSTALLED_PACKAGES);
        if(packInfo != null){
            return packInfo.versionName;
        }
        return strPackageVersionName;
    }
}
