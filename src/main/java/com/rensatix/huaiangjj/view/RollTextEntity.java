package com.rensatix.huaiangjj.view;

/**
 * One line of RollTextView: its text, the id of the item it opens, and an extra value.
 */
public class RollTextEntity {
    private String text;
    private String id;
    private String extra;

    public RollTextEntity(String text, String id, String extra) {
        this.text = text;
        this.id = id;
        this.extra = extra;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }
}
