/*
 * Static helpers that prepare effect inputs. They map an integer filter code to a FilterType,
 * gather a TemplateModel's pasters and text elements into one BloxStickerItem array sorted by
 * indexTag, and shrink a bitmap whose long edge is too large, but only when the cloud switch
 * allows it. The methods hold no state beyond a shared logger, so they can be called in any order.
 */
package com.alipay.xmedia.effect.utils;

import android.graphics.Bitmap;

import com.alipay.android.phone.blox.data.BloxRect;
import com.alipay.android.phone.blox.data.BloxStickerItem;
import com.alipay.multimedia.utils.FitScreenLengthObtainer;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.ImageUtils;
import com.alipay.xmedia.effect.cloud.EffectCloud;
import com.alipay.xmedia.effect.filter.FilterType;
import com.alipay.xmedia.template.api.bean.Bounds;
import com.alipay.xmedia.template.api.bean.PasterElem;
import com.alipay.xmedia.template.api.bean.TextElem;
import com.alipay.xmedia.template.biz.TemplateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EffectUtils {

    /**
     * Used only by scaleBitByMaxSide to log its skip decisions and how long the length lookup
     * took.
     */
    private static final Logger mLogger = Logger.getLogger(EffectUtils.class.getSimpleName());

    /**
     * Sets the module "MediaEffect", level 1 and the given tag through chained setters, then
     * returns the resulting logger.
     */
    public static Logger getLogger(String tag) {
        return Logger.getLogger(tag)
                .setLogModule("MediaEffect")
                .setLogLevel(1)
                .setTag(tag);
    }

    /**
     * Compares the code with each listed filter's getValue() in turn, and the first match wins. A
     * code that matches none of them keeps the starting FilterType.none, so the result is never
     * null.
     */
    public static FilterType getFilter(int filter) {
        FilterType filterType = FilterType.none;

        if (filter == FilterType.none.getValue()) {
            filterType = FilterType.none;
        } else if (filter == FilterType.charm.getValue()) {
            filterType = FilterType.charm;
        } else if (filter == FilterType.orange.getValue()) {
            filterType = FilterType.orange;
        } else if (filter == FilterType.sunshine.getValue()) {
            filterType = FilterType.sunshine;
        } else if (filter == FilterType.lomo.getValue()) {
            filterType = FilterType.lomo;
        } else if (filter == FilterType.walden.getValue()) {
            filterType = FilterType.walden;
        } else if (filter == FilterType.cool.getValue()) {
            filterType = FilterType.cool;
        } else if (filter == FilterType.ice.getValue()) {
            filterType = FilterType.ice;
        } else if (filter == FilterType.gray.getValue()) {
            filterType = FilterType.gray;
        }

        return filterType;
    }


    /**
     * Returns null only for a null model. Otherwise it returns an array, possibly empty, holding
     * the pasters first and then the text elements, and then reorders that array by indexTag.
     */
    public static BloxStickerItem[] getStickerItems(TemplateModel model) {
        if (model == null) {
            return null;
        }

        List<BloxStickerItem> list = new ArrayList<BloxStickerItem>();
        if (model.hasPaster()) {
            for (PasterElem paster : model.getPasters()) {
                // Null entries in the paster list are skipped rather than failing the whole
                // conversion.
                if (paster == null) {
                    continue;
                }

                // If there are no bounds, the rect stays null but the item is still added.
                BloxRect rect = null;
                Bounds bounds = paster.bounds;
                if (bounds != null) {
                    rect = new BloxRect(bounds.x, bounds.y, bounds.width, bounds.height);
                }
                BloxStickerItem item = new BloxStickerItem(paster.toPasterBitmap(), rect, 0);
                list.add(item);
            }
        }

        if (model.hasTexts()) {
            for (TextElem text : model.getTextElems()) {
                // Texts are skipped unless they already carry a bitmap, while pasters are rendered
                // through toPasterBitmap.
                if (text == null || text.bitmap == null) {
                    continue;
                }

                BloxRect rect = null;
                Bounds bounds = text.bounds;
                if (bounds != null) {
                    rect = new BloxRect(bounds.x, bounds.y, bounds.width, bounds.height);
                }
                BloxStickerItem item = new BloxStickerItem(text.bitmap, rect, 0);
                list.add(item);
            }
        }

        // Collections.sort is stable, so items with equal indexTag keep their insertion order,
        // with pasters ahead of texts.
        Collections.sort(list, new Comparator<BloxStickerItem>() {
            @Override
            public int compare(BloxStickerItem o1, BloxStickerItem o2) {
                if (o1.indexTag < o2.indexTag) {
                    return -1;
                } else if (o1.indexTag > o2.indexTag) {
                    return 1;
                }
                return 0;
            }
        });

        BloxStickerItem[] result =  list.toArray(new BloxStickerItem[list.size()]);

        return result;
    }

    /**
     *  scale bitmap down so that its long edge fits the maximum supported length
     * @param src source bitmap
     * @return if need scale, return a new scaled bitmap, or return source bitmap.
     */
    public static Bitmap scaleBitByMaxSide(Bitmap src){
        // When the cloud switch turns scaling off, the caller gets back the same bitmap instance.
        if(!EffectCloud.needScaleBitmap()) {
            mLogger.d("needn't scale bitmap~");
            return src;
        }
        long startTime = System.currentTimeMillis();
        // The lookup is timed so its cost shows up in the debug log.
        int maxSupportLength = FitScreenLengthObtainer.getIns().obtainMaxSupportLength();
        mLogger.d("obtainMaxSupportLength costTime = " + (System.currentTimeMillis() - startTime) + "ms");
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        // needAdjustSize decides whether any scaling happens. When it returns false, the original
        // bitmap is returned.
        if(!FitScreenLengthObtainer.getIns().needAdjustSize(srcW,srcH)){
            mLogger.d("scaleBitByMaxSide return origin~");
            return src;
        }
        // w > h
        if(srcW > srcH){
            // The long edge becomes maxSupportLength and the other edge keeps the aspect ratio,
            // with integer division truncating. For example, 4000x3000 with a maximum of 2000
            // gives 2000x1500, and 1000x3000 gives 666x2000 through the branch below.
            return ImageUtils.scaleBitmap(src,maxSupportLength,maxSupportLength*srcH/srcW);
        }
        // h >= w
        return ImageUtils.scaleBitmap(src,maxSupportLength*srcW/srcH,maxSupportLength);
    }
}
