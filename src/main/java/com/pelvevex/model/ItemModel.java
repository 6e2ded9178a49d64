/*
 * Mutable holder for one listed file's name, path, duration text and size text.
 */
package com.pelvevex.model;

public class ItemModel {
    public String mTime;
    public boolean mIsRecord;
    public String mTitle;
    public String mDetail;
    public String mPath;
    public String mSize;
    public int mID;
}
