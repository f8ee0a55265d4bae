/*
 * Draws a vertical index of strings, each in an equal-height cell, and maps touches to the cell
 * under the finger. setWordsSelected supplies the list and setTouchIndex marks one entry.
 * onTouchEvent both marks and reports through the listener, and onDraw colours whichever entry
 * equals the marked string.
 */
package com.talratix.ytzzb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talratix.ytzzb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of index letters. Touching one reports it through onWordsChangeListener; the current
 * letter is drawn in red.
 */
public class WordsNavigation extends View {

    public interface onWordsChangeListener {
        void wordsChange(String words);
    }

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty, so the view draws nothing and ignores touches until setWordsSelected is
     * called.
     */
    List<String> words = new ArrayList<>();
    String touchWord;
    onWordsChangeListener listener;

    public WordsNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnWordsChangeListener(onWordsChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the letters shown, top to bottom. */
    public void setWordsSelected(List<String> words) {
        this.words = words;
        invalidate();
    }

    /** Marks the letter as current without reporting it. */
    public void setTouchIndex(String word) {
        touchWord = word;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The view height is split evenly among the entries. The max with 1 avoids dividing by
        // zero for an empty list.
        float cell = getHeight() / (float) Math.max(words.size(), 1);
        for (int i = 0; i < words.size(); i++) {
            paint.setColor(getResources().getColor(words.get(i).equals(touchWord) ? R.color.red : R.color.dark_gray));
            // The baseline sits half a text size below the cell centre, e.g. cell 40 and text 24
            // put the first entry's baseline at (40 + 24) / 2 = 32.
            canvas.drawText(words.get(i), getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (words.isEmpty()) {
            return false;
        }
        // Maps the touch y to a cell and clamps it, so touches above or below the view pick the
        // first or last entry. For example, height 260, 26 entries and y 55 give 55 / 260 * 26 =
        // 5.5, which becomes index 5.
        int index = Math.max(0, Math.min(words.size() - 1, (int) (event.getY() / getHeight() * words.size())));
        String word = words.get(index);
        // Reports on every press, but on moves only when the entry changes, so sliding across
        // entries fires once per entry.
        if (event.getAction() == MotionEvent.ACTION_DOWN || !word.equals(touchWord)) {
            setTouchIndex(word);
            if (listener != null) {
                listener.wordsChange(word);
            }
        }
        // Consuming every touch keeps the later move and up events coming to this view.
        return true;
    }
}
