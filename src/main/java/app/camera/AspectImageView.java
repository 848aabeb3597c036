/*
 * Measures an image view to the largest size that keeps width divided by height equal to aspect
 * and still fits the parent's size specs.
 */
package app.camera;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class AspectImageView extends AppCompatImageView {
    public double aspect;

    public final double getAspect() {
        return aspect;
    }

    public final void setAspect(double aspect) {
        this.aspect = aspect;
    }

    public AspectImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example with aspect 1.5 and 900 by 500 offered: 900 / 1.5 is 600, which is over 500, so
        // width shrinks to 750 and height stays 500; otherwise height is derived from width.
        if (((int) ((((double) width) * 1.0d) / this.aspect)) > height) {
            width = (int) ((1.0d * ((double) height)) * this.aspect);
        } else {
            height = (int) ((((double) width) * 1.0d) / this.aspect);
        }
        setMeasuredDimension(width, height);
    }
}
