/*
 * Serves as a one-argument callback whose kind sets what target and extra must be. Kind 0 takes a
 * millisecond value, stores it on a VideoViewerFragment and shows it in the date text of a
 * DateTimeSetupBinding. Kind 1 ignores its argument. Any other kind saves a non-null Bitmap
 * through FileHelpers, passing the fragment's context and extra as a String. Every kind returns
 * Unit.
 */
package app.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.session.FileHelpers;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.videosoft.android.viewer.view.VideoViewerFragment;

import org.joda.time.DateTime;

import app.dispatch.DateTimeSetupBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class VideoViewerLambda extends Lambda implements Function1 {
   public final int kind;
   public final Object target;
   public final Object extra;

   public VideoViewerLambda(int kind, Object target, Object extra) {
      super(1);
      this.kind = kind;
      this.target = target;
      this.extra = extra;
   }

   @Override
   public final Object invoke(Object value) {
      Unit unit = Unit.INSTANCE;
      Object extra = this.extra;
      Object target = this.target;
      switch (this.kind) {
      // Kind 0 takes epoch milliseconds, stores them as the selected date and shows them as the
      // dialog shows today's date.
      case 0:
         // The value must be a Number. It is formatted as dd.MM.yyyy in the default time zone.
         long millis = ((Number) value).longValue();
         ((VideoViewerFragment) target).selectedDate = millis;
         ((TextView) ((DateTimeSetupBinding) extra).dateText).setText(new DateTime(millis).toString("dd.MM.yyyy"));
         break;
      case 1:
         // Kind 1 does nothing and just returns Unit.
         break;
      default:
         Bitmap bitmap = (Bitmap) value;
         if (bitmap != null) {
            // requireContext throws IllegalStateException if the fragment is not attached when the
            // bitmap arrives.
            Context context = ((Fragment) target).requireContext();
            FileHelpers.saveBitmap(context, bitmap, (String) extra);
         }
      }

      return unit;
   }
}
