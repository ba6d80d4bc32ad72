package com.sohu.kuaizhan.community.event;

import java.util.ArrayList;

/**
 * Function: 图片压缩完成发送消息
 */
public class ImageUploadDone {
    public ArrayList<String> urls;
    /**
     * Takes an ArrayList, not a List, and keeps that same instance.
     */
    public ImageUploadDone(ArrayList<String> urls) {
        this.urls = urls;
    }
}
