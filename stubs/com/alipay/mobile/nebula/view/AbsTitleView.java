package com.alipay.mobile.nebula.view;

/** Stand-in for the H5 container's title-bar base. */
public abstract class AbsTitleView implements H5TitleView {
    /** Tells the container that the bar changed; the stand-in container lays out nothing around it. */
    protected void notifyTitleBarChanged() {
    }
}
