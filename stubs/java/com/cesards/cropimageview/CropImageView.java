// Stand-in for cesards CropImageView (com.cesards.android:cropimageview), which no registry serves:
// an ImageView that scales its image to fill the view and crops what overflows, through the image
// matrix. Only setCropType(int) is provided, the one member the app calls.
package com.cesards.cropimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** No crop set: the view behaves as a plain ImageView. */
    private static final int NONE = 0;
    /** Fills the view, centred across, keeping the top edge (artwork); any other type keeps the centre. */
    private static final int CENTER_TOP = 6;

    private int cropType = NONE;

    public CropImageView(Context context) {
        super(context);
    }

    /**
     * The crop attribute of a layout is not read here, so no crop applies until setCropType is
     * called; the library's view takes it from the layout.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the crop: 6 keeps the top of the image, 8 (or any other type) keeps its centre. */
    public void setCropType(int cropType) {
        this.cropType = cropType;
        setScaleType(ScaleType.MATRIX);
        applyCrop();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        applyCrop();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyCrop();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyCrop();
    }

    private void applyCrop() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (cropType == NONE || drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // the larger of the two ratios fills the view; the overflow on the other side is cropped
        float scale = Math.max((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        float dx = (viewWidth - imageWidth * scale) / 2f;
        float dy = cropType == CENTER_TOP ? 0f : (viewHeight - imageHeight * scale) / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(matrix);
    }
}
