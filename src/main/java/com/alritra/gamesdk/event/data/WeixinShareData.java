/*
 * Plain holders for three WeChat share kinds: a link, a picture and a mini program; how type and
 * miniProgramType are read is left to whoever handles the share.
 */
package com.alritra.gamesdk.event.data;

public class WeixinShareData {

    public static class UrlData {
        public String title;
        public String des;
        public String url;
        public String picResPath;
        public int picRes;
        public int type;
    }

    public static class PicData {
        public String title;
        public String des;
        public String path;
        public int type;
    }

    public static class MiniData {
        public String url;
        public String appId;
        public String miniPath;
        public String title;
        public String des;
        public String picResPath;
        public int miniProgramType;
    }
}
