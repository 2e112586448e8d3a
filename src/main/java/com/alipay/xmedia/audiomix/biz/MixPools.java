/*
 * Buffers PCM for several audio tracks and hands out equal-sized chunks for mixing. createPools
 * gives each track with non-zero weight a rising index and its own BytePool. putData resamples
 * each frame to the main track's rate and channel count, appends it to that track's pool and wakes
 * waiters on mSyncLock. popData waits on that lock until every pool holds more than one chunk or
 * has seen its end frame, then pops the same byte count from each pool. A track that has ended and
 * drained is released and dropped from mAudioPools and mAudioInfos together, so both arrays keep
 * the same keys in the same order.
 */
package com.alipay.xmedia.audiomix.biz;

import android.util.SparseArray;

import com.alipay.streammedia.mmengine.MMNativeEngineApi;
import com.alipay.streammedia.mmengine.audio.AudioBaseResult;
import com.alipay.xmedia.audiomix.api.APAudioMixCallback;
import com.alipay.xmedia.audiomix.api.AudioInfo;
import com.alipay.xmedia.audiomix.api.BytePool;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.utils.DebugOutput;

import java.util.ArrayList;
import java.util.List;

public class MixPools {
    private static final Logger mLogger = MixUtils.getLogger(MixPools.class.getSimpleName());
    /**
     * Lower bound of the chunk size. getOutputSize returns the larger of this and the biggest
     * input frame seen.
     */
    private static final int MIX_MAX_SIZE = 1024 ;

    /**
     * Capacity of each track's pool: 20 * 1024 = 20480 bytes.
     */
    private static final int POOL_SIZE = 1024*20 ;

    private APAudioMixCallback mCallback ;

    private SparseArray<BytePool> mAudioPools = new SparseArray<>(2);
    private SparseArray<AudioInfo> mAudioInfos = new SparseArray<>(2);
    private AudioInfo mMainAudio = null ;
    /**
     * Next index to hand out. It starts at 1 and only grows, so an index is never reused after its
     * track is removed.
     */
    private int mTrackBase = 1;

     private final Object mSyncLock = new Object() ;

    private int mOutputSize = 0 ;   //mix size
    private int mResampleSize = 0 ;

    /**
     * Per-track flag written by notifyBlock and read by obtainBlock. A missing key reads as not
     * blocked.
     */
    private SparseArray<Boolean> mBlockMap = new SparseArray<>(2) ;
    /**
     * Tracks whose end frame has arrived. canMix and modifyObtainSize test only whether the key is
     * present.
     */
    private SparseArray<Boolean> mRecordEndMap = new SparseArray<>(2) ;

    private DebugOutput mDebugOutput = new DebugOutput(false) ;

    public MixPools(APAudioMixCallback callback) {
        mCallback = callback ;
        mDebugOutput.createDirAndFile("mix_audio.pcm");
    }

    public int createPools(AudioInfo audioInfo, boolean isMain) {
        synchronized (mSyncLock) {
            // The index is used up even for a zero-weight track. That track gets no pool, so
            // putData silently drops its frames.
            int trackIndex = getTrackIndex();

            if (!audioInfo.isZeroWeight()) {
                mLogger.d("success to createPools trackIndex =" + trackIndex + ",weight=" + audioInfo.weight);

                if (isMain) {
                    mMainAudio = audioInfo;
                }

                mAudioInfos.put(trackIndex, audioInfo);
                mAudioPools.put(trackIndex, BytePool.create(POOL_SIZE));
            } else {
                mLogger.d("failed to createPools trackIndex = " + trackIndex + ",weight=" + audioInfo.weight);
            }
            return trackIndex;
        }
    }

    //两主轨道时，以这种方式设置主轨道
    public void setOutputAudioInfo(AudioInfo audioInfo) {
        mLogger.d("outputAudioInfo=" + audioInfo);
        mMainAudio = audioInfo ;
    }

    private int getTrackIndex() {
        int current = mTrackBase;
        ++mTrackBase;
        return current;
    }

    public void removePool(int trackIndex) {
        synchronized (mSyncLock) {
            BytePool pool = mAudioPools.get(trackIndex);
            if (pool != null) {
                pool.release();
            }
            mAudioPools.remove(trackIndex);
            mAudioInfos.remove(trackIndex);
        }
    }

    /**
     * Lazily picks the first track in key order with non-zero weight. Returns null if there is
     * none.
     */
    public AudioInfo getMainAudio() {
       synchronized (mSyncLock) {
           if (mMainAudio == null) {
               for (int i=0; i<mAudioInfos.size(); ++i) {
                   AudioInfo ai = mAudioInfos.valueAt(i);
                   if (Float.compare(ai.weight, 0) != 0) {
                       mMainAudio = ai;
                       break;
                   }
               }
           }
           return mMainAudio  ;
       }
    }

    public void release() {
       synchronized (mSyncLock) {
           //执行一次空的运算，通知底层释放资源
           try {
               mLogger.d("release pcm resample~");
               MMNativeEngineApi.audioPCMResampleImp(null,-1,0,0,0,0) ;
           }catch (Throwable e){
               mLogger.e("falied ~"+e.getMessage()) ;
           }
           for (int i = 0; i < mAudioPools.size(); ++i) {
               BytePool pool = mAudioPools.valueAt(i);
               if (pool != null) {
                   pool.release();
               }
           }
           mAudioInfos.clear();
           mRecordEndMap.clear() ;
           mDebugOutput.close();
       }
    }

    public void notifyBlock(int trackIndex, boolean block){
        mBlockMap.put(trackIndex , block) ;
    }

    /**
     * Only tracks already in the map are set to false. An unknown track stays absent, which
     * obtainBlock also reads as false.
     */
    public void clearBlock(int trackIndex) {
        Boolean result  = mBlockMap.get(trackIndex) ;
        if( result != null ) {
            mBlockMap.put(trackIndex, false);
        }
    }

    /**
     * True when the pool cannot take another calOutputSize bytes. An unknown track gives false.
     */
    public boolean isWillFull(int trackIndex){
        BytePool pool = mAudioPools.get(trackIndex) ;
        if( pool != null ) {
            return pool.isFull(calOutputSize(trackIndex)) ;
        }
        return false ;
    }

    public boolean obtainBlock(int trackIndex){
        Boolean result = mBlockMap.get(trackIndex) ;
        if( result != null && result ){
            return true ;
        }
        return false ;
    }
    
    /**
     * Returns false when the track's pool is close to full, and true otherwise, including when the
     * frame is dropped or the track was removed.
     */
    public boolean putData(int trackIndex, MediaFrame frame) {
        synchronized (mSyncLock) {
            if( AppUtils.isDebug() ) {
                mLogger.d("putData trackIndex = " + trackIndex + ",length=" + frame.length);
            }
            mOutputSize = Math.max(frame.length, mOutputSize) ;

            // An empty frame that is not an end frame is ignored. An empty end frame goes on so
            // its end mark is recorded.
            if (frame.length <= 0 && !frame.isEndFrame()) {
                mLogger.d("putData length = 0");
                return true ;
            }

            BytePool pool = mAudioPools.get(trackIndex) ;
            if( pool == null ) {
                return true ;
            }

            if (frame.isEndFrame()) {
                mLogger.d("recv end frame～trackIndex=" + trackIndex + ",length=" + frame.length);
                mRecordEndMap.put(trackIndex, true);
            }

            byte[] newFrame = null;
            try {
                newFrame = resample(mAudioInfos.get(trackIndex), frame.bytes(true), frame.length, trackIndex);// padding frame重采样(end frame没有用)
                if (pool != null && newFrame != null) {
                    mResampleSize = Math.max(mResampleSize, newFrame.length  ) ;
                    pool.put(newFrame);
                    // Wakes popData if it is waiting in its canMix loop.
                    mSyncLock.notifyAll();
                }
            } catch (Throwable e) {
                // On any failure the track is removed and the callback gets error code -1. The
                // pool lookup below then finds nothing and true is returned.
                mLogger.e(e, "resample except~ remove trackIndex=" + trackIndex);
                removePool(trackIndex);
                if( mCallback != null ) {
                    mCallback.onMixAudioError(-1,e.getMessage()) ;
                }
            }

            // An end frame with no data must still wake popData, so that canMix sees the new end
            // mark.
            if (newFrame == null && frame.isEndFrame()) {
                mSyncLock.notifyAll();
            }

            pool = mAudioPools.get(trackIndex) ;
            // Example: mOutputSize 4096 and mResampleSize 8192 make calOutputSize 8192. A pool
            // holding 12300 bytes reports full, because 12300 + 8192 >= 20480.
            if( pool != null && pool.isFull(Math.max(frame.length,calOutputSize(trackIndex)))){
                if( AppUtils.isDebug() ) {
                    mLogger.p("full~trackIndex=" + trackIndex);
                }
                return false ;
            }
            return true ;
        }
    }

    /**
     * With frames of 2048 bytes this gives 2048. Before any frame arrives it gives 1024.
     */
    private int getOutputSize(){
        return Math.max(MIX_MAX_SIZE, mOutputSize);
    }

    /**
     * Trims data to dataSize and returns the main track's data unconverted. Other tracks go
     * through the native engine from their own rate and channel count to the main track's. Errors
     * are rethrown to putData.
     */
    private byte[] resample(AudioInfo audioInfo, byte[] data, int dataSize, int trackIndex) {
        if (data == null) {//base track没有数据，则不转换
            return null;
        }

        if (data.length <= dataSize) {
            // nothing
        } else {
            byte[] d = new byte[dataSize];
            System.arraycopy(data, 0, d, 0, dataSize);
            data = d;
        }
        if (getMainAudio().equals(audioInfo)) {
            if( AppUtils.isDebug() ) {
                mLogger.p("don't need resample~");
            }
            return data;
        }
        try {
            mMainAudio = getMainAudio();
            if( AppUtils.isDebug() ) {
                mLogger.d("resample originAudio:" + audioInfo + ",destAudio:" + mMainAudio + ",trackIndex=" + trackIndex);
            }
            AudioBaseResult result = MMNativeEngineApi.audioPCMResampleImp(data, dataSize,
                    audioInfo.sampleRate, mMainAudio.sampleRate,
                    audioInfo.numberOfChannel, mMainAudio.numberOfChannel);
            if( AppUtils.isDebug() ) {
                mLogger.p("before size=" + dataSize + ",after size=" + result.data.length);
            }
            mDebugOutput.writeData(result.data);
            return result.data;
        }catch (Throwable e){
            mLogger.d("resample error~") ;
            throw e ;
        }
    }

    //返回pool最少的数据
    private int getObtainSize(int outputSize) {
        int min = Integer.MAX_VALUE;

        if (mRecordEndMap.size() > 0) {
            int trackIndex = 0 ;
            BytePool pool = null ;
            for (int i = 0; i < mRecordEndMap.size(); i++) {
                trackIndex = mRecordEndMap.keyAt(i);

                pool = mAudioPools.get(trackIndex);
                if (pool != null) {                  //已经写完结束帧,但是没有pop完的轨道在本轮中继续参与混音
                    if (pool.size() != 0) {
                        min = Math.min(min, pool.size());
                    } else {
                        mLogger.d("remove trackIndex =" + trackIndex);
                        pool.release();
                        mAudioPools.remove(trackIndex);
                        mAudioInfos.remove(trackIndex);
                    }
                }

            }
        } else {
            return outputSize;
        }

        return Math.min(min, outputSize);
    }

    /**
     * wait() releases mSyncLock, so putData can add data while this waits. A pool holding less
     * than obtainSize hands back all it has. isLast is read after the pop, so it is true when this
     * pop drained an ended track.
     */
    public List<MixFrame> popData() throws InterruptedException {
        synchronized (mSyncLock) {
            List<MixFrame> data = new ArrayList<>(2);
            int outputSize = getOutputSize() ;//混音数据块
            int obtainSize = getObtainSize(outputSize) ;//经过缓冲后的实际拿取的数据量
            if( AppUtils.isDebug() ) {
                mLogger.p("outputSize=" + outputSize + ",obtainSize=" + obtainSize + ",cannotMix=" + !canMix(obtainSize));
            }
            // Each pass re-tests the chunk size computed before the wait.
            while (!canMix(obtainSize)) {//总是以当前最短音轨收集数据
                mSyncLock.wait();
            }

            obtainSize = modifyObtainSize(obtainSize);
            for (int i = 0; i < mAudioPools.size(); ++i) {
                MixFrame mf = new MixFrame();
                mf.data = mAudioPools.valueAt(i).pop(obtainSize);
                mf.isLast = isEnd(i);
                if( AppUtils.isDebug() ) {
                    mLogger.p("popData trackIndex=" + mAudioInfos.keyAt(i) + ",dataLength=" + mf.data.length);
                }
                mf.weight = mAudioInfos.valueAt(i).weight;
                mf.trackIndex = mAudioInfos.keyAt(i);
                data.add(mf);
            }
            return data;
        }
    }

    //pool已空
    private boolean isEnd(int index) {
        int trackIndex = mAudioPools.keyAt(index);
        int size = mAudioPools.valueAt(index).size();
        Boolean flag = mRecordEndMap.get(trackIndex);
        // The pool is empty and the track's end frame was seen.
        return size == 0 && flag != null && flag;
    }

    //判断是否能满足要求的输出块大小
    private boolean canMix(int leastSize) {
        synchronized (mSyncLock) {
            // With no pools the result is false. Otherwise each pool must hold strictly more than
            // leastSize bytes or have its end mark. Example: leastSize 1024 and pools holding 2000
            // and 1024 bytes, with no end marks, give false.
            int size = mAudioPools.size() ;
            boolean result = (size > 0) ? true : false;
            int trackIndex = 0 ;
            BytePool pool = null ;
            Boolean endResult = null ;
            for (int i = 0; i < mAudioPools.size(); i++) {
                trackIndex = mAudioPools.keyAt(i);
                pool = mAudioPools.valueAt(i);
                endResult = mRecordEndMap.get(trackIndex) ;
                result = (result && (pool.size() > leastSize || endResult != null));
            }
            return result;
        }
    }

    private int modifyObtainSize(int size) {
        synchronized (mSyncLock) {
            // With fewer than two pools the size is returned unchanged.
            if (mAudioPools.size() < 2) {
                return size;
            }

            int trackIndex = 0 ;
            Boolean result = null ;
            for (int i = 0; i < mAudioPools.size(); i++) {
                trackIndex = mAudioPools.keyAt(i);
                result = mRecordEndMap.get(trackIndex) ;
                if (result != null) {//已经结束
                    BytePool pool = mAudioPools.valueAt(i);
                    if (pool != null && pool.size() > 0) {
                        size = Math.min(size, pool.size());
                    } else {
                        trackIndex = mAudioPools.keyAt(i);
                        mLogger.d("modifyObtainSize remove trackIndex =" + trackIndex);
                        if (pool != null) {
                            pool.release();
                        }
                        mAudioPools.remove(trackIndex);
                        mAudioInfos.remove(trackIndex);
                        // SparseArray compacts on the next size() or keyAt() call, which moves the
                        // following entry into index i. Stepping back makes the loop visit it.
                        i--;
                    }
                }
            }
            return size;
        }
    }

    /**
     * The larger of the chunk size and the biggest resampled frame seen. putData and isWillFull
     * use this as the headroom a pool must keep.
     */
    private int calOutputSize(int trackIndex) {
        int inputSize = getOutputSize() ;
        if( AppUtils.isDebug() ) {
            mLogger.p("calOutputSize inputSize=" + inputSize + ",mResampleSize=" + mResampleSize);
        }
        return Math.max(inputSize, mResampleSize );
    }
}
