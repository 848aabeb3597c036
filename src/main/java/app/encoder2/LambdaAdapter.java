/*
 * Implements several one-argument Kotlin functions in one class, with kind choosing how the
 * argument and the captured object are combined. The kinds cover navigating to profile editing,
 * filling a text field, formatting collection elements, slicing text by a range, resuming a
 * coroutine and releasing a semaphore. The captured object's type must match the kind, or the cast
 * inside the branch throws ClassCastException.
 */
package app.encoder2;

import android.widget.EditText;

import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.EncoderSettingProfilesFragment;

import app.font.ContentHolder;

public final class LambdaAdapter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object captured;

    public LambdaAdapter(int kind, Object captured) {
        // Arity 1 for the Kotlin Lambda base.
        super(1);
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object p) {
        switch (this.kind) {
            case 0: {
                kotlin.Pair[] pairs = new kotlin.Pair[1];
                int profileId = ((Number)p).intValue();
                EncoderSettingProfilesFragment fragment = (EncoderSettingProfilesFragment)this.captured;
                NavController controller = FragmentKt.findNavController(fragment);
                // Passes the chosen id under the key profileId; for id 7 the edit screen receives
                // a bundle holding profileId = 7.
                pairs[0] = new kotlin.Pair("profileId", Integer.valueOf(profileId));
                controller.navigate(R.id.EncoderProfileEditFragment, androidx.core.os.BundleKt.bundleOf(pairs));
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                String it = (String)p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "ip");
                ((EditText)((ContentHolder)this.captured).target).setText((CharSequence)it);
                return kotlin.Unit.INSTANCE;
            }
            case 2:
                // Prints the marker instead of the element when a collection contains itself, so
                // toString does not recurse without end.
                return p == (kotlin.collections.AbstractCollection)this.captured ? "(this Collection)" : String.valueOf(p);
            case 3: {
                kotlin.ranges.IntRange range = (kotlin.ranges.IntRange)p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(range, "it");
                // IntRange is inclusive, so the end index is last + 1: range 2..4 yields the
                // characters at 2, 3 and 4.
                return ((CharSequence)this.captured).subSequence(range.getFirst(), range.getLast() + 1).toString();
            }
            case 4: {
                Throwable cause = (Throwable)p;
                kotlin.Unit unit = kotlin.Unit.INSTANCE;
                ((kotlinx.coroutines.CancellableContinuation)this.captured).resumeWith(unit);
                return unit;
            }
            default:
                ((kotlinx.coroutines.sync.Semaphore)this.captured).release();
                return kotlin.Unit.INSTANCE;
        }
    }
}
