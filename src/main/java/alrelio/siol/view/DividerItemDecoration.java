package alrelio.siol.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import alrelio.siol.R;

/**
 * One-pixel separator under every row but the last, starting leftInset pixels from the left edge
 * so it lines up with the text rather than the row's image.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int leftInset;
    private final Paint paint = new Paint();

    public DividerItemDecoration(int leftInset) {
        this.leftInset = leftInset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.account_subtitle_gray));
        int left = parent.getPaddingLeft() + leftInset;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            canvas.drawRect(left, top, right, top + 1, paint);
        }
    }
}
