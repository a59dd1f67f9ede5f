/*
 * Builds a sheet of tappable text rows with an optional title and a cancel row. The constructor
 * inflates the layout and sets up a transparent dialog held at the bottom at full width. The
 * setters return this for chaining, and addSheetItem only records an item; show() turns the
 * recorded items into views on each call. Tapping any row or cancel dismisses the dialog.
 */
package com.zenvetia.doctor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单, 设置方法可链式调用, 选项在 show 时生成
 */
public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView cancelView;
    private LinearLayout contentLayout;
    /**
     * Items in the order they were added; the list index becomes the position passed to the item's
     * listener.
     */
    private List<SheetItem> sheetItems = new ArrayList<>();
    private View.OnClickListener cancelListener;

    public ActionSheetDialog(Context context) {
        this.context = context;
        // Inflated with a null parent, so the root's layout params are dropped and the window
        // layout set below decides the size.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        titleView = (TextView) view.findViewById(R.id.tv_sheet_title);
        contentLayout = (LinearLayout) view.findViewById(R.id.layout_sheet_content);
        cancelView = (TextView) view.findViewById(R.id.tv_sheet_cancel);
        // The cancel listener is read at click time, so it may be set after show().
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before the dismiss, while the dialog is still
                // showing.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        // Assigned after the cancel listener is set, which works because that listener reads the
        // field only when a click happens.
        dialog = new Dialog(context, R.style.Transparent_Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // With BOTTOM gravity and MATCH_PARENT width, the sheet spans the full screen width along
        // the bottom edge.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * setTitle changes only the text; this is the only method here that makes the title visible.
     */
    public ActionSheetDialog showTitle() {
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItems.add(new SheetItem(name, color, listener));
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit in the middle of a chain.
     */
    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /**
     * The rows are rebuilt from sheetItems on every call, so items added after one show appear on
     * the next.
     */
    public void show() {
        setSheetItems();
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Rebuilds the item rows; a tap closes the sheet and passes the item's position (from 0).
     */
    private void setSheetItems() {
        // Clearing first keeps a second show() from adding every row twice.
        contentLayout.removeAllViews();
        // 45 dp converted to pixels for this display, for example 90 px at a density of 2.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < sheetItems.size(); i++) {
            // Copied to final locals because the anonymous listener below captures them.
            final int index = i;
            final SheetItem item = sheetItems.get(i);
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            // parseColor throws IllegalArgumentException on a malformed string; the enum's value
            // uses the #RRGGBB form, which it accepts.
            textView.setTextColor(Color.parseColor(item.color.getColor()));
            textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the item's listener runs.
                    dialog.dismiss();
                    // A null listener is allowed: the row then only closes the sheet.
                    if (item.listener != null) {
                        item.listener.onSheetItemClick(index);
                    }
                }
            });
            contentLayout.addView(textView);
        }
    }

    public interface OnSheetItemClickListener {
        void onSheetItemClick(int which);
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    /**
     * The color is held as a string for Color.parseColor; Blue is the only value.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }
}
