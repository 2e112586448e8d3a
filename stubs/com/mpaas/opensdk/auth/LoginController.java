package com.mpaas.opensdk.auth;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the open-auth sign-in flow (a sign-in service, not rebuilt): idle, or waiting for
 * an answer with AuthHelperActivity on screen. No answer ever comes; the flow ends by cancel or
 * by timeOut().
 */
public class LoginController {
    private boolean idle = true;
    private ILoginUI ui;

    /** A sign-in starts: the flow waits and shows its helper screen. */
    public void begin(Context context) {
        idle = false;
        context.startActivity(new Intent(context, AuthHelperActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public boolean isIdle() {
        return idle;
    }

    public void onPrepared(ILoginUI ui) {
        this.ui = ui;
    }

    public void clearUIAndStatus() {
        idle = true;
        if (ui != null) {
            ui.closeUI();
            ui = null;
        }
    }

    /** The wait runs out. */
    public void timeOut() {
        if (ui != null) {
            ui.onTimeOut();
        }
    }
}
