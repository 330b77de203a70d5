/*
 * Top bar that inflates layout_headerbar into itself and holds a back button, a title and a
 * right-side image. Each of the three constructors runs initView, so the children exist however
 * the view is created. By default the back button finishes the hosting Activity, and
 * setLeftButtonListener replaces that. The other show, hide and set methods null-check their child
 * before touching it.
 */
package com.evtavik.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavik.R;

/**
 * 头部栏
 */
public class HeaderBarView extends RelativeLayout {
    /**
     * Looked up by id in initView; each stays null if the layout lacks that id.
     */
    private ImageButton btn_back;
    private ImageView btn_right;
    private TextView tv_title;

    public HeaderBarView(Context context) {
        super(context);
        initView(context);
    }

    public HeaderBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeaderBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 初始化view
     */
    private void initView(Context context) {
        // Inflating with this as root attaches the layout's children to this RelativeLayout, so
        // the findViewById calls below can find them.
        View.inflate(context, R.layout.layout_headerbar, this);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_right = (ImageView) findViewById(R.id.btn_iv_right);

        // Default back action; getContext must be an Activity for this cast to work.
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    /**
     * Sets only the image; showRightButton is what makes the view visible.
     */
    public void setRightImageDrawable(Drawable drawable){
        btn_right.setImageDrawable(drawable);
    }

    /**
     * 设置标题
     */
    public void setTitle(String text) {
        if (tv_title != null) {
            tv_title.setText(text);
        }
    }

    /**
     * 隐藏左边按钮
     */
    public void hideLeftButton() {
        if (btn_back != null) {
            // GONE also frees the button's space in the layout, so the title can shift.
            btn_back.setVisibility(GONE);
        }
    }

    /**
     * 显示左边按钮
     */
    public void showLeftButton() {
        if (btn_back != null) {
            btn_back.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置左边按钮监听
     */
    public void setLeftButtonListener(View.OnClickListener l) {
        if (btn_back != null) {
            // Replaces the default listener that finishes the Activity.
            btn_back.setOnClickListener(l);
        }
    }

    /**
     * 显示右边按钮
     */
    public void showRightButton() {
        if (btn_right != null) {
            btn_right.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏右边按钮
     */
    public void hideRightButton() {
        if (btn_right != null) {
            btn_right.setVisibility(GONE);
        }
    }

    /**
     * 设置右边按钮监听
     */
    public void setRightButtonListener(View.OnClickListener l) {
        if (btn_right != null) {
            btn_right.setOnClickListener(l);
        }
    }
}
