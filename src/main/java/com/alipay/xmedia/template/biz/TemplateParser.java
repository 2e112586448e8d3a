/*
 * Turns a zipped effect template into a Template. parseTemplate picks an unzip directory, and
 * parseElem unpacks the archive into a sub-folder named after it and reads config.json there.
 * mParser then deserializes the config with fastjson and rewrites each element's resource path to
 * point under that folder. The class is a lazily created singleton and keeps no per-call state.
 */
package com.alipay.xmedia.template.biz;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.IOUtils;
import com.alipay.xmedia.template.api.bean.FilterElem;
import com.alipay.xmedia.template.api.bean.FontElem;
import com.alipay.xmedia.template.api.bean.MusicElem;
import com.alipay.xmedia.template.api.bean.PasterElem;
import com.alipay.xmedia.template.api.bean.TextElem;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * 解析特效模板数据
 */
public class TemplateParser {

    private static final String TEMPLATE_CONFIG = "config.json";
    private final static Logger mLogger = UnzipUtils.getLogger("TemplateParser");

    public static TemplateParser getIns() {
        return Inner.mIns;
    }

    /**
     * The holder class is initialised only on the first getIns() call, so the JVM creates the
     * single instance lazily and only once.
     */
    private static class Inner {
        private static TemplateParser mIns = new TemplateParser();
    }

    private interface ITemplateParser<T> {
        /**
         * 解析某个模板的配置信息
         *
         * @param templatePath 解压的文件夹路径
         * @param json         源数据内容
         */
        T onParseTemplate(String templatePath, String json);
    }

    private ITemplateParser<Template> mParser = new ITemplateParser<Template>() {
        @Override
        public Template onParseTemplate(String templatePath, String json) {
            // The template sits under meConfig in the config object; a null parse result or
            // missing meConfig yields null, which pathJoin ignores.
            TemplateConfig templateConfig = JSON.parseObject(json, TemplateConfig.class);
            Template template = templateConfig == null ? null : templateConfig.meConfig;
            pathJoin(template, templatePath);
            return template;
        }
    };

    /**
     * Rewrites in place one resource field per filter, paster, music, text and font element so it
     * sits under templatePath; the beauty face has no path and is untouched.
     */
    private void pathJoin(Template template, String templatePath) {
        if (template == null) {
            return;
        }
        if (template.filter != null && !template.filter.isEmpty()) {
            for (FilterElem filter : template.filter) {
                filter.src = getRealPath(templatePath, filter.src);
            }
        }

        if (template.paster != null && !template.paster.isEmpty()) {
            for (PasterElem paster : template.paster) {
                paster.img = getRealPath(templatePath, paster.img);
            }
        }
        if (template.music != null && !template.music.isEmpty()) {
            for (MusicElem music : template.music) {
                music.src = getRealPath(templatePath, music.src);
            }
        }
        if (template.text != null && !template.text.isEmpty()) {
            for (TextElem text : template.text) {
                text.background = getRealPath(templatePath, text.background);
            }
        }

        if (template.font != null && !template.font.isEmpty()) {
            for (FontElem font : template.font) {
                font.fontPath = getRealPath(templatePath, font.fontPath);
            }
        }

    }

    private String getRealPath(String dir, String path) {
        // Joins with exactly one separator: /data/tpl with bg.png gives /data/tpl/bg.png,
        // /data/tpl/ gives the same, and an empty dir returns path unchanged.
        String localPath = !TextUtils.isEmpty(dir) ? dir + (dir.endsWith(File.separator) ? "" : File.separator) + path : path;
        return localPath;
    }

    public Template parseTemplate(String zipPath, String unzipDir) {
        if (TextUtils.isEmpty(zipPath)) {
            mLogger.e("parseTemplate path is empty");
            return null;
        }
        // Fallback order: the given unzipDir, then TemplateUtils.getTemplateDir(), then the folder
        // holding the zip file.
        if (TextUtils.isEmpty(unzipDir)) {
            unzipDir = TemplateUtils.getTemplateDir();
        }
        if (TextUtils.isEmpty(unzipDir)) {
            mLogger.d("parseTemplate dir is emtpy");
            File file = new File(zipPath);
            if (file.getParentFile() != null) {
                unzipDir = file.getParentFile().getAbsolutePath();
            }
        }
        mLogger.d("parseTemplate unzipDir=" + unzipDir);

        return parseElem(zipPath, unzipDir);
    }

    /**
     * 解析配置文件，获取模板包含的能力属性
     */
    private Template parseElem(String zipPath, String unzipDir) {
        mLogger.d("zipPath=" + zipPath);
        // The archive is unpacked into unzipDir/<archive name>, and config.json is looked for in
        // whatever directory unzip returns.
        String zipDir = UnzipUtils.unzip(zipPath, getRealPath(unzipDir, getName(zipPath)));
        mLogger.d("zipDir=" + zipDir);
        String path = zipDir + File.separator + TEMPLATE_CONFIG;
        String json = getJsonFromLocalPath(path);
        // A missing, unreadable or empty config gives null instead of a Template.
        if (!TextUtils.isEmpty(json)) {
            return mParser.onParseTemplate(zipDir, json);
        }
        return null;
    }

    /**
     * Strips the last extension, so /sdcard/a/beauty.v2.zip gives beauty.v2, and a name without a
     * dot gets zip appended, so tpl becomes tplzip. A path that is not an existing file gives
     * null.
     */
    private static String getName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        String name = file.getName();
        int index = name.lastIndexOf(".");
        if (index < 0) {
            return name + "zip";
        }
        return name.substring(0, index);
    }

    /**
     * Maps the whole file read-only and decodes it with the platform default charset. Any failure
     * is logged and returns null, and the stream is closed in every case.
     */
    private String getJsonFromLocalPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream fis = null;
        String json = null;
        try {
            fis = new FileInputStream(path);
            FileChannel fc = fis.getChannel();
            MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0,
                    fc.size());
            json = Charset.defaultCharset().decode(byteBuffer).toString();
        } catch (Exception e) {
            mLogger.e(e,"getJsonFromLocalpath~");
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return json;
    }
}
