/*
 * An attachment with an int type and a url, which the single-argument constructor fills from a
 * path.
 */
package com.sohu.kuaizhan.community.model;

import org.parceler.Parcel;

@Parcel
public class Attachment extends BaseModel {
    public int type;
    public String url;

    public Attachment() {
    }

    /**
     * Only url is set here; type keeps its default of 0.
     */
    public Attachment(String imagePath) {
        this.url = imagePath;
    }
}
