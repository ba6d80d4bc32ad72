/*
 * Tracks one image upload as a remote URL, a local path, an original URL and an int status, all
 * changeable through setters.
 */
package com.sohu.kuaizhan.community.event;

public class UploadImageEvent {
    /**
     * These fields have package access, so classes in this package can change them without the
     * setters.
     */
    String imageUrl;
    String imageLocalPath;
    /**
     * The constructor does not set this, so it stays null until setOriginUrl is called.
     */
    String originUrl;
    int status;
    public UploadImageEvent(String url, String path, int status) {
        super();
        this.imageUrl = url;
        this.imageLocalPath = path;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setImageUrl(String url) {

        this.imageUrl = url;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageLocalPath(String path) {
        this.imageLocalPath = path;
    }

    public String getImageLocalPath() {
        return this.imageLocalPath;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }
}
