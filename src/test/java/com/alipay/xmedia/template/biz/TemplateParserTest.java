/*
 * Builds a template zip in the cache folder, parses it and edits the resulting model. zip() writes
 * a config JSON and a LUT image under a "spring" folder, plus one entry whose name climbs out of
 * its folder. The test checks that the parser unpacks the zip, turns the config's relative paths
 * into absolute ones in the unpacked folder, and writes nothing for the climbing entry. The parsed
 * template then goes into a TemplateModel, whose update, add and remove calls are checked by
 * element key.
 */
package com.alipay.xmedia.template.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.xmedia.template.api.bean.FilterElem;
import com.alipay.xmedia.template.api.bean.PasterElem;
import com.alipay.xmedia.template.api.bean.TextElem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A template zip parsed into a model, which is then edited. */
@RunWith(RobolectricTestRunner.class)
public class TemplateParserTest {
    /**
     * The config names its files relative to the template folder (lut.png, logo.png); the parser
     * is expected to turn them into absolute paths under the unpacked folder.
     */
    private static final String CONFIG = "{\"meConfig\":{\"id\":\"spring\",\"version\":\"2\","
            + "\"filter\":[{\"key\":\"f1\",\"src\":\"lut.png\"}],"
            + "\"paster\":[{\"key\":\"logo\",\"img\":\"logo.png\",\"editable\":false,"
            + "\"bounds\":{\"x\":0.1,\"y\":0.2,\"width\":0.3,\"height\":0.1}}],"
            + "\"music\":[{\"key\":\"m1\",\"src\":\"song.mp3\"}],"
            + "\"text\":[{\"key\":\"t1\",\"background\":\"bg.png\"}],"
            + "\"beautyFace\":{\"enable\":true,\"level\":0.6}}}";

    private static File zip(File dir) throws Exception {
        File zip = new File(dir, "spring.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("spring/config.json"));
            out.write(CONFIG.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("spring/lut.png"));
            out.write(new byte[]{1});
            // Unpacked as written, the name "../escape.txt" would land beside the template
            // folders; the test asserts that no such file appears.
            out.putNextEntry(new ZipEntry("../escape.txt"));
            out.write(new byte[]{1});
        }
        return zip;
    }

    @Test
    public void parsesTheZipIntoAModelAndEditsIt() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Template template = TemplateParser.getIns().parseTemplate(zip(dir).getPath(), null);
        // The zip is unpacked into a folder named after it, and its entries sit in their own
        // "spring" folder inside that, hence spring/spring.
        String unzipped = TemplateUtils.getTemplateDir() + "/spring/spring/";
        assertEquals(unzipped + "lut.png", template.filter.get(0).src);
        assertTrue(new File(unzipped + "lut.png").exists());
        assertTrue(!new File(TemplateUtils.getTemplateDir(), "escape.txt").exists());

        TemplateModel model = new TemplateModel();
        model.addTemplate(template);
        assertEquals("spring", model.getKey());
        assertEquals(0.3f, model.getPasters().iterator().next().bounds.width, 0f);
        assertTrue(model.getBeautyFace().enable);

        PasterElem other = new PasterElem();
        other.key = "logo";
        // The update carries only the key "logo" and no image, yet the image path parsed from the
        // config is expected to survive it.
        model.updatePasterElem(other);
        assertEquals(unzipped + "logo.png", model.getPasters().iterator().next().img);

        TextElem text = new TextElem();
        text.key = "t2";
        model.addTextElem(text);
        assertEquals(2, model.getTextElems().size());
        FilterElem filter = new FilterElem();
        filter.key = "f1";
        model.removeFilterElem(filter);
        // Removing the only filter, matched by its key f1, leaves getFilters returning null rather
        // than an empty collection.
        assertNull(model.getFilters());
    }
}
