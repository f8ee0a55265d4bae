/*
 * An EditText that shrinks its font so the current text fits on one line of the view's width minus
 * padding. It starts from 17 sp and steps down 1 sp at a time to no less than 10 sp. The text is
 * fitted again on setText, on every text change and on every width change. textPaint is a private
 * copy of the view's paint used only for measuring, and it is created in initialise, which setText
 * calls.
 */
package com.talratix.ytzzb.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.talratix.ytzzb.utils.DensityUtil;

public class EditAutoResize extends EditText{
    /**
     * Both limits are in sp; fitText converts them to pixels only for measuring.
     */
    private static final float DEFAULT_MIN_TEXT_SIZE = 10;//存放默认的最小字体大小
    private static final float DEFAULT_MAX_TEXT_SIZE = 17;
    private float minTextSize = DEFAULT_MIN_TEXT_SIZE;//用来存放最小字体大小
    private float maxTextSize = DEFAULT_MAX_TEXT_SIZE;

    /**
     * Trial sizes go into this copy so the view's own paint is not touched while measuring.
     */
    private Paint textPaint;

    public EditAutoResize(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    private void initialise() {

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Created once; later calls keep the existing copy.
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.set(this.getPaint());
        }
        // maxTextSize and minTextSize stay in sp: fitText converts them for measuring.
    }

    /**
     * 重新设置字体大小
     */
    private void fitText(String text, int textWidth) {
        // Before layout the width is 0, so the size is left unchanged until onSizeChanged supplies
        // a real width.
        if (textWidth <= 0) {
            return;
        }

        int targetWidth = textWidth - getPaddingLeft() - getPaddingRight();//实际获取的宽度
        // E.g. if the text is too wide at 17 and 16 but fits at 15, the loop stops at 15. If it is
        // still too wide at 11, the step to 10 hits the minimum and breaks without measuring, so
        // 10 is used.
        float textSize = maxTextSize;//从最大字体开始尝试
        textPaint.setTextSize(DensityUtil.sp2px(getContext(), textSize));
        while ((textSize > minTextSize) && (textPaint.measureText(text) > targetWidth)) {
            textSize--;
            if(textSize <= minTextSize) {
                textSize = minTextSize;
                break;
            }
            textPaint.setTextSize(DensityUtil.sp2px(getContext(), textSize));
        }

        // TextView.setTextSize(float) takes sp, the same unit as the loop's sizes.
        setTextSize(textSize);
    }

    /**
     * 设置文字时按文字宽度调整字体大小
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // initialise must run first because it creates textPaint.
        initialise();
        final String textString = text == null ? "" : text.toString();
        textPaint.setTextSize(maxTextSize);
        final int textWidth = getWidth();
        fitText(textString,textWidth);
        // The size is fitted before the text is set; super.setText then triggers onTextChanged,
        // which fits again.
        super.setText(text, type);

    }

    /**
     * 重写当文字变化时
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fitText(text.toString(), this.getWidth());
    }

    /**
     * 重写当控件大小变化时
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the width takes part in the fit, so height-only changes are ignored.
        if (w != oldw) {
            fitText(getText().toString(), w);
        }
    }
}
