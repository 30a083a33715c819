/*
 * Reserves a gap after each item in getItemOffsets and paints it in onDraw. The layout manager
 * decides where the gap goes: in a grid it goes right of every column but the last and below each
 * row, in a horizontal list to the right, and otherwise below. onDraw fills the space between each
 * child's own edges and its decorated bounds, so it paints exactly the offsets getItemOffsets
 * reserved.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gap of a given size and colour between the items of a linear list or a grid. Without
 * lastDivider the last row gets no gap after it.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int size;
    private final Paint paint = new Paint();
    private final boolean lastDivider;
    private final Rect bounds = new Rect();

    public DividerDecoration(Context context, int size, int color) {
        // The three-argument form keeps a gap after the last item too.
        this(context, size, color, true);
    }

    public DividerDecoration(Context context, int size, int color, boolean lastDivider) {
        this.size = size;
        this.lastDivider = lastDivider;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            int span = ((GridLayoutManager) manager).getSpanCount();
            // Compares row indexes, e.g. span 3 and count 7: (7 - 1) / 3 = 2, so only position 6
            // is in the last row, while positions 3..5 give row 1.
            boolean lastRow = position / span == (count - 1) / span;
            // The right gap is dropped for the last column only, e.g. positions 2, 5 and 8 with
            // span 3.
            outRect.set(0, 0, position % span == span - 1 ? 0 : size, lastRow && !lastDivider ? 0 : size);
        } else if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.set(0, 0, position == count - 1 && !lastDivider ? 0 : size, 0);
        } else {
            outRect.set(0, 0, 0, position == count - 1 && !lastDivider ? 0 : size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A colour with alpha 0 skips painting, but the offsets still apply, so the gap stays
        // empty.
        if (paint.getAlpha() == 0) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // The first rectangle spans the full decorated width under the child; the second
            // covers the right gap only down to the child's bottom, so the corner is painted once.
            c.drawRect(bounds.left, child.getBottom(), bounds.right, bounds.bottom, paint);
            c.drawRect(child.getRight(), bounds.top, bounds.right, child.getBottom(), paint);
        }
    }
}
