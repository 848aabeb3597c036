/*
 * Formats a picked hour and minute as "H:mm" and writes it to a time view. Kind 0 writes into a
 * DateTimeSetupBinding. Any other kind writes into a RecordingsSetupDialogBinding and also stores
 * the text on the fragment, which must then be a RecordingsFragment. Always returns Unit.
 */
package app.viewer;

import android.widget.TextView;

import app.dispatch.DateTimeSetupBinding;
import app.ui.binding.RecordingsSetupDialogBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class TimeLabelLambda extends Lambda implements Function2 {
   public final int kind;
   public final ViewerBaseFragment fragment;
   public final Object binding;

   public TimeLabelLambda(ViewerBaseFragment fragment, Object binding, int kind) {
      super(2);
      this.kind = kind;
      this.fragment = fragment;
      this.binding = binding;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      int kind = this.kind;
      int hour = ((Number) first).intValue();
      // Both arguments must be Numbers. The hour is not padded, so (9, 5) gives "9:05", (7, 45)
      // gives "7:45" and (14, 30) gives "14:30".
      int minute = ((Number) second).intValue();
      StringBuilder builder;
      String time;
      switch (kind) {
      case 0:
         // minutes below ten get a leading zero
         if (minute < 10) {
            builder = new StringBuilder();
            builder.append(hour);
            builder.append(":0");
         } else {
            builder = new StringBuilder();
            builder.append(hour);
            builder.append(':');
         }

         time = builder.append(minute).toString();
         ((TextView) ((DateTimeSetupBinding) this.binding).timeText).setText(time);
         break;
      default:
         if (minute < 10) {
            builder = new StringBuilder();
            builder.append(hour);
            builder.append(":0");
         } else {
            builder = new StringBuilder();
            builder.append(hour);
            builder.append(':');
         }

         // The text is kept on the recordings fragment as well as shown, so the fragment has the
         // chosen time without reading it back from the view.
         time = builder.append(minute).toString();
         ((RecordingsFragment) this.fragment).timeText = time;
         ((RecordingsSetupDialogBinding) this.binding).timeText.setText(time);
      }

      return Unit.INSTANCE;
   }
}
