/*
 * Places children left to right and wraps them to a new row when the next one would pass the
 * width, with 10-pixel gaps. onMeasure pads and measures each child at its natural size. onLayout
 * then uses those measured sizes to repeat the same wrap walk.
 */
package com.zenvetia.doctor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的ViewGroup
 **/

public class WordWrapViewGroup extends ViewGroup {

    public WordWrapViewGroup(Context context) {
        super(context);
    }

    public WordWrapViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WordWrapViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // childL is the right edge of the current child plus 10. With width 300 and children 100
        // by 40, the first spans 10 to 110 in row 1 with bottom 50 and the second spans 130 to
        // 230. The third makes childL 340, wraps to row 2 and spans 10 to 110 with bottom 100.
        int width = right - left;
        int row = 1;
        int childL = 10;

        int count = getChildCount();

        View view;
        for (int eachChildIndex = 0; eachChildIndex < count; eachChildIndex++) {
            view = this.getChildAt(eachChildIndex);
            int childWidth = view.getMeasuredWidth();//获得child的宽度

            int childHeight = view.getMeasuredHeight();//获得child的高度

            childL += childWidth + 10;//左边的位置移动先当于之前的元素宽度。

            if (childL > width) {//如果大约父容器宽度，则要换行了。

                childL = childWidth + 10;//换行后第一个元素的left值

                row++;//换行后行数加一
            }

            // 当前行的底部位置
            int rowBottom = (childHeight + 10) * row;

            // The first child's edges are pulled back by 10, which starts it at x 10.
            if (eachChildIndex == 0) {
                view.layout(childL - childWidth - 10, rowBottom - childHeight, childL - 10, rowBottom);//排版布局



            } else {

                view.layout(childL - childWidth, rowBottom - childHeight, childL, rowBottom);//排版布局
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMax = MeasureSpec.getSize(widthMeasureSpec) - 20;
        int row = 1;
        int height = 0;
        int childL = 10;
        int count = getChildCount();
        View view;
        for (int index = 0; index < count; index++) {
            view = this.getChildAt(index);
            // Padding is overwritten on every measure pass, so padding set elsewhere on a child is
            // replaced.
            view.setPadding(10,5,10,5);
            // Zero specs are UNSPECIFIED, so each child takes its natural size regardless of this
            // group's width.
            view.measure(0, 0);
            int w = view.getMeasuredWidth();

            int h = view.getMeasuredHeight();

            childL += w + 10;
            if (childL > widthMax) {
                row++;
                childL = w + 10;
            }
            height = row * (h + 10);
        }
        // Width is the given size minus 20; height is the row count times the last child's height
        // plus 10, and 0 with no children.
        this.setMeasuredDimension(widthMax, height);
    }
}
