/*
 * Shows a list of text entries one at a time in a single row, sliding each new entry up into place
 * on a timer. Two text views take turns: on each tick the hidden one gets the next entry, starts
 * mOffsetY pixels below and slides to zero while the shown one slides up by mOffsetY, both over
 * 500 ms. putList stores the entries and builds the Handler and Runnable, and startRoll posts the
 * first tick. stopRoll discards both, so rolling again after stopRoll needs another putList.
 */
package com.rensatix.huaiangjj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatix.huaiangjj.R;
import com.rensatix.huaiangjj.utils.SingleClick;
import com.rensatix.huaiangjj.utils.SingleClickAspect;

import java.util.ArrayList;
import java.util.List;

public class RollTextView extends LinearLayout {

    private TextView mAdvTextFront;
    private TextView mAdvTextBack;
    private int mImageResources;
    private Context mContext;
    private int mTextColor;
    private float mTextSize;
    /**
     * Slide distance in pixels: the incoming text starts this far below and the outgoing one ends
     * this far above.
     */
    private int mOffsetY;

    private Handler mHandler;
    private Runnable mRun;
    ArrayList<RollTextEntity> mRollText = new ArrayList<RollTextEntity>();
    OnItemClickListener onItemClickListener;
    /**
     * Count of ticks so far, taken modulo the list size to pick an entry; nothing resets it, so it
     * only grows.
     */
    int mPosition = 0;

    /**
     * 动画频率
     */
    private int mSpeed = 3000;

    /**
     * 是否显示Font
     */
    private boolean mFontShow = true;


    /**
     * 具体看attrs.xml 关于字体的颜色和大小
     */
    public static final int TEXT_SIZE = 10;
    private LinearLayout roll_bg;
    private ImageView mAdvImageFront;
    private ImageView icon_arrow;

    public RollTextView(Context context) {
        this(context, null);
    }

    public RollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default slide distance is 70 dp in pixels, so 140 at density 2.
        mOffsetY = dip2px(context, 70);

        // With no attributes the styled defaults below are used.
        // indices into R.styleable.RollTextView
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RollTextView);
        mTextColor = typedArray.getColor(4,
                ContextCompat.getColor(context, R.color.color_222222));
        mTextSize = typedArray.getDimension(5, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                TEXT_SIZE, context.getResources().getDisplayMetrics()));
        // The offset attribute replaces the default only when it is at least as large: at density
        // 2 a value of 100 is ignored and 200 is used. It is read as a plain integer, not as a
        // dimension.
        if (typedArray.getInteger(3, mOffsetY) >= mOffsetY) {
            mOffsetY = typedArray.getInteger(3, mOffsetY);
        }

        // Read as an integer resource id; setImageDrawable below needs it to name a drawable.
        mImageResources = typedArray.getInteger(1, R.mipmap.ic_launcher);
        mSpeed = typedArray.getInteger(2, 3000);
        typedArray.recycle();

        this.mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.view_roll_text, this, true);
        roll_bg = (LinearLayout) findViewById(R.id.roll_bg);
        mAdvImageFront = (ImageView) this.findViewById(R.id.adv_image_front);
        mAdvImageFront.setImageDrawable(ContextCompat.getDrawable(mContext, mImageResources));
        mAdvTextFront = (TextView) this.findViewById(R.id.adv_text_front);
        mAdvTextBack = (TextView) this.findViewById(R.id.adv_text_back);
        mAdvTextFront.setTextColor(mTextColor);
        mAdvTextFront.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mAdvTextBack.setTextColor(mTextColor);
        mAdvTextBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        icon_arrow = (ImageView) findViewById(R.id.icon_arrow);
        setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                // The click goes on only when SingleClickAspect.isSingleClick accepts this view.
                if (!SingleClickAspect.isSingleClick(v)) return;
                // The modulo maps the tick count into the list: with three entries and mPosition 4
                // the listener gets 1.
                if (onItemClickListener != null && mRollText.size() > 0) {
                    onItemClickListener.itemClick(RollTextView.this, mPosition % mRollText.size());
                }
            }
        });
    }


    /**
     * Rebuilds the timer for the current list without starting it; an empty list leaves everything
     * as it was.
     */
    private void init() {
        if (mRollText.size() <= 0) {
            return;
        }
        // The front view shows the first entry at once, before any tick.
        mAdvTextFront.setText(mRollText.get(0).getText());

        // Pending ticks from an earlier list are dropped, so only the new Runnable runs once
        // started.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (null != mRun) {
            mRun = null;
        }
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, normally the UI thread.
        mHandler = new Handler();
        mRun = new Runnable() {
            @Override
            public void run() {

                // Flips which view slides in: true means the front view enters and the back view
                // leaves.
                mFontShow = !mFontShow;

                if (mFontShow) {
                    mPosition++;
                    mAdvTextFront.setText(mRollText.get(mPosition % mRollText.size()).getText());
                    mAdvTextFront.setTranslationY(mOffsetY);
                    mAdvTextBack.setTranslationY(0);


                    mAdvTextFront.animate().translationY(0).setDuration(500).start();
                    mAdvTextBack.animate().translationY(-mOffsetY).setDuration(500).start();
                } else {
                    mPosition++;
                    mAdvTextBack.setText(mRollText.get(mPosition % mRollText.size()).getText());
                    mAdvTextBack.setTranslationY(mOffsetY);
                    mAdvTextFront.setTranslationY(0);


                    mAdvTextBack.animate().translationY(0).setDuration(500).start();
                    mAdvTextFront.animate().translationY(-mOffsetY).setDuration(500).start();
                }

                // Each tick schedules the next one, so rolling continues until stopRoll removes
                // the pending callbacks.
                mHandler.postDelayed(mRun, mSpeed);
            }
        };

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置roll背景颜色
     */
    public RollTextView setrollBg(int res) {
        roll_bg.setBackgroundColor(ContextCompat.getColor(mContext, res));
        return this;
    }

    /**
     * 开始滚动
     */
    public void startRoll() {

        // Does nothing before a non-empty putList or after stopRoll, because both fields are then
        // null.
        if (mHandler != null && mRun != null) {
            mHandler.postDelayed(mRun, mSpeed);
        }

    }

    /**
     * 停止滚动
     */
    public void stopRoll() {

        // Because the fields are cleared as well as the queue, startRoll stays inert until putList
        // calls init again.
        if (mHandler != null && mRun != null) {
            mHandler.removeCallbacksAndMessages(null);
            mRun = null;
            mHandler = null;
        }
    }

    public void putList(List<RollTextEntity> rollTextList) {
        // A null or empty list is ignored, keeping the previous entries and timer.
        if (rollTextList != null && rollTextList.size() > 0) {
            mRollText.clear();
            mRollText.addAll(rollTextList);
            init();
        }

    }

    public interface OnItemClickListener {
        void itemClick(View itemView, int position);
    }

    public ImageView getmAdvImageFront() {
        return mAdvImageFront;
    }

    public ImageView geticonArrow(){
        return this.icon_arrow;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 70 dp at density 2.75 is 192.5,
        // giving 193.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 193 px at density 2.75 is about 70.18, giving 70.
        return (int) (pxValue / scale + 0.5f);
    }


}
