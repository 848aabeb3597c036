package app.encoder2;

import android.widget.EditText;

import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.EncoderSettingProfilesFragment;

import app.font.ContentHolder;

/**
 * One-argument function class. The kind picks the behavior and fixes the expected types of both p
 * and captured.
 */
public final class LambdaAdapter extends X0.j_2 implements W0.l_2 {
    public final int kind;
    public final Object captured;

    public LambdaAdapter(int kind, Object captured) {
        super(1);
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object p) {
        switch (this.kind) {
            case 0: {
                L0.f_2[] pairs = new L0.f_2[1];
                int profileId = ((Number)p).intValue();
                EncoderSettingProfilesFragment fragment = (EncoderSettingProfilesFragment)this.captured;
                NavController controller = FragmentKt.findNavController(fragment);
                pairs[0] = new L0.f_2("profileId", Integer.valueOf(profileId));
                // Opens the profile editor, passing the clicked id under the "profileId" key.
                controller.navigate(R.id.EncoderProfileEditFragment, android.support.v4.media.session.a_2.c(pairs));
                return L0.m_2.a;
            }
            case 1: {
                String it = (String)p;
                X0.i_2.f(it, "ip");
                ((EditText)((ContentHolder)this.captured).target).setText((CharSequence)it);
                return L0.m_2.a;
            }
            case 2:
                // A collection that contains itself prints "(this Collection)" instead of
                // recursing forever.
                return p == (M0.d_2)this.captured ? "(this Collection)" : String.valueOf(p);
            case 3: {
                b1.a_2 range = (b1.c_2)p;
                X0.i_2.f(range, "it");
                // subSequence excludes its end, so adding 1 includes the character at range.e. For
                // example, d = 2 and e = 4 yields positions 2, 3 and 4.
                return ((CharSequence)this.captured).subSequence(range.d, range.e + 1).toString();
            }
            case 4: {
                Throwable cause = (Throwable)p;
                L0.m_2 unit = L0.m_2.a;
                ((f1.e_2)this.captured).resumeWith(unit);
                return unit;
            }
            default:
                ((n1.h)this.captured).b();
                return L0.m_2.a;
        }
    }
}
