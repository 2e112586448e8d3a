/*
 * Describes one room participant: the feeds they publish in feedList and the feeds they subscribe
 * to in subscribeIdList. Both lists are InnerArrayList, whose add locks mutexObject, and copy,
 * toString and the remove and contains helpers lock the same object, so appends and those walks
 * through the lists do not interleave. Only add is overridden, so any other list method called
 * directly on the public fields runs without the lock.
 */
package com.alipay.mobile.artvc.params;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParticipantInfo {
    public static final int userType_normal = 0;
    public static final int userType_rtcvod = 101;

    public final List<FeedInfo> feedList = new InnerArrayList<>();
    public final List<FeedInfo> subscribeIdList = new InnerArrayList<>();
    /**
     * The single lock guarding both lists.
     */
    private final Object mutexObject = new Object();
    public String uid;
    @Deprecated
    public int userType = userType_normal;

    /**
     * Shallow copy: the new participant gets its own lists, but they hold the same FeedInfo
     * objects.
     */
    public ParticipantInfo copy() {
        ParticipantInfo participantInfo = new ParticipantInfo();
        participantInfo.uid = this.uid;
        participantInfo.userType = this.userType;
        // feedlist
        synchronized (mutexObject) {
            participantInfo.feedList.addAll(this.feedList);
            participantInfo.subscribeIdList.addAll(this.subscribeIdList);
        }
        return participantInfo;
    }

    @Override
    public String toString() {
        // A list that is empty leaves its builder null, so it prints as "null".
        StringBuilder feedIdInfos = null;
        StringBuilder subscirbeInfos = null;
        boolean strbFlag = true;
        synchronized (mutexObject) {
            for (FeedInfo info : feedList) {
                if (feedIdInfos == null || strbFlag) {
                    // Each feed shows its feedId and tag together with the participant's userType,
                    // not the feed's own.
                    feedIdInfos = new StringBuilder().append("feedInfo = ").append(info.feedId).append(", tag = ").append(info.tag).append(", type = ").append(this.userType);
                    strbFlag = false;
                } else {
                    feedIdInfos.append(", ").append("feedInfo = ").append(info.feedId).append(", tag = ").append(info.tag).append(", type = ").append(this.userType);
                }
            }
            strbFlag = true;
            for (FeedInfo info : subscribeIdList) {
                if (subscirbeInfos == null || strbFlag) {
                    strbFlag = false;
                    // The first subscription prints only its feedId, and later ones print the
                    // whole FeedInfo, so a and b give "a, FeedInfo{...feedId='b'...}".
                    subscirbeInfos = new StringBuilder().append(info.feedId);
                } else {
                    subscirbeInfos.append(", ").append(info);
                }
            }
        }
        return "ParticipantInfo{"
                + "uid='" + uid + '\''
                + ", feedList=" + feedIdInfos
                + ", subscribeIdList=" + subscirbeInfos
                + '}';
    }

    /**
     * Matches on feedId alone and removes only the first match; a null argument or a null feedId
     * does nothing.
     */
    public void removeFeedId(FeedInfo feedInfo) {
        if (feedInfo == null || feedInfo.feedId == null) {
            return;
        }
        synchronized (mutexObject) {
            Iterator<FeedInfo> it = feedList.iterator();
            while (it.hasNext()) {
                FeedInfo curt = it.next();
                if (feedInfo.feedId.equals(curt.feedId)) {
                    feedList.remove(curt);
                    // Leaving the loop right after removing is needed, because calling next on the
                    // iterator after the list was changed would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * Returns false for a null feedId and skips null entries.
     */
    public boolean containFeedId(String feedId) {
        boolean result = false;
        if (feedId == null) {
            return result;
        }
        synchronized (mutexObject) {
            Iterator<FeedInfo> it = feedList.iterator();
            while (it.hasNext()) {
                FeedInfo curt = it.next();
                if (curt != null
                        && feedId.equals(curt.feedId)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Same first-match removal by feedId as removeFeedId, applied to subscribeIdList.
     */
    public void removeSubscribeId(FeedInfo feedInfo) {
        if (feedInfo == null || feedInfo.feedId == null) {
            return;
        }
        synchronized (mutexObject) {
            Iterator<FeedInfo> it = subscribeIdList.iterator();
            while (it.hasNext()) {
                FeedInfo curt = it.next();
                if (feedInfo.feedId.equals(curt.feedId)) {
                    subscribeIdList.remove(curt);
                    break;
                }
            }
        }
    }

    /**
     * A non-static inner class, so add can lock the owning participant's mutexObject.
     */
    private class InnerArrayList<E> extends ArrayList<E> {
        @Override
        public boolean add(E o) {
            synchronized (mutexObject) {
                return super.add(o);
            }
        }
    }
}
