/*
 * A LinearLayout that inflates an empty-data layout into itself and exposes its image, text and
 * refresh button, so callers can change the content or attach a click handler. The one- and
 * two-argument constructors chain into the three-argument one, which runs initView.
 */
package com.rensatix.huaiangjj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatix.huaiangjj.R;

/**
 * 没有数据显示
 */
public class NoDataView extends LinearLayout {
    private ImageView no_data_img;
    private TextView no_data_text;
    private Button refresh_data;
    private Context mContext;

    public NoDataView(Context context) {
        this(context, null);
    }

    public NoDataView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // attachToRoot is true, so the inflated views become children of this layout, and the
        // findViewById calls below search them.
        LayoutInflater.from(mContext).inflate(R.layout.view_no_data, this, true);

        no_data_img = (ImageView) findViewById(R.id.no_data_img);
        no_data_text = (TextView) findViewById(R.id.no_data_text);
        refresh_data = (Button) findViewById(R.id.refresh_data);
    }

    /**
     * Each getter returns the view found in initView, which is null if the layout lacks that id.
     */
    public ImageView getNo_data_img() {
        return no_data_img;
    }

    public TextView getNo_data_text() {
        return no_data_text;
    }

    public Button getRefresh_data() {
        return refresh_data;
    }
}
