package com.mpaas.opensdk.auth;

/**
 * The screen that a sign-in flow shows while it waits: the flow closes it, or tells it the wait
 * ran out.
 */
public interface ILoginUI {

    void closeUI();

    void onTimeOut();
}
