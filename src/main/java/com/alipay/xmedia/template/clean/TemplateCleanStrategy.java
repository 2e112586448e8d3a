/*
 * Registers one shared auto-clean strategy with the cache service, and trims the template
 * directory when the configured size limit says it has grown too large. On doClean it measures the
 * whole directory tree; if cleaning is enabled and the limit is exceeded, deletion moves to an IO
 * executor. There, top-level entries are sorted oldest-first by modification time and deleted one
 * at a time. The size is checked again before each deletion, so deletion stops once the directory
 * falls back within the limit. The bytes freed are only logged.
 */
package com.alipay.xmedia.template.clean;

import android.text.TextUtils;

import com.alipay.xmedia.cache.api.clean.bean.APMAutoCleanParam;
import com.alipay.xmedia.cache.biz.CacheService;
import com.alipay.xmedia.cache.biz.clean.impl.auto.BaseAutoCleanStrategy;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.thread.TaskService;
import com.alipay.xmedia.serviceapi.thread.APMTaskService;
import com.alipay.xmedia.template.biz.TemplateUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class TemplateCleanStrategy extends BaseAutoCleanStrategy {

    private static final Logger mLogger = Logger.getLogger(com.alipay.xmedia.template.clean.TemplateCleanStrategy.class.getSimpleName());

    private static com.alipay.xmedia.template.clean.TemplateCleanStrategy mIns = new com.alipay.xmedia.template.clean.TemplateCleanStrategy();

    private TemplateCleanStrategy() {
    }

    public static com.alipay.xmedia.template.clean.TemplateCleanStrategy getIns() {
        return mIns;
    }

    /**
     * The template configuration is registered before the strategy is added; a failure in either
     * step is logged and swallowed, so the strategy may end up unregistered without the caller
     * knowing.
     */
    public static void registerTemplateCleanStrategy() {
        try {
            mLogger.d("registerTemplateCleanStrategy~");
            TemplateConf.registerTemplateConf();
            CacheService.getIns().getAutoCacheCleanManager().addAutoCleanStrategy(com.alipay.xmedia.template.clean.TemplateCleanStrategy.getIns());
        } catch (Throwable e) {
            mLogger.e(e, "registerTemplateCleanStrategy>");
        }
    }

    @Override
    public long doClean(APMAutoCleanParam param) {
        try {
            final File templateDir = new File(getTemplateDir());
            // When closeClean is true the && short-circuits, so the possibly large directory walk
            // in matchClean is skipped entirely.
            boolean needClean = !TemplateConf.getConf().closeClean() && matchClean(templateDir);
            mLogger.d("doClean~needClean=" + needClean + ",templateDir=" + templateDir);
            if (needClean) {
                // Deletion happens asynchronously on the IO executor, so doClean returns 0 before
                // any file has been removed.
                TaskService.INS.getExecutor(APMTaskService.ExecutorServiceType.TYPE_IO).execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLogger.d("real doClean~");
                            excuteClean(templateDir);
                        } catch (Throwable e) {
                            mLogger.e(e, "doClean");
                        }
                    }
                });
            }

        } catch (Throwable ignore) {

        }
        return 0;
    }

    private void excuteClean(File templateDir) {
        if (templateDir.isDirectory()) {
            File[] children = templateDir.listFiles();
            // oldest entries first
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Explicit comparison rather than subtracting timestamps keeps the sign
                    // correct for any pair of long values; entries modified at 50 and 100 compare
                    // as -1, so the one at 50 is deleted first.
                    if (lhs.lastModified() > rhs.lastModified()) {
                        return 1;
                    } else if (lhs.lastModified() < rhs.lastModified()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

            long cleanSize = 0L;
            for (File dirFile : children) {
                // The whole tree is re-measured before every deletion, so with N entries the tree
                // can be walked up to N times; the loop ends as soon as one removal brings the
                // size within the limit.
                if (!matchClean(templateDir)) {
                    mLogger.d("clean over~cleanSize=" + cleanSize);
                    return;
                }
                // No filter names are passed, so inFilter returns false for every child and the
                // whole entry is eligible for deletion.
                cleanSize += deleteAllFiles(dirFile, true);
                mLogger.p("clean dir=" + dirFile.getAbsolutePath() + ",cleanSize=" + cleanSize);
            }
        }
    }


    /**
     * Returns the summed length of the files that were actually deleted; directories add nothing
     * themselves. A directory is removed only if re-listing it after its children are processed
     * finds it empty, so one undeletable file keeps its parents in place.
     */
    private static long deleteAllFiles(File file, boolean inFilter, String... filterFile) {
        long cleanSzie = 0L;
        if (file != null) {
            if (file.isFile() && file.exists()) {
                long fileSize = file.length();
                if (file.delete()) {
                    cleanSzie = fileSize;
                }
            } else if (file.isDirectory() && file.exists()) {
                File[] tmp = file.listFiles();
                if (tmp != null && tmp.length > 0) {
                    for (File aFile : tmp) {
                        if (inFilter(aFile.getName(), inFilter, filterFile)) {
                            continue;
                        }
                        cleanSzie += deleteAllFiles(aFile, false);
                    }
                }
                tmp = file.listFiles();
                if (tmp != null && tmp.length == 0) {
                    file.delete();
                }
            }
        }
        return cleanSzie;
    }


    /**
     * A name is skipped when it equals one of the filter names, or when otherApp accepts it; both
     * checks require a non-empty name and at least one filter name.
     */
    private static boolean inFilter(String fileName, boolean inFilter, String... filterFile) {
        if (!TextUtils.isEmpty(fileName) && filterFile != null && filterFile.length > 0) {
            for (int i = 0; i < filterFile.length; i++) {
                if (fileName.equals(filterFile[i])) {
                    return true;
                }
            }
            if (otherApp(inFilter, fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With inFilter true, any name with non-empty text before a dot matches: "a.zip" splits to
     * ["a","zip"] and returns true, ".hidden" gives an empty first part and returns false, and
     * "readme" has no dot and returns false.
     */
    private static boolean otherApp(boolean inFilter, String fileName) {
        if (inFilter && !TextUtils.isEmpty(fileName)) {
            String array[] = fileName.split("\\.");
            if (array != null && array.length > 1 && !TextUtils.isEmpty(array[0])) {
                return true;
            }
        }
        return false;
    }

    private String getTemplateDir() {
        return TemplateUtils.getTemplateDir();
    }

    private boolean matchClean(File cleanDir) {
        long dirSize = calDirectorySize(cleanDir);
        return TemplateConf.getConf().aboveDisSize(dirSize);
    }

    /**
     * Sums file lengths recursively and adds each directory's own length() as well; a null or
     * missing path counts as 0. A directory holding files of 10 and 20 bytes yields 30 plus the
     * directory's own length value.
     */
    private static long calDirectorySize(File cacheDir) {
        long cacheSize = 0;
        if (cacheDir != null) {
            if (cacheDir.isFile() && cacheDir.exists()) {
                cacheSize = cacheDir.length();
            } else if (cacheDir.isDirectory() && cacheDir.exists()) {
                File[] tmp = cacheDir.listFiles();
                if (tmp != null && tmp.length > 0) {
                    for (File aFile : tmp) {
                        cacheSize += calDirectorySize(aFile);
                    }
                }
                cacheSize += cacheDir.length();
            }
        }
        return cacheSize;
    }

    @Override
    public String strategyName() {
        return "template_clean_strategy";
    }
}
