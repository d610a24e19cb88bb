/*
 * Loads images from URLs into ImageViews on one background thread, backed by two in-memory caches
 * of soft references. Callers use the singleton: a cache hit is shown at once, while a miss puts a
 * stub drawable in the view and queues a request, starting a loader thread if none is running. The
 * loader drains the queue, reads a downsampled bitmap through CacheStore (downloading it there
 * first when absent), optionally rotates or rounds it, and caches it by cache type. It hands the
 * bitmap to ImageLoadedHandler only if the view's tag still equals the request URL. Bitmaps in the
 * recyclable cache remember the views showing them, so clearCache can recycle those no visible
 * window uses.
 */
package com.ralnetro.gcymobileclass.widget.PlaceHolderImageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralnetro.gcymobileclass.R;
import com.ralnetro.gcymobileclass.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class ImageLoader {
    /**
     * Display modes used by decodeFileByURL: vertical and horizontal rotate images whose
     * orientation disagrees by more than 20%, while original leaves them as decoded.
     */
    public static int SCREEN_VERICAL = 0;
    public static int SCREEN_HORIZONAL = 1;
    public static int SCREEN_ORIGNAL = 2;

    /**
     * KEEP_MEMORY and ROUND_CORNAL (rounded corners) go to cacheSmallImages; any other value
     * passed to the public displayImage goes to the recyclable cache.
     */
    public static int IMAGE_KEEP_MEMORY = 0;    // memory never recycle
    public static int IMAGE_NEED_RECYCLE = 1;   // memory need recycle
    
    public static int ROUND_CORNAL_IMAGE_NEED_RECYCEL = 2;
    /**
     * Initial capacity of cacheSmallImages; the loader stops adding once the map holds 300 entries
     * (400 × CACHE_UP_LIMIT_SCALE), while existing entries stay.
     */
    private static final int HARD_CACHE_CAPACITY = 400;
    // default small image cache
    private static HashMap<String, SoftReference<Bitmap>> cacheSmallImages = new HashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY);

    private static ImageLoader sImageLoader = new ImageLoader();
    /**
     * Recyclable cache keyed by URL, guarded by synchronizing on the map itself; each entry pairs
     * a bitmap with the views it was given to, which clearCache uses as its holder test.
     */
    private HashMap<String, SoftReference<BitmapAttachImageViews>> cache = new HashMap<String, SoftReference<BitmapAttachImageViews>>();
    // default stub image
    final int stub_small_id = R.drawable.play_fav_not;
    /**
     * Created lazily by the first queuePhoto and then reused by every later loader thread.
     */
    private PhotosQueue photosQueue = null;
    private PhotosLoader photoLoaderThread = null;

    /**
     * True while no loader thread is running; read and written only under the instance lock
     * through the two accessors below.
     */
    private boolean bFinished_ = true;
    private static final float CACHE_UP_LIMIT_SCALE = 0.75f;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return sImageLoader;
    }

    private boolean getThreadStatus() {
        synchronized (this){
            return bFinished_;
        }
    }

    private void setThreadStatus(boolean bNewState){
        synchronized (this){
             bFinished_ = bNewState;
        }
    }

    /**
     * show the cached bitmap, or the default image if it is not cached
     */
    public void displayGameImageWithLocal(String url, ImageView imageView) {
        // Memory-only lookup: nothing is queued on a miss, so the view shows the stub until
        // another path caches this URL.
        synchronized (cacheSmallImages) {
            if (cacheSmallImages.containsKey(url)) {
                SoftReference<Bitmap> softReference = cacheSmallImages.get(url);
                Bitmap bm = softReference.get ();
                if (bm != null && !bm.isRecycled ()) {
                    imageView.setImageBitmap(softReference.get());
                    return;
                } else {
                    cacheSmallImages.remove (url);
                }
            }
        }
        setDefaultImage (IMAGE_KEEP_MEMORY,imageView);
    }

    public void displayImage(int cacheType, String url, ImageView imageView, int displayScreenType){
        displayImage (cacheType,url,imageView,displayScreenType,null);
    }



    /**
     * Empty or null URLs are ignored, leaving the view's current image; callbak reaches only the
     * memory-cache path, and the recyclable path passes no callback.
     */
    public void displayImage(int cacheType, String url, ImageView imageView,int displayScreenType,ImageCallbak callbak) {
        if (StringUtil.isEmptyOrNull (url)) {
            return;
        }

        if (cacheType == IMAGE_KEEP_MEMORY || cacheType == ROUND_CORNAL_IMAGE_NEED_RECYCEL) {
            displayImage (cacheType, url, imageView,callbak);
        } else {
            displayNeedRecycleImage (url, imageView,displayScreenType);
        }

    }

    /**
     * On a hit the view is added to the entry's view list so clearCache counts it as a holder; on
     * a miss the request is queued before the stub is set.
     */
    private void displayNeedRecycleImage(String url, ImageView imageView,int displayScreenType) {
        synchronized (cache) {
            if (cache.containsKey (url)) {
                SoftReference<BitmapAttachImageViews> softReference = cache.get (url);
                Bitmap bm = null;
                if (softReference.get () != null) {
                    bm = softReference.get ().bm;
                }
                if (bm != null && !bm.isRecycled ()) {
                    imageView.setImageBitmap (bm);
                    softReference.get ().arrImageList.add (new WeakReference (imageView));
                    return;
                } else {
                    cache.remove (url);
                }
            }
        }

        queuePhoto(url, imageView, IMAGE_NEED_RECYCLE,displayScreenType);
        setDefaultImage (IMAGE_NEED_RECYCLE,imageView);
    }

    private void setDefaultImage(int cacheType, ImageView imageView) {
        imageView.setImageResource (stub_small_id);
    }

    /**
     * When callback is given it receives the cached bitmap instead of the view being set, and it
     * travels with the queued request for the loaded one.
     */
    private void displayImage(int cacheType, String url, ImageView imageView,ImageCallbak callback) {
         synchronized (cacheSmallImages) {
            if (cacheSmallImages.containsKey(url)) {
                SoftReference<Bitmap> softReference = cacheSmallImages.get(url);
                Bitmap bm = softReference.get ();
                if (bm != null && !bm.isRecycled ()) {
                    if(callback == null){
                        imageView.setImageBitmap(softReference.get());
                    }else{
                        callback.setResource (imageView,bm);
                    }
                    return;
                } else {
                    cacheSmallImages.remove (url);
                }
            }
        }

        queuePhoto(url, imageView, cacheType, SCREEN_ORIGNAL, callback);
        imageView.setImageResource (stub_small_id);
    }

    /**
     * @param url       url string
     * @param imageView imageview control
     */
    private void queuePhoto(String url, ImageView imageView, int cacheType, int displayScreenType) {
        queuePhoto (url, imageView, cacheType, displayScreenType, null);
    }

    /**
     * Removing the view's older pending request first keeps at most one queued request per view,
     * so a view rebound to a new URL loads only the newest one.
     */
    private void queuePhoto(String url, ImageView imageView, int cacheType,int displayScreenType,ImageCallbak callback) {
        if (photosQueue == null) {
            photosQueue = new PhotosQueue ();
        } else {
            photosQueue.clear (imageView);
        }

        PhotoToLoad p = new PhotoToLoad(url, imageView, cacheType,displayScreenType,callback);
        synchronized (photosQueue.photosToLoad) {

            photosQueue.photosToLoad.offer (p);
            // Wakes a loader waiting on the empty queue.
            photosQueue.photosToLoad.notifyAll ();
        }

        // A loader starts only when none is running; the loader sets the flag back to true as it
        // exits.
        if (getThreadStatus ()) {
            photoLoaderThread = new PhotosLoader ();
            photoLoaderThread.setPriority (Thread.NORM_PRIORITY - 1);
            photoLoaderThread.start ();
            setThreadStatus (false);
        }
    }

    /**
     * Tries the copy in CacheStore first; on a miss the URL stream goes to CacheStore.put and is
     * decoded again through the same read path. Any exception yields null, which the loader skips.
     */
    private Bitmap getBitmap(String url,int displayScreenType) {
        Bitmap cachedBitmap = decodeFileByURL(url, displayScreenType);
        if (cachedBitmap != null) {

            return cachedBitmap;
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new URL(url).openStream ();
            CacheStore.getInstance().put(url, inputStream);

            return decodeFileByURL(url, displayScreenType);
        } catch (Exception ex) {
            ex.printStackTrace ();

            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close ();
                } catch (IOException e) {
                    e.printStackTrace ();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close ();
                } catch (IOException e) {
                    e.printStackTrace ();
                }
            }

        }
    }

    /**
     * The 12 px rounded rectangle is drawn as an opaque mask, then SRC_IN keeps the source
     * bitmap's pixels only inside that mask, leaving the corners transparent.
     */
    private Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 12;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private Bitmap decodeFileByURL(String keyWithURL, int displayScreenType) {

        FileInputStream fis = null;
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The bounds-only pass reads width and height without allocating pixels; the stream is
            // then closed and reopened for the real decode.
            o.inJustDecodeBounds = true;
            fis = (FileInputStream)CacheStore.getInstance().getReadStream(keyWithURL);
            if (fis == null) {
                return null;
            }

            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            // Find the sample size: one step per halving while both sides stay at least REQUIRED_SIZE.
            final int REQUIRED_SIZE = 270;
            // Example: a 1200×800 image halves once to 600×400 with scale 2, then stops because
            // 400 / 2 = 200 < 270; an image under 540 on either side keeps scale 1.
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = (FileInputStream)CacheStore.getInstance().getReadStream(keyWithURL);

            Bitmap result =BitmapFactory.decodeStream(fis, null, o2);

            // Rotation compares the halved sizes, not the decoded bitmap: with 600×400,
            // SCREEN_VERICAL rotates by −90 degrees since 600 > 480, while SCREEN_HORIZONAL does
            // not since 400 < 720.
            if (displayScreenType == SCREEN_VERICAL || displayScreenType == SCREEN_HORIZONAL) {
                if ((displayScreenType == SCREEN_VERICAL
                        && (width_tmp > height_tmp * 1.2) && result != null)
                        || (displayScreenType == SCREEN_HORIZONAL
                        && (height_tmp > width_tmp * 1.2) && result != null)) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-90);
                    result = Bitmap.createBitmap(result, 0, 0,
                            result.getWidth(), result.getHeight(), matrix, true);
                }
            }
            return  result;
        } catch (FileNotFoundException e) {
            // A cache file that cannot be opened yields null, which getBitmap treats as not yet
            // cached.
            Log.d("ggg",e.toString());
            return null;
        }catch (IOException e){
            e.printStackTrace ();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close ();
                } catch (IOException e) {
                    e.printStackTrace ();
                }
            }
        }
    }

    /**
     * call it when stop it
     */
    public void stopThread() {
        // Only wakes a waiting loader; since it waits only on an empty queue, it then finds no
        // work and exits.
        if (photoLoaderThread != null && photosQueue.photosToLoad != null) {
            synchronized (photosQueue.photosToLoad) {
                photosQueue.photosToLoad.notifyAll();
            }
        }

    }

    /**
     * recycle cached bitmaps that no visible view holds
     */
    public void clearCache() {
        // A view counts as a holder only while it is still reachable and its window is visible;
        // entries without one have their bitmap recycled and are removed. Entries whose
        // SoftReference was already cleared are skipped here and dropped on the next lookup of
        // their URL.
        synchronized (cache) {
            Iterator<Map.Entry<String, SoftReference<BitmapAttachImageViews>>> it = cache
                    .entrySet().iterator();
            while (it.hasNext()) {
                BitmapAttachImageViews bitmapAttachImageViews = it.next().getValue()
                        .get();
                if (bitmapAttachImageViews != null) {
                    Iterator<WeakReference<ImageView>> it2 = bitmapAttachImageViews.arrImageList
                            .iterator();
                    boolean bHolder = false;
                    while (it2.hasNext()) {
                        WeakReference<ImageView> each = it2.next();
                        if (each.get() != null &&
                                each.get().getWindowVisibility() == View.VISIBLE) {
                            bHolder = true;
                            break;
                        }
                    }
                    if (bHolder == false){
                        if (bitmapAttachImageViews.bm != null && !bitmapAttachImageViews.bm.isRecycled()) {
                            bitmapAttachImageViews.bm.recycle();
                        }
                        it.remove();
                    }
                }
            }

        }
    }

    /**
     * recycle the cached bitmap of the url if no visible view holds it
     */
    public void clearCache(String imageUrl) {
        // Same holder test as clearCache() for a single URL; with no holder the entry is removed
        // before its bitmap is recycled, and a null bitmap only removes the entry.
        if(StringUtil.isEmptyOrNull (imageUrl)){
            return;
        }
        synchronized (cache) {
            SoftReference<BitmapAttachImageViews> softReference = cache.get (imageUrl);
            if(softReference != null){
                BitmapAttachImageViews bitmapAttachImageView = softReference.get ();
                if (bitmapAttachImageView == null) {
                    return;
                }
                boolean bHolder = false;
                Iterator<WeakReference<ImageView>> it2 = bitmapAttachImageView.arrImageList.iterator ();

                while (it2.hasNext ()) {
                    WeakReference<ImageView> each = it2.next ();
                    if(each.get () != null &&
                            each.get ().getWindowVisibility () == View.VISIBLE){
                        bHolder = true;
                        break;
                    }
                }

                if(bHolder){
                    return;
                }

                Bitmap bitmap = bitmapAttachImageView.bm;
                cache.remove (imageUrl);
                if(bitmap == null){
                    return;
                }
                bitmap.recycle ();
            }
        }
    }

    private class PhotosQueue {
        private Queue<PhotoToLoad> photosToLoad = new LinkedList<PhotoToLoad>();

        /**
         * The size check runs before taking the lock; only the first request for this view is
         * removed, which suffices because queuePhoto keeps at most one per view.
         */
        public void clear(ImageView image) {
            if (photosToLoad.size() == 0) {
                return;
            }

            synchronized (photosQueue.photosToLoad) {
                Iterator<PhotoToLoad> it = photosToLoad.iterator();

                while (it.hasNext()) {
                    PhotoToLoad photoToLoad = it.next();
                    if (photoToLoad == null || photoToLoad.imageView == null) {
                        continue;
                    }

                    ImageView tmpImageView = photoToLoad.imageView.get();
                    if (tmpImageView != null && tmpImageView == image) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The weak reference keeps a queued request from holding its view alive; the two-argument
     * constructor defaults to KEEP_MEMORY, original orientation and no callback.
     */
    public class PhotoToLoad {
        public final  String url;
        public final WeakReference<ImageView> imageView;
        public final int cacheType;
        public final int imageDisplayType;
        public final ImageCallbak callback;
        public  PhotoToLoad(String url,ImageView imageView){
            this.imageDisplayType = SCREEN_ORIGNAL;
            this.url = url;
            this.imageView = new WeakReference<ImageView>(imageView);
            cacheType = IMAGE_KEEP_MEMORY;
            callback = null;
        }

        public PhotoToLoad(String url, ImageView imageView, int cacheType,int imageDisplayType,ImageCallbak callback) {
            this.imageDisplayType = imageDisplayType;
            this.url = url;
            this.imageView = new WeakReference<ImageView>(imageView);
            this.cacheType = cacheType;
            this.callback = callback;
        }
    }

    /**
     * load picture in queue
     */
    class PhotosLoader extends Thread {

        /**
         * Waits up to 60 seconds on an empty queue and exits if it is still empty, so an idle
         * loader ends itself; otherwise each request is decoded, rounded for ROUND_CORNAL, cached
         * and displayed in turn.
         */
        @Override
        public void run() {
            try {

                    while (true) {

                        //thread will be wait if no picture load
                        synchronized (photosQueue.photosToLoad) {
                            if (photosQueue.photosToLoad.size() == 0) {

                                photosQueue.photosToLoad.wait (60000);
                            }
                        }

                        if (photosQueue.photosToLoad.size() == 0) {
                            break;
                        }
                        PhotoToLoad photoToLoad;

                        //get the first data in queue
                        synchronized (photosQueue.photosToLoad) {
                            photoToLoad = photosQueue.photosToLoad.poll();
                        }

                        // null when the view's only entry was removed since the size check
                        if (photoToLoad == null || photoToLoad.imageView.get() == null) {
                            continue;
                        }

                        Bitmap bmp = getBitmap(photoToLoad.url, photoToLoad.imageDisplayType);
                        // A failed download or decode is dropped without retry, so the view keeps
                        // its stub.
                        if (bmp == null) {

                            continue;
                        }
                        if (photoToLoad.cacheType == ROUND_CORNAL_IMAGE_NEED_RECYCEL) {
                            bmp = getRoundedCornerBitmap (bmp);
                        }

                        ImageView tmpImageView = photoToLoad.imageView.get();
                        if (tmpImageView != null) {
                            // NEED_RECYCLE results replace any cache entry for the URL with a new
                            // one listing only this view.
                            if (photoToLoad.cacheType == IMAGE_NEED_RECYCLE) {
                                synchronized (cache) {
                                    BitmapAttachImageViews cacheItem = new BitmapAttachImageViews();
                                    cacheItem.bm = bmp;
                                    cacheItem.arrImageList.add(new WeakReference (tmpImageView));

                                    cache.put(photoToLoad.url, new SoftReference<BitmapAttachImageViews>(cacheItem));

                                }
                            }else {
                                synchronized (cacheSmallImages){
                                    // Past 300 entries results are still displayed but no longer
                                    // cached.
                                    if (cacheSmallImages.size() < HARD_CACHE_CAPACITY * CACHE_UP_LIMIT_SCALE) {
                                        cacheSmallImages.put (photoToLoad.url, new SoftReference<Bitmap> (bmp));
                                    }
                                }
                            }

                            // The tag holds the URL last requested for this view; a mismatch means
                            // the view was rebound while this load ran, so the bitmap is cached
                            // but not handed to ImageLoadedHandler.
                            if (((String)tmpImageView.getTag()).equals(photoToLoad.url)) {
                                //display
                                ImageLoadedHandler.getInstance ().notifyLoaded (tmpImageView,bmp,photoToLoad.callback);
                            }
                        }
                    }
            } catch (InterruptedException e) {
                Log.d("ggg",e.toString());
            }finally {
                // On any exit the leftover queue is emptied and the flag reset, so the next
                // queuePhoto starts a fresh thread.
                if(photosQueue.photosToLoad.size() != 0){
                    synchronized (photosQueue.photosToLoad) {
                        photosQueue.photosToLoad.clear ();
                    }
                }
                setThreadStatus (true);
            }
        }

    }

    /**
     * a cached bitmap and the image views showing it
     */
    private class BitmapAttachImageViews {
        /**
         * Weak references let the cache track views without keeping them alive.
         */
        Bitmap bm;
        ArrayList<WeakReference<ImageView>> arrImageList = new ArrayList<WeakReference<ImageView>>();
    }

    /**
     * Lets a caller apply the bitmap itself instead of the loader calling setImageBitmap.
     */
    public   interface ImageCallbak{
        void setResource(ImageView imageView,Bitmap bm);
    }

}
