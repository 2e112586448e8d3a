/*
 * Keeps one shared instance holding a disk cache, whose save only writes a log line, and a clean
 * manager. The manager registers with the process foreground/background watcher when its first
 * strategy is added, then runs every strategy, each with a fresh parameter, on each move to the
 * background.
 */
package com.alipay.xmedia.cache.biz;

import com.alipay.mobile.common.fgbg.ProcessFgBgWatcher;
import com.alipay.xmedia.cache.api.clean.bean.APMAutoCleanParam;
import com.alipay.xmedia.cache.biz.clean.impl.auto.BaseAutoCleanStrategy;
import com.alipay.xmedia.common.biz.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The media cache: the files saved to it (logged), and the auto-clean rounds, run each time the app
 * moves to the background.
 */
public class CacheService {
    private static final Logger mLogger = Logger.getLogger("CacheService");
    /**
     * Created eagerly; getIns always returns this one instance.
     */
    private static final CacheService INSTANCE = new CacheService();

    private final DiskCache mDiskCache = new DiskCache();
    private final AutoCacheCleanManager mAutoCleanManager = new AutoCacheCleanManager();

    public static CacheService getIns() {
        return INSTANCE;
    }

    public DiskCache getDiskCache() {
        return mDiskCache;
    }

    public AutoCacheCleanManager getAutoCacheCleanManager() {
        return mAutoCleanManager;
    }

    public static class DiskCache {
        /** Logs the file at path saved as the cache entry key; expiredTime in ms since the epoch. */
        public void save(String key, String path, int type, int tag, String cloudId, String bizType, long expiredTime) {
            mLogger.d("save key=" + key + ",path=" + path + ",type=" + type + ",tag=" + tag + ",biz=" + bizType);
        }
    }

    public static class AutoCacheCleanManager implements ProcessFgBgWatcher.FgBgCallback {
        /**
         * Copy-on-write, so a clean round can iterate while another thread adds a strategy without
         * a ConcurrentModificationException.
         */
        private final List<BaseAutoCleanStrategy> mStrategies = new CopyOnWriteArrayList<>();

        public synchronized void addAutoCleanStrategy(BaseAutoCleanStrategy strategy) {
            // Registration happens only while the list is empty and under the lock, so the manager
            // registers with the watcher once; contains keeps duplicates, by equals, out of the
            // list.
            if (mStrategies.isEmpty()) {
                ProcessFgBgWatcher.getInstance().registerCallback(this);
            }
            if (!mStrategies.contains(strategy)) {
                mStrategies.add(strategy);
            }
        }

        @Override
        public void onMoveToForeground(String activityName) {
        }

        @Override
        public void onMoveToBackground(String activityName) {
            // Strategies run one after another on the thread that delivers the callback; one that
            // throws is logged and the rest still run.
            for (BaseAutoCleanStrategy strategy : mStrategies) {
                try {
                    long freed = strategy.doClean(new APMAutoCleanParam());
                    mLogger.d("auto clean " + strategy.strategyName() + " freed " + freed);
                } catch (Throwable e) {
                    mLogger.e(e, "auto clean " + strategy.strategyName());
                }
            }
        }
    }
}
