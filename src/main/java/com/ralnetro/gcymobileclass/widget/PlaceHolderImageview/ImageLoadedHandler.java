/*
 * Moves loaded bitmaps onto the main thread for display. notifyLoaded can be called from any
 * thread; it wraps view, bitmap and optional callback in a message for a Handler bound to the main
 * looper, whose handleMessage then either passes them to the callback or sets the bitmap on the
 * view directly. One shared instance holds that handler.
 */
package com.ralnetro.gcymobileclass.widget.PlaceHolderImageview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

public class ImageLoadedHandler {
    private Handler handler = null;
    private static ImageLoadedHandler sImageLoaderHanler = new ImageLoadedHandler();

    private ImageLoadedHandler() {

        // Bound to the main looper so handleMessage runs on the UI thread, where views may be
        // changed.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg != null) {
                    if (msg!= null && msg.obj!= null) {
                        ImageLoadedInfo imageLoadedInfo = (ImageLoadedInfo)msg.obj;
                        ImageView view = imageLoadedInfo.view_;
                        // With no view there is nothing to update, so the message is dropped.
                        if (view!= null) {
                            // A callback, when given, decides how the bitmap is applied in place
                            // of setImageBitmap.
                            if (imageLoadedInfo.callback_ != null) {
                                imageLoadedInfo.callback_.setResource(view, imageLoadedInfo.bm_);
                            }
                            else {
                                view.setImageBitmap(imageLoadedInfo.bm_);
                            }
                        }
                    }
                }

            }
        };
    }

    public static ImageLoadedHandler getInstance() {
        return sImageLoaderHanler;
    }

    public void notifyLoaded(ImageView view, Bitmap bm) {
        notifyLoaded(view, bm, null);
    }

    public void notifyLoaded(ImageView view, Bitmap bm, ImageLoader.ImageCallbak cb) {
        if (handler!= null) {
            // obtainMessage takes a message from the shared pool with this handler as target;
            // handleMessage never checks what.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = new ImageLoadedInfo(view, bm, cb);
            handler.sendMessage(msg);
        }
    }

    /**
     * Carries the view, bitmap and callback together through msg.obj.
     */
    private class ImageLoadedInfo {
        public ImageView view_;
        public Bitmap bm_;
        public ImageLoader.ImageCallbak callback_;

        public ImageLoadedInfo(ImageView view, Bitmap bm, ImageLoader.ImageCallbak callback) {
            view_ = view;
            bm_ = bm;
            callback_ = callback;
        }
    }

}
