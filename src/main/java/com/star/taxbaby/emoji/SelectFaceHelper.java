/*
 * Splits EmojiParser's face list into pages of PAGE_SIZE faces. Each page is shown as a
 * seven-column GridView, padded with blank cells and ended by a delete cell. The pages go into a
 * ViewPager that is added to toolView. Taps are forwarded to the listener, whose field is read at
 * tap time, so setFaceOpreateListener can be called after construction.
 */
package com.star.taxbaby.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.star.taxbaby.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the face panel (pages of faces with a delete key in the last cell) inside the given
 * container and reports taps to an OnFaceOperateListener.
 */
public class SelectFaceHelper {

    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    /**
     * 7 × 3 − 1 = 20 faces per page; the 21st cell of each grid is kept for the delete key.
     */
    private static final int PAGE_SIZE = COLUMNS * ROWS - 1;

    private Context context;
    private OnFaceOperateListener listener;

    public interface OnFaceOperateListener {
        void onFaceSelected(SpannableString spanEmojiStr);

        void onFaceDeleted();
    }

    /**
     * toolView must be a ViewGroup, or the cast below throws ClassCastException.
     */
    public SelectFaceHelper(Context context, View toolView) {
        this.context = context;
        List<MsgEmojiModle> faces = EmojiParser.getInstance(context).faces();
        List<View> pages = new ArrayList<>();
        // With the 16 registered faces this runs once and makes subList(0, min(20, 16)). With 45
        // faces it would make pages 0–19, 20–39 and 40–44.
        for (int start = 0; start < faces.size(); start += PAGE_SIZE) {
            pages.add(page(faces.subList(start, Math.min(start + PAGE_SIZE, faces.size()))));
        }
        ViewPager pager = new ViewPager(context);
        pager.setId(R.id.face_pager);
        // The height is three rows of 48 dp turned into pixels; for example, density 2 gives 3 ×
        // 48 × 2 = 288 px.
        float density = context.getResources().getDisplayMetrics().density;
        pager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (ROWS * 48 * density)));
        pager.setAdapter(new ViewPagerAdapter(pages));
        ((ViewGroup) toolView).addView(pager);
    }

    private View page(List<MsgEmojiModle> faces) {
        // Padding goes into a copy, because adding to the subList would write into the list it
        // views.
        List<MsgEmojiModle> cells = new ArrayList<>(faces);
        while (cells.size() < PAGE_SIZE) {
            cells.add(new MsgEmojiModle(0, ""));
        }
        cells.add(new MsgEmojiModle(R.drawable.face_delete_select, ""));
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new FaceAdapter(context, cells));
        // The position indexes cells directly. The delete cell is matched by its drawable id
        // before the code is checked, since its code is empty like the padding cells. Blank cells
        // (id 0, empty code) do nothing.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            MsgEmojiModle bean = cells.get(position);
            if (listener == null) {
                return;
            }
            if (bean.getId() == R.drawable.face_delete_select) {
                listener.onFaceDeleted();
            } else if (!TextUtils.isEmpty(bean.getCharacter())) {
                // Hands over the code already turned into an image span, so the receiver can
                // insert it as it is.
                listener.onFaceSelected(ParseEmojiMsgUtil.getExpressionString(context, bean.getCharacter()));
            }
        });
        return grid;
    }

    public void setFaceOpreateListener(OnFaceOperateListener listener) {
        this.listener = listener;
    }
}
