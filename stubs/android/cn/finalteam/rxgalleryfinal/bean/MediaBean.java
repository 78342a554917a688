// Stand-in for the RxGalleryFinal library written for this project: one picked image with its
// original and compressed file paths.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {
    private String originalPath;
    private String compressPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
