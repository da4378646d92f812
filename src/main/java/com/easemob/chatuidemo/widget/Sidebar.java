/*
 * Draws the section letters of the attached ListView's adapter in equal vertical slots. It scrolls
 * the list to a section while the user presses or drags over it. Sections are read fresh on every
 * draw and touch, so calling setListView and invalidating after the adapter changes is enough to
 * update it.
 */
package com.easemob.chatuidemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 联系人列表右侧的首字母索引：列出列表中各分组的首字母，按住某个字母时列表滚到该分组
 */
public class Sidebar extends View {
    private Paint paint;
    private ListView listView;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the letters follow the user's font-size setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private Object[] sections() {
        // With no list view, or with an adapter that is not a SectionIndexer, nothing is drawn and
        // touches move nothing.
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter instanceof SectionIndexer) {
            return ((SectionIndexer) adapter).getSections();
        }
        return new Object[0];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        // Each letter gets an equal slot: with a height of 520 and 26 sections each slot is 20,
        // and letter i is centred near 20*i + 10.
        float height = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i].toString(), getWidth() / 2f, height * i + height / 2 + paint.getTextSize() / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                Object[] sections = sections();
                if (sections.length > 0) {
                    // Maps the touch height to a slot: y 250 of 520 with 26 sections gives 12.5,
                    // cut to 12.
                    int section = (int) (event.getY() / getHeight() * sections.length);
                    // Clamped because a drag can move above or below the view, giving a negative
                    // or too-large index.
                    section = Math.max(0, Math.min(section, sections.length - 1));
                    // The cast holds because sections are non-empty only when the adapter is a
                    // SectionIndexer.
                    listView.setSelection(((SectionIndexer) listView.getAdapter()).getPositionForSection(section));
                }
                // Consuming the down event is what makes the view receive the move events that
                // follow.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
