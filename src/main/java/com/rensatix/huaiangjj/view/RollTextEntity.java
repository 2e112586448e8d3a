package com.rensatix.huaiangjj.view;

/**
 * One line of RollTextView: its text and the id of the item it opens (the extra value is not kept:
 * nothing reads it).
 */
public class RollTextEntity {
    private String text;
    private String id;

    public RollTextEntity(String text, String id, String extra) {
        this.text = text;
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }
}
