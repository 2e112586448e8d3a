package com.alipay.mobile.nebula.view;

/** Stand-in for the H5 container's pop-up menu of a tiny app: the app's title bar has none. */
public interface IH5TinyPopMenu {
}
