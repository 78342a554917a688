// Stand-in for the image picker library's result event written for this project: the picked
// images and whether they were compressed.
package cn.quarera.zhiyuanhx;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

public class ImageMultipleResultEvent {
    private final List<MediaBean> mediaList;
    private final boolean compress;

    public ImageMultipleResultEvent(List<MediaBean> mediaList, boolean compress) {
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
