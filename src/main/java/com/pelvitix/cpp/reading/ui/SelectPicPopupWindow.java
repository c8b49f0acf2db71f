/*
 * A popup menu built from the alert_dialog layout with three rows that all report clicks to one
 * caller-supplied listener. It fills the width, takes focus and has a transparent background. A
 * touch released above the pop_layout panel dismisses it.
 */
package com.pelvitix.cpp.reading.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelvitix.cpp.reading.R;

public class SelectPicPopupWindow extends PopupWindow {
    private View mMenuView;
    private RelativeLayout ziti;
    private RelativeLayout jump;
    private RelativeLayout back;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout's root size is not applied; the width and height set on
        // the window below decide it.
        mMenuView = inflater.inflate(R.layout.alert_dialog, null);
        ziti = (RelativeLayout) mMenuView.findViewById(R.id.ziti);
        jump = (RelativeLayout) mMenuView.findViewById(R.id.jump);
        back = (RelativeLayout) mMenuView.findViewById(R.id.back);
        // 设置按钮监听
        ziti.setOnClickListener(itemsOnClick);
        // One listener serves all three rows, so it has to tell them apart by the clicked view.
        jump.setOnClickListener(itemsOnClick);
        back.setOnClickListener(itemsOnClick);
        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可获取焦点
        this.setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is measured inside mMenuView, so this is where the panel begins; touches
                // above it fall on the empty part of the popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: with the panel top at 600, a release at y = 300 dismisses the popup
                    // and one at y = 700 leaves it open.
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view, inside the panel
                // or not.
                return true;
            }
        });

    }
}
