/*
 * Logs the user out on a debounced click, then refreshes the fragment's header.
 */
package com.rensatix.huaiangjj.fragment;

import android.view.View;

import com.rensatix.huaiangjj.App;

class LogoutClickListener implements View.OnClickListener {
    final MyFragment fragment;

    LogoutClickListener(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!MyFragment.passSingleClick(v)) {
            return;
        }
        // Clearing runs first, so changeLoginState reads the state left by cleanLoginState when it
        // decides whether to hide the logout button.
        App.cleanLoginState();
        fragment.changeLoginState(false);
    }
}
