// Stand-in for the image picker library's result event written for this project: the picked
// images and whether they were compressed.
package cn.quarera.zhiyuanhx;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

public class O00OOo0 {
    private final List<MediaBean> mediaList;
    private final boolean compress;

    public O00OOo0(List<MediaBean> mediaList, boolean compress) {
        this.mediaList = mediaList;
        this.compress = compress;
    }

    public List<MediaBean> getMediaList() {
        return mediaList;
    }

    public boolean isCompress() {
        return compress;
    }
}
