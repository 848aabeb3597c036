/*
 * Forces the frame's measured size to a given width-to-height ratio by shrinking one side within
 * the space the parent offers; an aspectRatio of zero measures it as a plain FrameLayout.
 */
package app.player;

import android.content.Context;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {

    public double aspectRatio;

    public AspectRatioFrameLayout(final Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0.0) {
            final int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            final int specHeight = MeasureSpec.getSize(heightMeasureSpec);
            final int horizontalPadding = getPaddingLeft() + getPaddingRight();
            final int verticalPadding = getPaddingTop() + getPaddingBottom();
            final double viewAspectRatio = (double) (specWidth - horizontalPadding) / (double) (specHeight - verticalPadding);
            // Positive when the wanted ratio is wider than the space. For a 1000x1000 space, a
            // ratio of 1.778 gives 0.778 and a ratio of 0.5 gives -0.5.
            final double aspectDeformation = aspectRatio / viewAspectRatio - 1.0;

            // Differences under 1% leave the parent's specs untouched.
            if (!(Math.abs(aspectDeformation) < 0.01)) {
                if (aspectDeformation > 0.0) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
                    // Keeps the width and derives the height from it: 1000 / 1.778 gives 562. Both
                    // specs become EXACTLY.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((specWidth - horizontalPadding) / aspectRatio) + verticalPadding, MeasureSpec.EXACTLY);
                } else {
                    // Keeps the height and derives the width from it: 1000 x 0.5 gives 500.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((specHeight - verticalPadding) * aspectRatio) + horizontalPadding, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatio(final double value) {
        if (value < 0.0) {
            throw new IllegalArgumentException();
        }

        // Only a changed value triggers a relayout.
        if (aspectRatio != value) {
            aspectRatio = value;
            requestLayout();
        }
    }
}
