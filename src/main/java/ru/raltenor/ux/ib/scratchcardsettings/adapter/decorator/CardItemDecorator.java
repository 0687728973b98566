/*
 * Adds spacing and divider lines between rows of the scratch-card list. getItemOffsets and onDraw
 * both ask the adapter for a row's view type and for the next row's type. Two adjacent rows of the
 * same non-header type get a 1dp gap, which onDraw fills with a white strip and, from 16dp in, a
 * strip in the divider color. The last row gets a 16dp bottom gap instead, which onDraw does not
 * paint.
 */
package ru.raltenor.ux.ib.scratchcardsettings.adapter.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.raltenor.ux.ib.scratchcardsettings.adapter.ScratchAdapter;

public class CardItemDecorator extends RecyclerView.ItemDecoration {

    /**
     * Sizes in dp, converted to pixels by dpToPx each time they are used.
     */
    public static final int DIVIDER_HEIGHT = 1; // dp
    public static final int LAST_DIVIDER_HEIGHT = 16; // dp

    public final Paint dividerPaint = new Paint();
    public final Paint backgroundPaint;

    public CardItemDecorator(int dividerColor) {
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(dividerColor);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.WHITE);

    }

    /**
     * Truncates toward zero: at density 2.625, 1dp gives 2px and 16dp gives 42px.
     */
    public final int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int itemPosition = parent.getChildAdapterPosition(view);
        final int itemType = parent.getAdapter().getItemViewType(itemPosition);
        // For the last row this asks for position getItemCount(), which the adapter answers with
        // -1, so it never equals a real type.
        final int nextItemType = parent.getAdapter().getItemViewType(itemPosition + 1);

        if (itemPosition + 1 == parent.getAdapter().getItemCount()) {// last item
            outRect.set(0, 0, 0, dpToPx(LAST_DIVIDER_HEIGHT, view.getContext()));
        } else {
            // Headers followed by headers, and rows followed by a different kind, get no offset
            // set here.
            if (itemType == nextItemType && itemType != ScratchAdapter.HEADER_VIEW_TYPE) {
                outRect.set(0, 0, 0, dpToPx(DIVIDER_HEIGHT, view.getContext()));
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final int itemPosition = parent.getChildAdapterPosition(child);
            final int itemType = parent.getAdapter().getItemViewType(itemPosition);
            final int nextItemType = parent.getAdapter().getItemViewType(itemPosition + 1);

            // Same test as in getItemOffsets, so the lines fall exactly into the 1dp gap reserved
            // there.
            if (itemType == nextItemType && itemType != ScratchAdapter.HEADER_VIEW_TYPE) {
                // White is drawn across the full width first and the divider is drawn over it from
                // 16dp in, so the leftmost 16dp of the gap stays white.
                c.drawRect(child.getLeft(),
                        child.getBottom(),
                        child.getRight(),
                        child.getBottom() + dpToPx(DIVIDER_HEIGHT, parent.getContext()),
                        backgroundPaint);
                c.drawRect(child.getLeft() + dpToPx(16, child.getContext()),
                        child.getBottom(),
                        child.getRight(),
                        child.getBottom() + dpToPx(DIVIDER_HEIGHT, parent.getContext()),
                        dividerPaint);
            }
        }
    }
}
