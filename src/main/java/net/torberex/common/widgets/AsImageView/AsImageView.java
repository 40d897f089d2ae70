package net.torberex.common.widgets.AsImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width: height = width / aspectRatio (square by default).
 * Written in Java so Kotlin can use both `aspectRatio = x` and `setAspectRatio(x)`.
 */
public class AsImageView extends ImageView {

    private float aspectRatio = 1f;

    public AsImageView(Context context) {
        super(context);
    }

    public AsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero or negative ratio keeps the size super measured. Any positive ratio ignores the
        // height spec.
        if (aspectRatio > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // E.g. width 300 with ratio 1.5 gives height 200; the cast truncates any fraction.
            setMeasuredDimension(width, (int) (width / aspectRatio));
        }
    }
}
