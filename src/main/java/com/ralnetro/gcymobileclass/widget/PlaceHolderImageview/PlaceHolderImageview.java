/*
 * An ImageView that takes a URL and asks the shared ImageLoader to fill it, storing the URL as its
 * tag first; the loader shows a finished bitmap only while that tag still equals the request URL.
 */
package com.ralnetro.gcymobileclass.widget.PlaceHolderImageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralnetro.gcymobileclass.util.StringUtil;

public class PlaceHolderImageview extends ImageView {
    public PlaceHolderImageview(Context context, AttributeSet attrs,
                                int defStyle) {
        super (context, attrs, defStyle);
    }

    public PlaceHolderImageview(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    public PlaceHolderImageview(Context context) {
        super (context);
    }

    public void setImageUrl(String urlString) {
        // Defaults to the memory cache type with no rotation.
        setImageUrl (urlString, ImageLoader.IMAGE_KEEP_MEMORY, ImageLoader.SCREEN_ORIGNAL);
    }

    public void setImageUrl(String urlString, int cacheType) {
        setImageUrl (urlString, cacheType, ImageLoader.SCREEN_ORIGNAL);
    }

    public void setImageUrl(String urlString, int cacheType, int displayScreenType) {
        // The tag is replaced first so that a load still running for a previous URL no longer
        // matches the loader's tag check.
        setTag (urlString);
        if (StringUtil.isEmptyOrNull (urlString)) {
            return;
        }
        ImageLoader.getInstance ().displayImage (cacheType, urlString, this, displayScreenType);
    }

    /**
     * Shows only a bitmap already in the memory cache, otherwise the stub; nothing is downloaded.
     */
    public void setLocalImage(String urlString) {
        setTag (urlString);
        if (StringUtil.isEmptyOrNull (urlString)) {
            return;
        }
        ImageLoader.getInstance ().displayGameImageWithLocal (urlString, this);
    }
}
