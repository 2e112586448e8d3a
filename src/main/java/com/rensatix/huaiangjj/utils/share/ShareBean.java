package com.rensatix.huaiangjj.utils.share;

/**
 * A share target of ShareDialog: its label and icon.
 */
public class ShareBean {
    private String title;
    private int image;

    public ShareBean(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
