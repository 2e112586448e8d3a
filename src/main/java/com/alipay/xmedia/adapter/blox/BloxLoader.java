/*
 * Keeps one blox Graph per loader and forwards node options to it. init stops any earlier graph,
 * then builds, initializes and runs a new one from the application context and sets the ready
 * flag. setOption only reaches the graph while it is ready, and logs an error otherwise. release
 * stops and drops the graph. Every public method is synchronized on the instance, so init,
 * setOption and release never interleave.
 */
package com.alipay.xmedia.adapter.blox;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.Graph;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BloxLoader  {
    private static final String TAG = "BloxLoader";
    private Graph mGraph;
    private AtomicBoolean mInited = new AtomicBoolean(false);
    protected Context mContext;

    /**
     * init bloxloader
     *
     * @param context
     * @param graphName blox graph name
     */
    public synchronized void init(Context context, String graphName){
        BloxLog.LogD(TAG, "init start-"+graphName );
        // A null context or an empty name returns with nothing changed, so any graph that is
        // already running keeps running.
        if (context == null || TextUtils.isEmpty(graphName)) {
            return ;
        }
        // Calling init again stops the old graph before it is replaced.
        if (mGraph != null) {
            mGraph.stop();
        }
        mGraph = new Graph();
        mGraph.initialize(graphName,context.getApplicationContext());
        mGraph.run();
        mInited.set(true) ;
        if( context != null ){
            mContext = context.getApplicationContext() ;
        }
        BloxLog.LogD(TAG, "init ok !!! graph=" + mGraph);
    }

    /**
     * release bloxloder
     */
    public synchronized void release(){
        // compareAndSet makes the stop happen once per init. A second release only clears the
        // context.
        if( mInited.compareAndSet(true,false) ){
            if( mGraph != null ) {
                mGraph.stop() ;
                mGraph = null ;
            }
        }
        mContext = null ;
        BloxLog.LogD(TAG, "release ok !!!");
    }

    /**
     * set graph option
     *
     * @param nodeName node name
     * @param key
     * @param value option'value
     */
    public synchronized void setOption(String nodeName, String key, Object value){
        if( inited() ){
            mGraph.setOption(nodeName, key, value) ;
        }else{
            BloxLog.LogE(TAG, "setOption error by not init ") ;
        }
    }

    /**
     * set graph options
     * @param nodeName node name
     * @param map options
     */
    public synchronized void setOption(String nodeName, HashMap<String, Object> map) {
        if( inited() ){
            mGraph.setOption(nodeName, map);
        }else{
            BloxLog.LogE(TAG, "setOption error by not init ");
        }
    }


    /**
     * Requires both the flag and a non-null graph.
     */
    protected boolean inited(){
        return mInited.get() && mGraph != null ;
    }

}
