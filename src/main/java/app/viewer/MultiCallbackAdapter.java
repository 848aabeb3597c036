/*
 * Helper that serves several callback interfaces, with variant changing behaviour only in
 * notifyListener. The other methods ignore variant. apply clamps absolute corner sizes,
 * countLength counts the characters of possibly null text, and onMarkerClick lets every marker
 * click through without consuming it.
 */
package app.viewer;

import android.text.Editable;

import androidx.transition.Transition;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.internal.Intrinsics;

public final class MultiCallbackAdapter implements ShapeAppearanceModel.CornerSizeUnaryOperator, GoogleMap.OnMarkerClickListener, TextInputLayout.LengthCounter {
    public final int variant;

    public MultiCallbackAdapter(int variant) {
        this.variant = variant;
    }

    public void notifyListener(Transition.TransitionListener listener, Transition transition, boolean isReverse) {
        switch (this.variant) {
            // Variants 2 to 5 select start, end, cancel and pause; every other value, including 0
            // and 1, resumes. isReverse does not affect the choice.
            case 2:
                listener.onTransitionStart(transition);
                break;
            case 3:
                listener.onTransitionEnd(transition);
                break;
            case 4:
                listener.onTransitionCancel(transition);
                break;
            case 5:
                listener.onTransitionPause(transition);
                break;
            default:
                listener.onTransitionResume(transition);
                break;
        }
    }

    @Override // com.google.android.material.shape.ShapeAppearanceModel.CornerSizeUnaryOperator
    public CornerSize apply(CornerSize cornerSize) {
        // Only AbsoluteCornerSize is wrapped in a ClampedCornerSize; relative and other sizes are
        // returned unchanged.
        return cornerSize instanceof com.google.android.material.shape.AbsoluteCornerSize ? com.google.android.material.shape.ClampedCornerSize.createFromCornerSize((com.google.android.material.shape.AbsoluteCornerSize) cornerSize) : cornerSize;
    }

    @Override // com.google.android.material.textfield.TextInputLayout.LengthCounter
    public int countLength(Editable editable) {
        // Null text counts as length 0 instead of throwing.
        return editable != null ? editable.length() : 0;
    }

    @Override // com.google.android.gms.maps.GoogleMap.OnMarkerClickListener
    public boolean onMarkerClick(Marker marker) {
        Intrinsics.checkNotNullParameter(marker, "marker");
        // Returning false leaves the map's default marker handling in place, which shows the info
        // window and centres the camera on the marker.
        return false;
    }
}
