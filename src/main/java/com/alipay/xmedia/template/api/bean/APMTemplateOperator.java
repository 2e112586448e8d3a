package com.alipay.xmedia.template.api.bean;

import com.alipay.xmedia.template.biz.TemplateModel;

import java.util.Collection;

/**
 * Editing a template's elements. Elements are found by key; add puts a new or editable element,
 * update only replaces an editable one that is there, remove takes it out.
 */
public interface APMTemplateOperator {

    void addTemplate(TemplateModel model);

    void resetTemplate();

    String getKey();

    String getVersion();

    Collection<TextElem> getTextElems();

    void addTextElem(TextElem text);

    void updateTextElem(TextElem text);

    void removeTextElem(TextElem text);

    Collection<MusicElem> getMusicElems();

    void addMusicElem(MusicElem music);

    void updateMusicElem(MusicElem music);

    void removeMusicElem(MusicElem music);

    Collection<FontElem> getFontElems();

    void addFontElem(FontElem font);

    void updateFontElem(FontElem font);

    void removeFontElem(FontElem font);

    Collection<PasterElem> getPasters();

    void addPasterElem(PasterElem paster);

    void updatePasterElem(PasterElem paster);

    void removePasterElem(PasterElem paster);

    Collection<FilterElem> getFilters();

    void addFilterElem(FilterElem filter);

    void updateFilterElem(FilterElem filter);

    void removeFilterElem(FilterElem filter);

    BeautyFaceElem getBeautyFace();

    void setBeautyElem(BeautyFaceElem beautyFace);
}
