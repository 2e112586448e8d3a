/*
 * Builds the login binding from an inflated root. A static table maps each of the thirty view ids
 * to a slot from 1 to 30, and mapBindings walks the view tree to fill a 31-slot array. The private
 * constructor then casts each slot and hands it to ActivityLoginBinding in that class's parameter
 * order. Slot 0 is never read, and setRootTag runs last, after every field is stored.
 */
package com.rensatix.huaiangjj.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.rensatix.huaiangjj.R;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {

    /**
     * Static and filled once when the class loads, so all instances share it. Each slot number
     * must be unique, or two views would land in one array position.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.close_tv, 1);
        sViewsWithIds.put(R.id.account_btn, 2);
        sViewsWithIds.put(R.id.password_tv, 3);
        sViewsWithIds.put(R.id.password_line, 4);
        sViewsWithIds.put(R.id.face_btn, 5);
        sViewsWithIds.put(R.id.face_tv, 6);
        sViewsWithIds.put(R.id.face_line, 7);
        sViewsWithIds.put(R.id.account_login_ll, 8);
        sViewsWithIds.put(R.id.id_card_img, 9);
        sViewsWithIds.put(R.id.id_card_num, 10);
        sViewsWithIds.put(R.id.id_card_op, 11);
        sViewsWithIds.put(R.id.pwd_et_iv, 12);
        sViewsWithIds.put(R.id.password_et, 13);
        sViewsWithIds.put(R.id.yzm_et_iv, 14);
        sViewsWithIds.put(R.id.yzm_et, 15);
        sViewsWithIds.put(R.id.yzm_iv, 16);
        sViewsWithIds.put(R.id.forget_password, 17);
        sViewsWithIds.put(R.id.password_login, 18);
        sViewsWithIds.put(R.id.register_tv, 19);
        sViewsWithIds.put(R.id.face_login_ll, 20);
        sViewsWithIds.put(R.id.face_name_iv, 21);
        sViewsWithIds.put(R.id.face_name, 22);
        sViewsWithIds.put(R.id.face_idcard_iv, 23);
        sViewsWithIds.put(R.id.face_idcard_num, 24);
        sViewsWithIds.put(R.id.ocr_idcard_num, 25);
        sViewsWithIds.put(R.id.face_login, 26);
        sViewsWithIds.put(R.id.face_register, 27);
        sViewsWithIds.put(R.id.cb_xy, 28);
        sViewsWithIds.put(R.id.user_zc_tv, 29);
        sViewsWithIds.put(R.id.ys_rv, 30);
    }

    public ActivityLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 31 is the highest slot, 30, plus one; a slot at or above this count would fall outside
        // the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, null, sViewsWithIds));
    }

    private ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument is picked by slot, not by position. accountBtn, the first parameter, comes
        // from bindings[2] because R.id.account_btn maps to 2, and cbXy, the third, comes from
        // bindings[28]. A view whose class differs from its cast throws ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.CheckBox) bindings[28]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.EditText) bindings[24]
            , (android.view.View) bindings[7]
            , (android.widget.Button) bindings[26]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.EditText) bindings[22]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[17]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.EditText) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.EditText) bindings[13]
            , (android.view.View) bindings[4]
            , (android.widget.Button) bindings[18]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.EditText) bindings[15]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[16]);
        // Tags the root with this binding after the fields are set, so the binding can be looked
        // up from the view.
        setRootTag(root);
    }
}
