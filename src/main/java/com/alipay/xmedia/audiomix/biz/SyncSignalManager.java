/*
 * Passes a track's wait or notify signal to every registered listener. It records the blocked
 * state in the shared MixPools, where obtainBlock can read it. Methods are synchronized, so
 * listener callbacks run while this manager's lock is held, and add or remove calls wait for them
 * to finish.
 */
package com.alipay.xmedia.audiomix.biz;

import com.alipay.xmedia.audiomix.api.APSyncSignalListener;
import com.alipay.xmedia.common.biz.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class SyncSignalManager {

    private static Logger mLogger = MixUtils.getLogger(SyncSignalManager.class.getSimpleName()) ;
    private List<APSyncSignalListener> mSyncList = new ArrayList<>();
    private MixPools mMixPools;

    public static final int WAIT_SIGNAL = 1 ;
    public static final int NOTIFY_SIGNAL = 2 ;

    public SyncSignalManager(MixPools mixPools){
        mMixPools = mixPools ;
    }

    public synchronized void addSyncSignal(APSyncSignalListener listener) {
        mSyncList.add(listener);
    }

    public synchronized void removeSyncSignal(APSyncSignalListener listener) {
        mSyncList.remove(listener);
    }

    /**
     * The block flag is only set when at least one non-null listener exists. In that case it is
     * written once per listener. Types other than the two constants do nothing.
     */
    public synchronized void sendSyncSignal(int trackIndex,int type){
        if( mSyncList != null && !mSyncList.isEmpty() ){
            for( APSyncSignalListener listener:mSyncList){
                if( listener != null ){
                    switch (type){
                        case WAIT_SIGNAL:
                            mMixPools.notifyBlock(trackIndex,true);
                            mLogger.d("WAIT_SIGNAL~trackIndex="+trackIndex);
                            listener.waitSignal(trackIndex);
                            break ;
                        case NOTIFY_SIGNAL:
                            mMixPools.notifyBlock(trackIndex,false);
                            mLogger.d("NOTIFY_SIGNAL~trackIndex="+trackIndex);
                            listener.notifySignal(trackIndex);
                            break ;
                    }

                }
            }
        }
    }

}
