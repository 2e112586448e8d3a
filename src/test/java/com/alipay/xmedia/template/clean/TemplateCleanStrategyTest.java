/*
 * Fills the template folder with four templates of different ages, registers the clean strategy
 * and reports a move to the background. It then waits for the cleaning, which runs off the test
 * thread. The test expects the two oldest folders deleted, the two newest kept and nothing else
 * left in the folder.
 */
package com.alipay.xmedia.template.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.common.fgbg.ProcessFgBgWatcher;
import com.alipay.xmedia.template.biz.TemplateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

/** The template folder is cleaned, oldest first, when the app goes to the background. */
@RunWith(RobolectricTestRunner.class)
public class TemplateCleanStrategyTest {

    private static File template(String name, long modified) throws Exception {
        File dir = new File(TemplateUtils.getTemplateDir(), name);
        dir.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(dir, "music.mp3"), "rw")) {
            // setLength makes a 20 MiB file without writing its bytes, so the four templates total
            // 80 MiB.
            file.setLength(20L * 1024 * 1024);
        }
        dir.setLastModified(modified);
        return dir;
    }

    @Test
    public void deletesTheOldestTemplatesUntilTheFolderIsWithinItsLimit() throws Exception {
        File oldest = template("a", 1_000_000_000_000L);
        File older = template("b", 1_100_000_000_000L);
        File newer = template("c", 1_200_000_000_000L);
        File newest = template("d", 1_300_000_000_000L);
        TemplateCleanStrategy.registerTemplateCleanStrategy();

        // The false argument reports a move to the background, the event that is expected to start
        // the clean.
        ProcessFgBgWatcher.getInstance().notifyMove(false, "MainActivity");

        // Polls up to 100 × 50 ms, about five seconds, until the second-oldest template is gone.
        for (int i = 0; i < 100 && older.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(!oldest.exists() && !older.exists());
        assertTrue(newer.exists() && newest.exists());
        // Counting exactly two entries also needs the template folder to have held nothing else
        // before the test.
        assertEquals(2, new File(TemplateUtils.getTemplateDir()).list().length);
    }
}
