/*
 * Holds a list of strings, the selected index and the pixel offset of the drag in progress. onDraw
 * places up to three neighbours on each side of the selection around the vertical centre, shifted
 * by the offset, and shrinks and fades each one by its distance from the centre. onTouchEvent adds
 * finger movement to the offset and steps the selection each time the offset passes half an item.
 * On release it snaps back and reports the value.
 */
package com.star.taxbaby.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text values: the selected one in the middle, its neighbours above and below. A
 * vertical drag moves the selection; on release the listener gets the selected value.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> data = new ArrayList<>();
    private int selected;
    /**
     * Kept within half an item either way during a drag and reset to 0 on release.
     */
    private float offset;
    private float lastY;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data;
        selected = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        if (selected >= 0 && selected < data.size()) {
            this.selected = selected;
            invalidate();
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // 36 dp per row; at density 2 that is 72 px.
        return 36 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getHeight() / 2f;
        for (int i = -3; i <= 3; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centre + i * itemHeight() + offset;
            // Falls linearly from 1 at the centre toward 0 half the height away; the +1 avoids
            // dividing by zero. Example: height 400, y 100 px below centre gives 1 − 100/201 ≈
            // 0.50.
            float scale = Math.max(0f, 1f - Math.abs(y - centre) / (getHeight() / 2f + 1));
            // Text runs from 12 dp far from the centre up to 20 dp at the centre.
            paint.setTextSize((12 + 8 * scale) * density);
            // Alpha runs from 80 to 255 over a fixed grey colour; scale 0.5 gives 80 + 87.5,
            // truncated to 167.
            paint.setColor(((int) (80 + 175 * scale) << 24) | 0x333333);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Example with 72 px items: an offset of 100 exceeds 36, so the selection moves up
                // one and the offset becomes 28.
                while (offset > itemHeight() / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight();
                }
                while (offset < -itemHeight() / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight();
                }
                // At either end of the list the loops stop, and this clamp keeps the wheel from
                // moving more than half an item.
                offset = Math.max(-itemHeight() / 2, Math.min(itemHeight() / 2, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                // Also guards an empty list, where selected is 0.
                if (listener != null && selected < data.size()) {
                    listener.onSelect(data.get(selected));
                }
                break;
            default:
                break;
        }
        return true;
    }
}
