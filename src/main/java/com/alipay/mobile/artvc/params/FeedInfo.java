/*
 * Identifies one media feed by its owner uid and feedId, with a free-form tag and a deprecated
 * userType. equals compares only uid and feedId, and copy duplicates all four fields.
 */
package com.alipay.mobile.artvc.params;

public class FeedInfo {
    public String uid;
    public String feedId;
    public String tag;
    @Deprecated
    public int userType;

    public FeedInfo copy() {
        return new FeedInfo(uid, feedId, tag, userType);
    }

    public FeedInfo() {
        this.uid = null;
        this.feedId = null;
        this.tag = null;
        // userType_normal is 0, the same value the three-argument constructor leaves by Java
        // default.
        this.userType = ParticipantInfo.userType_normal;
    }

    public FeedInfo(String uid, String feedId, String tag) {
        this.uid = uid;
        this.feedId = feedId;
        this.tag = tag;
    }

    public FeedInfo(String uid, String feedId, String tag, int userType) {
        this(uid, feedId, tag);
        this.userType = userType;
    }

    /**
     * Two nulls count as equal and tag is ignored: (u1, f1, "a") equals (u1, f1, "b"), but (null,
     * f1) does not equal (u1, f1). It takes a FeedInfo, so it overloads rather than overrides
     * Object.equals.
     */
    public boolean equals(FeedInfo another) {
        if (another == null) {
            return false;
        }
        if (another.uid == null) {
            if (uid != null) {
                return false;
            }
        } else {
            if (uid == null) {
                return false;
            }
            if (!uid.equals(another.uid)) {
                return false;
            }
        }
        if (another.feedId == null) {
            if (this.feedId != null) {
                return false;
            }
        } else {
            if (this.feedId == null) {
                return false;
            }
            if (!feedId.equals(another.feedId)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "FeedInfo{" +
                "uid='" + uid + '\'' +
                ", feedId='" + feedId + '\'' +
                ", tag='" + tag + '\'' +
                ", userType=" + userType +
                '}';
    }
}
