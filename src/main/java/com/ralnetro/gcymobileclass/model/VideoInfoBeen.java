/*
 * Wraps one video URL string in a nested holder; a fresh instance has no null fields.
 */
package com.ralnetro.gcymobileclass.model;

public class VideoInfoBeen {
    public videoItem video=new VideoInfoBeen.videoItem();
    public static class videoItem {
        public String video_url="";
    }

}
