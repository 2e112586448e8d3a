/*
 * Keeps the editable element set of one effect template (texts, pasters, filters, music, fonts and
 * a single beauty-face setting). It is filled either from a parsed Template or from another
 * TemplateModel and then edited element by element. Both fill paths first copy key and version,
 * then run six independent merges, each copying every element with a non-empty key into the
 * matching map and overwriting equal keys. Later per-element add and update calls honour a stored
 * element's canEdit() flag, while merges and removes ignore it. The has* checks and
 * getSelectedFilter read the maps without taking the object's lock.
 */
package com.alipay.xmedia.template.biz;

import android.text.TextUtils;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.template.api.bean.APMTemplateOperator;
import com.alipay.xmedia.template.api.bean.BeautyFaceElem;
import com.alipay.xmedia.template.api.bean.FilterElem;
import com.alipay.xmedia.template.api.bean.FontElem;
import com.alipay.xmedia.template.api.bean.MusicElem;
import com.alipay.xmedia.template.api.bean.PasterElem;
import com.alipay.xmedia.template.api.bean.TextElem;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one template's elements in maps keyed by element key, each in insertion order. The maps
 * are created lazily, so both null and empty mean "none" and every accessor checks for both. The
 * add, remove and update methods of every element type are synchronized.
 */
public class TemplateModel implements APMTemplateOperator {

    private final static Logger mLogger = UnzipUtils.getLogger("TemplateModel");
    /**
     * Key and version come from the last template or model added; resetTemplate does not clear
     * them.
     */
    private String mKey;
    private String mVersion;

    /**
     * Single setting rather than a map; resetTemplate leaves it untouched. Merging from a model
     * replaces the reference, while merging from a Template copies fields into an existing object.
     */
    private BeautyFaceElem beautyFace;
    /**
     * Each map stays null until the first add or non-empty merge for its type creates a
     * LinkedHashMap, so iteration follows first insertion and re-putting an existing key keeps its
     * original position.
     */
    private Map<String, TextElem> mPreviewTextMap = null;
    private Map<String, PasterElem> mWatermarkMap = null;
    private Map<String, FilterElem> mFilterMap = null;
    private Map<String, MusicElem> mMusicMap = null;
    private Map<String, FontElem> mFontMap = null;

    /**
     * 添加一套模板
     */
    @Override
    public synchronized void addTemplate(TemplateModel model) {
        if (model == null) {
            return;
        }
        mergeTemplate(model);
    }

    /**
     * 用解析出的模板设置数据
     */
    synchronized void addTemplate(Template template) {
        if (template == null) {
            return;
        }
        mKey = template.id;
        mVersion = template.version;
        mergeTexts(template);
        mergeWatermark(template);
        mergeFilter(template);
        mergeMusic(template);
        mergeBeautyFace(template);
        mergeFont(template);
    }

    /**
     * 重置模板数据
     */
    @Override
    public synchronized void resetTemplate() {
        // Empties the five maps but keeps them allocated, so every has* check returns false
        // afterwards; beautyFace, key and version stay as they were.
        if (mPreviewTextMap != null) {
            mPreviewTextMap.clear();
        }
        if (mWatermarkMap != null) {
            mWatermarkMap.clear();
        }
        if (mFilterMap != null) {
            mFilterMap.clear();
        }
        if (mMusicMap != null) {
            mMusicMap.clear();
        }

        if (mFontMap != null) {
            mFontMap.clear();
        }
    }

    /**
     * True only when the map exists and holds at least one entry, matching the null-or-empty rule
     * of the getters.
     */
    public boolean hasFilter() {
        return mFilterMap != null && !mFilterMap.isEmpty();
    }

    public boolean hasMusic() {
        return mMusicMap != null && !mMusicMap.isEmpty();
    }

    public boolean hasFont() {
        return mFontMap != null && !mFontMap.isEmpty();
    }

    public boolean hasPaster() {
        return mWatermarkMap != null && !mWatermarkMap.isEmpty();
    }

    public boolean hasTexts() {
        return mPreviewTextMap != null && !mPreviewTextMap.isEmpty();
    }

    /**
     * Returns the first non-null filter in insertion order: filters put under keys a then b give
     * a's element. It returns null when there is none.
     */
    public FilterElem getSelectedFilter() {
        if (hasFilter()) {
            for (Map.Entry<String, FilterElem> entry : mFilterMap.entrySet()) {
                if (entry.getValue() != null) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /*********************************** 文字模块 *****************************************************/
    @Override
    public synchronized Collection<TextElem> getTextElems() {

        // Returns null rather than an empty collection, and otherwise the map's values view, so
        // later edits to this model show through it.
        if (mPreviewTextMap == null || mPreviewTextMap.isEmpty()) {
            return null;
        }
        return mPreviewTextMap.values();
    }

    /**
     * Inserts a new key or replaces an existing one, but an element already stored under the key
     * whose canEdit() is false blocks the replacement. Null elements and empty keys are logged and
     * dropped.
     */
    @Override
    public synchronized void addTextElem(TextElem text) {
        if (text == null || TextUtils.isEmpty(text.key)) {
            mLogger.d("addTextElem empty~");
            return;
        }
        if (mPreviewTextMap == null) {
            mPreviewTextMap = new LinkedHashMap<>();
        }
        // A key mapped to null counts as editable and may be replaced.
        TextElem textElem = mPreviewTextMap.get(text.key);
        if (textElem != null) {
            if (!textElem.canEdit()) {
                mLogger.d("addTextElem can't editable~");
                return;
            }
        }
        mLogger.d("addTextElem text=" + text);
        mPreviewTextMap.put(text.key, text);

    }

    /**
     * Removes by key alone, whether or not the stored element is editable; an unknown key changes
     * nothing.
     */
    @Override
    public synchronized void removeTextElem(TextElem text) {
        if (text == null || TextUtils.isEmpty(text.key) || mPreviewTextMap == null || mPreviewTextMap.isEmpty()) {
            mLogger.d("removeTextElem empty~");
            return;
        }
        mLogger.d("removeTextElem elem=" + text);
        mPreviewTextMap.remove(text.key);
    }

    /**
     * Unlike add, update never creates the map or a new key; it only replaces an existing,
     * editable entry.
     */
    @Override
    public synchronized void updateTextElem(TextElem text) {
        if (mPreviewTextMap == null || mPreviewTextMap.isEmpty() || text == null || TextUtils.isEmpty(text.key)) {
            mLogger.d("updateTextElem empty~");
            return;
        }
        // Presence is tested with containsKey because a key mapped to null still counts as present
        // and may then be overwritten.
        if (!mPreviewTextMap.containsKey(text.key)) {
            mLogger.d("updateTextElem has no Key~");
            return;
        }
        TextElem textElem = mPreviewTextMap.get(text.key);
        if (textElem != null) {
            if (!textElem.canEdit()) {
                mLogger.d("updateTextElem can't editable~");
                return;
            }
        }
        mLogger.d("updateTextElem text=" + text);
        mPreviewTextMap.put(text.key, text);
    }

    /*********************************** 音乐模块 *****************************************************/

    @Override
    public synchronized Collection<MusicElem> getMusicElems() {

        // Same null-for-none rule as the text getter.
        if (mMusicMap == null || mMusicMap.isEmpty()) {
            return null;
        }
        return mMusicMap.values();
    }

    @Override
    public synchronized Collection<FontElem> getFontElems() {
        // Null when no font has been added or merged, or after a reset.
        if (mFontMap == null || mFontMap.isEmpty()) {
            return null;
        }
        return mFontMap.values();
    }

    /**
     * Same rules as updateTextElem: the key must already exist and a non-editable stored element
     * keeps its value.
     */
    @Override
    public synchronized void updateMusicElem(MusicElem music) {
        if (mMusicMap == null || mMusicMap.isEmpty() || music == null || TextUtils.isEmpty(music.key)) {
            mLogger.d("updateMusicElem empty~");
            return;
        }
        if (!mMusicMap.containsKey(music.key)) {
            mLogger.d("updateMusicElem has no Key~");
            return;
        }
        MusicElem musicElem = mMusicMap.get(music.key);
        if (musicElem != null) {
            if (!musicElem.canEdit()) {
                mLogger.d("updateMusicElem can't editable~");
                return;
            }
        }
        mLogger.d("updateMusicElem music=" + music);
        mMusicMap.put(music.key, music);
    }

    @Override
    public synchronized void updateFontElem(FontElem font) {
        if (mFontMap == null || mFontMap.isEmpty() || font == null || TextUtils.isEmpty(font.key)) {
            mLogger.d("updateFontElem empty~");
            return;
        }
        if (!mFontMap.containsKey(font.key)) {
            mLogger.d("updateFontElem has no Key~");
            return;
        }
        FontElem fontElem = mFontMap.get(font.key);
        if (fontElem != null) {
            if (!fontElem.canEdit()) {
                mLogger.d("updateFontElem can't editable~");
                return;
            }
        }
        mLogger.d("updateFontElem music=" + font);
        mFontMap.put(font.key, font);
    }

    /**
     * Creates the font map on first use; the canEdit check guards only an element already stored
     * under the same key.
     */
    @Override
    public synchronized void addFontElem(FontElem font) {
        if (font == null || TextUtils.isEmpty(font.key)) {
            mLogger.d("addFontElem empty~");
            return;
        }
        if (mFontMap == null) {
            mFontMap = new LinkedHashMap<>();
        }
        FontElem fontElem = mFontMap.get(font.key);
        if (fontElem != null) {
            if (!fontElem.canEdit()) {
                mLogger.d("addFontElem can't editable~");
                return;
            }
        }
        mLogger.d("addFontElem font=" + font);
        mFontMap.put(font.key, font);
    }

    @Override
    public synchronized void removeFontElem(FontElem font) {
        // Any of these conditions makes the call a logged no-op.
        if (font == null || TextUtils.isEmpty(font.key) || mFontMap == null || mFontMap.isEmpty()) {
            mLogger.d("removeFontElem empty~");
            return;
        }

        mLogger.d("removeFontElem elem=" + font);
        mFontMap.remove(font.key);
    }

    /**
     * Same insert-or-replace rule as addTextElem, applied to music.
     */
    @Override
    public synchronized void addMusicElem(MusicElem music) {
        if (music == null || TextUtils.isEmpty(music.key)) {
            mLogger.d("addMusicElem empty~");
            return;
        }
        if (mMusicMap == null) {
            mMusicMap = new LinkedHashMap<>();
        }

        MusicElem musicElem = mMusicMap.get(music.key);
        if (musicElem != null) {
            if (!musicElem.canEdit()) {
                mLogger.d("addMusicElem can't editable~");
                return;
            }
        }
        mLogger.d("addMusicElem music=" + music);
        mMusicMap.put(music.key, music);
    }

    @Override
    public synchronized void removeMusicElem(MusicElem music) {
        // Removal ignores canEdit, so even a locked music element can be dropped by key.
        if (music == null || TextUtils.isEmpty(music.key) || mMusicMap == null || mMusicMap.isEmpty()) {
            mLogger.d("removeMusicElem empty~");
            return;
        }
        mLogger.d("removeMusicElem elem=" + music);
        mMusicMap.remove(music.key);
    }

    /*********************************** 水印模块 *****************************************************/
    @Override
    public synchronized Collection<PasterElem> getPasters() {

        // Pasters are held in mWatermarkMap, which hasPaster also reads.
        if (mWatermarkMap == null || mWatermarkMap.isEmpty()) {
            return null;
        }
        return mWatermarkMap.values();
    }

    /**
     * Replaces an existing paster only when the stored one is editable.
     */
    @Override
    public synchronized void updatePasterElem(PasterElem paster) {
        if (mWatermarkMap == null || mWatermarkMap.isEmpty() || paster == null || TextUtils.isEmpty(paster.key)) {
            mLogger.d("updatePasterElem empty~");
            return;
        }
        if (!mWatermarkMap.containsKey(paster.key)) {
            mLogger.d("updatePasterElem has no key~");
            return;
        }
        PasterElem pasterElem = mWatermarkMap.get(paster.key);
        if (pasterElem != null) {
            if (!pasterElem.canEdit()) {
                mLogger.d("updatePasterElem can't editable~");
                return;
            }
        }
        mLogger.d("updatePasterElem paster=" + paster);
        mWatermarkMap.put(paster.key, paster);

    }

    /**
     * Creates the paster map lazily and adds or replaces by key, refusing to overwrite a
     * non-editable paster.
     */
    @Override
    public synchronized void addPasterElem(PasterElem paster) {
        if (paster == null || TextUtils.isEmpty(paster.key)) {
            mLogger.d("addPasterElem empty~");
            return;
        }
        if (mWatermarkMap == null) {
            mWatermarkMap = new LinkedHashMap<>();
        }
        PasterElem pasterElem = mWatermarkMap.get(paster.key);
        if (pasterElem != null) {
            if (!pasterElem.canEdit()) {
                mLogger.d("addPasterElem can't editable~");
                return;
            }
        }
        mLogger.d("addPasterElem elem=" + paster);
        mWatermarkMap.put(paster.key, paster);
    }

    @Override
    public synchronized void removePasterElem(PasterElem paster) {
        // A missing map, null paster or empty key makes removal a logged no-op.
        if (paster == null || TextUtils.isEmpty(paster.key) || mWatermarkMap == null || mWatermarkMap.isEmpty()) {
            mLogger.d("removePasterElem empty~");
            return;
        }
        mLogger.d("removePasterElem elem=" + paster);
        mWatermarkMap.remove(paster.key);
    }


    /*********************************** 美颜模块 *****************************************************/
    @Override
    public synchronized BeautyFaceElem getBeautyFace() {
        return beautyFace;
    }

    @Override
    public synchronized void setBeautyElem(BeautyFaceElem beautyFace) {
        mLogger.d("setBeauty elem=" + beautyFace);
        this.beautyFace = beautyFace;
    }

    /*********************************** 滤镜模块 *****************************************************/
    @Override
    public synchronized Collection<FilterElem> getFilters() {

        // Null when there are no filters, otherwise the live values view in insertion order.
        if (mFilterMap == null || mFilterMap.isEmpty()) {
            return null;
        }
        return mFilterMap.values();
    }

    /**
     * The key must already be present; a stored filter whose canEdit() is false is kept.
     */
    @Override
    public synchronized void updateFilterElem(FilterElem filter) {
        if (mFilterMap == null || mFilterMap.isEmpty() || filter == null || TextUtils.isEmpty(filter.key)) {
            mLogger.d("updateFilterElem empty~");
            return;
        }
        if (!mFilterMap.containsKey(filter.key)) {
            mLogger.d("updateFilterElem has no key");
            return;
        }
        FilterElem filterElem = mFilterMap.get(filter.key);
        if (filterElem != null) {
            if (!filterElem.canEdit()) {
                mLogger.d("updateFilterElem can't editable~");
                return;
            }
        }
        mLogger.d("updateFilterElem filter=" + filter);
        mFilterMap.put(filter.key, filter);
    }

    /**
     * Adds or replaces a filter by key; an existing non-editable filter blocks the replacement.
     */
    @Override
    public synchronized void addFilterElem(FilterElem filter) {
        if (filter == null || TextUtils.isEmpty(filter.key)) {
            mLogger.d("addFilterElem empty~");
            return;
        }
        if (mFilterMap == null) {
            mFilterMap = new LinkedHashMap<>();
        }
        FilterElem filterElem = mFilterMap.get(filter.key);
        if (filterElem != null) {
            if (!filterElem.canEdit()) {
                mLogger.d("addFilterElem can't editable~");
                return;
            }
        }
        mLogger.d("addFilterElem filter=" + filter);
        mFilterMap.put(filter.key, filter);
    }

    @Override
    public synchronized void removeFilterElem(FilterElem filter) {
        // Removal ignores editability and does nothing when the key is absent.
        if (filter == null || TextUtils.isEmpty(filter.key) || mFilterMap == null || mFilterMap.isEmpty()) {
            mLogger.d("removeFilterElem empty~");
            return;
        }
        mLogger.d("removeFilterElem filter=" + filter);
        mFilterMap.remove(filter.key);
    }

    /**
     * 获取模板的唯一标记
     */
    @Override
    public String getKey() {
        // Not synchronized; null until a template or model with a key has been added.
        return mKey;
    }

    /**
     * 获取模板的版本号
     */
    @Override
    public String getVersion() {
        return mVersion;
    }

    /**
     * 合并另一个模板
     */
    private synchronized void mergeTemplate(TemplateModel model) {
        // Reached only through addTemplate(TemplateModel), which has already rejected null.
        if (model == null) {
            return;
        }
        mKey = model.getKey();
        mVersion = model.getVersion();
        mergeTexts(model);
        mergeWatermark(model);
        mergeFilter(model);
        mergeMusic(model);
        mergeBeautyFace(model);
        mergeFont(model);
    }

    private synchronized void mergeBeautyFace(TemplateModel model) {
        // A null source keeps the current beauty face; otherwise both models then share the same
        // object.
        if (model.getBeautyFace() != null) {
            this.beautyFace = model.getBeautyFace();
        }
    }

    private synchronized void mergeTexts(TemplateModel model) {
        // The source getter returns either null or a non-empty collection. Entries with an empty
        // key are skipped, and the rest overwrite this model's entries whether or not they are
        // editable.
        if (model.getTextElems() == null || model.getTextElems().isEmpty()) {
            return;
        }
        mLogger.d("mergeTexts model~");
        if (mPreviewTextMap == null) {
            mPreviewTextMap = new LinkedHashMap<>();
        }
        for (TextElem text : model.getTextElems()) {
            if (TextUtils.isEmpty(text.key)) {
                continue;
            }
            mPreviewTextMap.put(text.key, text);
        }
    }

    private synchronized void mergeWatermark(TemplateModel model) {
        // Pasters from the other model are merged into mWatermarkMap by key, last one winning.
        if (model.getPasters() == null || model.getPasters().isEmpty()) {
            return;
        }
        mLogger.d("mergeWatermark model~");
        if (mWatermarkMap == null) {
            mWatermarkMap = new LinkedHashMap<>();
        }
        for (PasterElem paster : model.getPasters()) {
            if (TextUtils.isEmpty(paster.key)) {
                continue;
            }
            mWatermarkMap.put(paster.key, paster);
        }
    }

    private synchronized void mergeFilter(TemplateModel model) {
        // Filter merge follows the same key-overwrite rule, so getSelectedFilter may change if the
        // first key is replaced by a null-free new element.
        if (model.getFilters() == null || model.getFilters().isEmpty()) {
            return;
        }
        mLogger.d("mergeFilter model~");
        if (mFilterMap == null) {
            mFilterMap = new LinkedHashMap<>();
        }
        for (FilterElem filter : model.getFilters()) {
            if (TextUtils.isEmpty(filter.key)) {
                continue;
            }
            mFilterMap.put(filter.key, filter);
        }
    }

    private synchronized void mergeMusic(TemplateModel model) {
        // Music elements with an empty key are dropped; same keys take the source's element.
        if (model.getMusicElems() == null || model.getMusicElems().isEmpty()) {
            return;
        }
        mLogger.d("mergeMusic model~");
        if (mMusicMap == null) {
            mMusicMap = new LinkedHashMap<>();
        }
        for (MusicElem music : model.getMusicElems()) {
            if (TextUtils.isEmpty(music.key)) {
                continue;
            }
            mMusicMap.put(music.key, music);
        }
    }

    private synchronized void mergeFont(TemplateModel model) {
        // Font merge copies the source's elements by key into this model's map.
        if (model.getFontElems() == null || model.getFontElems().isEmpty()) {
            return;
        }
        mLogger.d("mergeFont model~");
        if (mFontMap == null) {
            mFontMap = new LinkedHashMap<>();
        }
        for (FontElem font : model.getFontElems()) {
            if (TextUtils.isEmpty(font.key)) {
                continue;
            }
            mFontMap.put(font.key, font);
        }
    }

    /**
     * 合并模板的美颜参数，已有美颜对象时只更新开关和等级
     */
    private synchronized void mergeBeautyFace(Template template) {
        if (template.beautyFace == null) {
            return;
        }
        mLogger.d("mergeBeautyFace template~");
        // The first template's object is stored as is; later templates copy only enable and level
        // into it, so its other fields keep the first template's values.
        if (beautyFace == null) {
            beautyFace = template.beautyFace;
        } else {
            beautyFace.enable = template.beautyFace.enable;
            beautyFace.level = template.beautyFace.level;
        }
    }

    /**
     * 合并模板的文字元素
     */
    private synchronized void mergeTexts(Template template) {
        // When the Template comes from TemplateParser, each text's background path is already
        // absolute.
        if (template.text == null || template.text.isEmpty()) {
            return;
        }
        mLogger.d("mergeTexts template~");
        if (mPreviewTextMap == null) {
            mPreviewTextMap = new LinkedHashMap<>();
        }
        for (TextElem text : template.text) {
            if (TextUtils.isEmpty(text.key)) {
                continue;
            }
            mPreviewTextMap.put(text.key, text);
        }
    }

    private synchronized void mergeWatermark(Template template) {
        // Paster lists from the config fill mWatermarkMap; a repeated key in one list keeps the
        // later element.
        if (template.paster == null || template.paster.isEmpty()) {
            return;
        }
        mLogger.d("mergeWatermark template~");
        if (mWatermarkMap == null) {
            mWatermarkMap = new LinkedHashMap<>();
        }
        for (PasterElem paster : template.paster) {
            if (TextUtils.isEmpty(paster.key)) {
                continue;
            }
            mWatermarkMap.put(paster.key, paster);
        }
    }

    private synchronized void mergeFilter(Template template) {
        // Filter entries overwrite by key, so a template can replace a filter added earlier.
        if (template.filter == null || template.filter.isEmpty()) {
            return;
        }
        mLogger.d("mergeFilter template~");
        if (mFilterMap == null) {
            mFilterMap = new LinkedHashMap<>();
        }
        for (FilterElem filter : template.filter) {
            if (TextUtils.isEmpty(filter.key)) {
                continue;
            }
            mFilterMap.put(filter.key, filter);
        }
    }

    private synchronized void mergeMusic(Template template) {
        // Music sources have already been joined to the unzip folder by the parser.
        if (template.music == null || template.music.isEmpty()) {
            return;
        }
        mLogger.d("mergeMusic template~");
        if (mMusicMap == null) {
            mMusicMap = new LinkedHashMap<>();
        }
        for (MusicElem music : template.music) {
            if (TextUtils.isEmpty(music.key)) {
                continue;
            }
            mMusicMap.put(music.key, music);
        }
    }

    private synchronized void mergeFont(Template template) {
        // A null or empty font list leaves the font map as it was.
        if (template.font == null || template.font.isEmpty()) {
            return;
        }
        mLogger.d("mergeFont template~");
        if (mFontMap == null) {
            mFontMap = new LinkedHashMap<>();
        }
        for (FontElem font : template.font) {
            if (TextUtils.isEmpty(font.key)) {
                continue;
            }
            mFontMap.put(font.key, font);
        }
    }

}
