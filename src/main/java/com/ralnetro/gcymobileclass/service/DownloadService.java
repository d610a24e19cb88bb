/*
 * Queues videos and downloads them one at a time on a background thread, sending progress and
 * completion as broadcasts. Clients bind, receive the SimpleBinder, add videos with addToDownload
 * and start work with download(handler). A handler message repeats every 5 s; it starts the next
 * item when the queue is non-empty and nothing is downloading, or stops the service once
 * exit(true) has been set. The queue head is the item in progress: DownloadTask reads index 0 for
 * the URL and names, and removes it only on completion, which lets the next check pick up the
 * following item.
 */
package com.ralnetro.gcymobileclass.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.constant.Constants;
import com.ralnetro.gcymobileclass.data.local.FileHelper;
import com.ralnetro.gcymobileclass.model.Video;
import com.ralnetro.gcymobileclass.multhreaddownloader.DownloadProgressListener;
import com.ralnetro.gcymobileclass.multhreaddownloader.DownloadedDBHelper;
import com.ralnetro.gcymobileclass.multhreaddownloader.FileDownloader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadService extends Service {
    /**
     * Synchronized because it is changed both by binder calls and the handler and by the download
     * thread's completion callback.
     */
    private List<Video> downloadPool=Collections.synchronizedList(new ArrayList<Video>());
    private DownloadTask downloadTask;
    private Context context;
    public SimpleBinder sBinder;
    private Handler activityHandler;
    private final int AUTO_CHECK=0x11;
    private final int AUTO_CHECK_TIME=5000;
    /**
     * Written by the download thread in onDownloadCompleted and read by serviceHandler on the main
     * thread; while true, the check starts no second task.
     */
    private volatile boolean isDownloading=false;
    /**
     * Only read on the next AUTO_CHECK, so the service stops up to 5 s after exit(true).
     */
    private boolean isTimeToExit=false;

    public class SimpleBinder extends Binder{
        public DownloadService getService(){
            return DownloadService.this;
        }
        public void addToDownload(Video video){
            downloadPool.add(video);
        }
        public void download(android.os.Handler mHandler){
            // Kept so that later automatic starts from serviceHandler, which call the private
            // download(), reuse the same handler.
            activityHandler=mHandler;
            download();
        }
        /**
         * Does nothing on an empty queue or without external storage, and always takes index 0.
         */
        private void download(){
            if(downloadPool.size()!=0) {
                downloadTask=new DownloadTask(activityHandler);
                if (downloadTask.path == null) {
                    return; // 没有SD卡：不下载，队列留待下次检查
                }
                // Set before the thread starts so that an AUTO_CHECK arriving meanwhile cannot
                // start a second task for the same head.
                isDownloading=true;
                downloadTask.start();
            }
        }
        public void exit(boolean b){
            // Only records the request; the running download is cancelled and stopSelf called by
            // the next AUTO_CHECK.
            isTimeToExit=b;
        }
    }

    /**
     * 下载线程，通过广播通知UI更新
     *
     */
    private class DownloadTask extends Thread implements DownloadProgressListener {
        private String path;
        private File saveDir;
        private FileDownloader loader;
        private Handler mHandler;

        /**
         * 构造方法
         */
        public DownloadTask(Handler mHandler){
            FileHelper fh = new FileHelper(context);
            // Without an SD card, path stays null, and the binder's download() returns on that
            // null instead of starting the thread.
            if (fh.hasSD()) {

                // The queue head's relative url is appended to Constants.HOST_URL, so a video with
                // url "v/a.mp4" downloads from HOST_URL + "v/a.mp4".
                path= Constants.HOST_URL+downloadPool.get(0).getUrl();                                        //下载路径

                saveDir=new File(fh.getSDPATH());
                this.mHandler = mHandler;
            }else {
                Toast.makeText(context,R.string.no_sdcard,Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * 退出下载
         */
        public void exit(){
            // loader is created only in run(), so before the thread has run there is nothing to
            // stop.
            if(loader!=null) loader.exit();
        }
        public void run() {
            // Uses one thread and passes this task as the listener, so progress and completion
            // come back through the methods below.
            loader=new FileDownloader(DownloadService.this.getApplicationContext(), path,saveDir,
                    1, this);
            Log.i("DownloadService","进度条最大值(文件大小)："+loader.getFileSize());

            loader.downLoad();

        }

        @Override
        public void onDownloadSize(int downloadSize){
            if(downloadPool.size()!=0){
                // Percent of the file size, e.g. 512 of 2048 bytes gives 25.0 and the format shows
                // "25%"; 1 of 3 gives "33.33%".
                float progress=downloadSize*100.0F/loader.getFileSize();
                String fileInfo=new DecimalFormat("###,###,###.##").format(progress)+"%";
                sendUpdateMsg(downloadPool.get(0).getName(),fileInfo, Constants.UPDATE_PROGRESS);
            }
        }

        @Override
        public void onDownloadCompleted() {
            // The head is still the finished video here, because it is removed only at the end of
            // this method.
            String name=downloadPool.get(0).getName();
            sendUpdateMsg(downloadPool.get(0).getName(),"100%", Constants.DOWNLOAD_COMPLETE);
            DownloadedDBHelper mDatabaseHelper = new DownloadedDBHelper(context);
            // Deletes by name before inserting the new row, which carries desc "1", the video's
            // url and its class name.
            mDatabaseHelper.del(downloadPool.get(0).getName());
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            cv.put("desc", "1");
            cv.put("url", downloadPool.get(0).getUrl());
            cv.put("classname", downloadPool.get(0).getClassName());
            mDatabaseHelper.insert(cv);
            if(downloadPool.size()!=0){
                // Dropping the head and clearing the flag lets the next AUTO_CHECK start the
                // following queued video.
                downloadPool.remove(0);
                isDownloading=false;
            }
        }
        @Override
        public void onDownloadStop(){
        }

        private void sendUpdateMsg(String name,String info,int what){
            // Receivers read the extras name, info and what: Constants.UPDATE_PROGRESS or
            // Constants.DOWNLOAD_COMPLETE.
            Intent intent = new Intent("com.ralnetro.downloadservice.update_progress");
            intent.putExtra("name",name);
            intent.putExtra("info",info);
            intent.putExtra("what",what);
            sendBroadcast(intent);
        }

    }

    /**
     * 初始化时开启
     */
    public void onCreate() {
        super.onCreate();
        Log.i("DownloadService","onCreate");//不要堵塞oncreate,不然run线程跟着堵塞
        sBinder=new SimpleBinder();
        context=this;
        // Starts the polling loop; the first check runs 5 s after creation.
        serviceHandler.sendEmptyMessageDelayed(AUTO_CHECK,AUTO_CHECK_TIME);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("DownloadService","onBind");
        return sBinder;
    }
    @Override
    public boolean onUnbind(Intent intent){
        Log.i("DownloadService","onUnbind");
        return super.onUnbind(intent);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i("DownloadService","onDestroy");
        // Stops the file in progress; the queue is left as it is.
        if(downloadTask!=null) {
            downloadTask.exit();
        }
        // Removing the pending message ends the polling loop, so no check runs against the
        // destroyed service.
        serviceHandler.removeMessages(AUTO_CHECK);
    }
    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("DownloadService","onStart");
    }
    /**
     * Created during construction on the main thread, so with the no-argument constructor its
     * messages run on that thread's looper.
     */
    private Handler serviceHandler=new Handler(){
        public void handleMessage(Message msg){
            if(msg.what==AUTO_CHECK){
                if(isTimeToExit){
                    // Exit path: cancels any download, stops the service and returns without
                    // posting the next check, which ends the loop.
                    if(downloadTask!=null) {
                        downloadTask.exit();
                    }
                    stopSelf();
                    return;
                }
                if(downloadPool.size()!=0) {
                    if(!isDownloading) sBinder.download();//下载队列有新元素
                }
                Log.i("DownloadService","AUTO_CHECK");
                // Each message posts the next, repeating every 5 s until exit or onDestroy.
                serviceHandler.sendEmptyMessageDelayed(AUTO_CHECK,AUTO_CHECK_TIME);//循环
            }

        }
    };
}
