package com.mpaas.cdp.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.structure.SpaceObjectInfo;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Ad spaces and objects with a real image file, as the ad service hands them to the views. */
public class AdFixtures {

    public static SpaceInfo space(String spaceCode) {
        SpaceInfo spaceInfo = new SpaceInfo();
        spaceInfo.spaceCode = spaceCode;
        return spaceInfo;
    }

    /** An object whose content is a PNG file of the given size, leading to an https page. */
    public static SpaceObjectInfo object(int width, int height) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad" + width + "x" + height + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", png);
        SpaceObjectInfo info = new SpaceObjectInfo();
        info.objectId = "o1";
        info.hrefUrl = png.getPath();
        info.actionUrl = "https://ad.example/landing";
        return info;
    }

    /** Runs the UI thread until the view, loaded in the background, is attached. */
    public static void waitUntilShown(final View view) throws InterruptedException {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return view.getParent() != null;
            }
        });
    }

    /** Runs the UI thread until the condition holds, at most 5 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
