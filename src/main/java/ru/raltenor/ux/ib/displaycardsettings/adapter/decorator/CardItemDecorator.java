/*
 * Adds space and thin separators between rows of a RecyclerView. getItemOffsets reserves a gap
 * below a row, and onDraw paints into that same gap, so both use the same rule: a divider goes
 * under a row whose next row has the same view type and is not a header. The last adapter item
 * instead gets a larger bottom margin.
 */
package ru.raltenor.ux.ib.displaycardsettings.adapter.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.raltenor.ux.ib.displaycardsettings.adapter.DisplayCardAdapter;

public class CardItemDecorator extends RecyclerView.ItemDecoration {

  public final static int DIVIDER_HEIGHT = 1;
  public final static int LAST_DIVIDER_HEIGHT = 16;

  public final Paint dividerPaint;
  public final Paint backgroundPaint;

  /**
   * Converts dp to pixels using the screen density, then truncates. At density 1.5, 1 dp gives 1.5
   * and becomes 1 px, while 16 dp gives 24 px.
   */
  public final int dpToPx(int dp, @NonNull Context context) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
      context.getResources().getDisplayMetrics());
  }

  public CardItemDecorator(int dividerColor) {
    dividerPaint = new Paint();
    dividerPaint.setStyle(Paint.Style.FILL);
    dividerPaint.setColor(dividerColor);

    backgroundPaint = new Paint();
    backgroundPaint.setStyle(Paint.Style.FILL);
    backgroundPaint.setColor(Color.WHITE);
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);

    int viewType = parent.getAdapter().getItemViewType(position);
    int nextViewType = parent.getAdapter().getItemViewType(position + 1);

    // view type 0 is the title row, which gets no divider
    if (position + 1 == parent.getAdapter().getItemCount()) {
      // The last item gets a 16 dp bottom margin in place of the 1 dp divider gap.
      outRect.set(0, 0, 0, dpToPx(LAST_DIVIDER_HEIGHT, view.getContext()));
    } else if (viewType == nextViewType && viewType != DisplayCardAdapter.HEADER_VIEW_TYPE) {
      outRect.set(0, 0, 0, dpToPx(DIVIDER_HEIGHT, view.getContext()));
    }
  }

  @Override
  public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      View view = parent.getChildAt(i);

      int position = parent.getChildAdapterPosition(view);

      int viewType = parent.getAdapter().getItemViewType(position);
      int nextViewType = parent.getAdapter().getItemViewType(position + 1);

      if (viewType == nextViewType && viewType != DisplayCardAdapter.HEADER_VIEW_TYPE) {

        // The white strip spans the full row width under the divider, so the 16 dp left inset of
        // the coloured line shows white, not whatever lies behind the list.
        canvas.drawRect(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom() + dpToPx(DIVIDER_HEIGHT, parent.getContext()), backgroundPaint);
        canvas.drawRect(view.getLeft() + dpToPx(16, view.getContext()), view.getBottom(), view.getRight(), view.getBottom() + dpToPx(DIVIDER_HEIGHT, parent.getContext()), dividerPaint);
      }
    }
  }
}
