/*
 * Shows a full-width dialog pinned to the bottom of the screen that lists map choices in a
 * three-column grid. The constructor inflates the layout and sizes the window. initData then
 * copies the given list into the dialog's own list and binds a MapSelectAdapter that carries the
 * latitude and longitude strings. Tapping an item's image runs MapItemClickListener, which
 * dismisses the dialog through the package-visible dialog field and opens the chosen map. initData
 * must run before showAuListDialog, or the grid has no adapter and stays empty.
 */
package com.rensatix.huaiangjj.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.dao.MapListBean;

import java.util.ArrayList;
import java.util.List;

public class AUCustomMapSelectDialog {

    private TextView title;
    private View top_line;

    private RecyclerView recycler_view;

    private Context context;

    /**
     * The dialog owns this list and refills it with clear and addAll, so the adapter never holds
     * the caller's list.
     */
    private List<MapListBean> listBeans = new ArrayList<>();

    private AUCustomMapSelectDialogCallBack auCustomSelectDialogCallBack;

    public AUCustomMapSelectDialog setAuCustomSelectDialogCallBack(AUCustomMapSelectDialogCallBack auCustomSelectDialogCallBack) {
        this.auCustomSelectDialogCallBack = auCustomSelectDialogCallBack;
        return this;
    }

    //顶部分割线
    public AUCustomMapSelectDialog setVisTopLine(int isVis) {
        top_line.setVisibility(isVis);
        return this;
    }

    /**
     * A second call drops the earlier entries and installs a new layout manager and adapter. Lat
     * and Lng reach the adapter as plain strings and are only read when an item is tapped.
     */
    public AUCustomMapSelectDialog initData(List<MapListBean> listBeans, String Lat, String Lng) {
        this.listBeans.clear();
        this.listBeans.addAll(listBeans);
        recycler_view.setLayoutManager(new GridLayoutManager(context, 3));

        MapSelectAdapter taskListDialogAdapter = new MapSelectAdapter(this, R.layout.view_map, context, this.listBeans, Lat, Lng);
        recycler_view.setAdapter(taskListDialogAdapter);
        return this;
    }

    /**
     * Package-visible so MapItemClickListener can dismiss the dialog directly once a map is
     * picked.
     */
    Dialog dialog;

    public AUCustomMapSelectDialog(Context mContext) {
        context = mContext;
        dialog = new Dialog(context, R.style.LoadingDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.au_custom_map_select, null);
        title = view.findViewById(R.id.title);
        top_line = view.findViewById(R.id.top_line);

        recycler_view = view.findViewById(R.id.recycler_view);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // The width is forced to the screen's pixel width. The cast relies on the root view
        // already having layout params, which it gets only after setContentView, so this step must
        // stay after it.
        ViewGroup.MarginLayoutParams cardParams = (ViewGroup.MarginLayoutParams) view
                .getLayoutParams();
        cardParams.width = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(cardParams);

        Window dialogWindow = dialog.getWindow();
        // MATCH_PARENT width with BOTTOM gravity makes the window span the screen and sit on its
        // lower edge, and WRAP_CONTENT keeps its height to the grid's rows.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }


    public void showAuListDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissAuListDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A null or empty title hides the view, and the text is still set, so a hidden title holds
     * empty text.
     */
    public AUCustomMapSelectDialog setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            this.title.setVisibility(View.GONE);
        } else {
            this.title.setVisibility(View.VISIBLE);
        }
        this.title.setText(title);
        return this;
    }

    public interface AUCustomMapSelectDialogCallBack {
        void onItemMapSelectClick();
    }
}
