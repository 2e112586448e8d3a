package com.mpaas.cdp.ui.layer.substance;

import com.mpaas.cdp.ui.layer.AbstractLayer;

/**
 * Makes the content for a resource type. Lottie animations need the Lottie library, which needs
 * androidx libraries that Maven Central does not serve; every type is loaded as an image.
 */
public class SubstanceCreator {
    public static ILayoutContent create(AbstractLayer.ResType resType) {
        return create(resType, false);
    }

    /**
     * @param forFloat the content of a floating ad, fitted into the view's fixed size
     */
    public static ILayoutContent create(AbstractLayer.ResType resType, boolean forFloat) {
        return new ImageContent(forFloat);
    }
}
