/*
 * Observes live data for the event-details screen, with kind choosing which stream it serves. Kind
 * 0 gets the connection state. When connected, it starts HideProgressContinuation on the view
 * lifecycle scope; when not, it shows a blocking translucent loading overlay with a progress bar
 * and an action button. Any other kind gets the selected FepuEvent and fills every detail view
 * from it. The camera row is labelled with a device title from the view model's capabilities when
 * one matches.
 */
package app.viewer;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.Observer;

import com.videosoft.android.combined.model.Devices;
import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FepuEvent;
import com.videosoft.android.viewer.view.ViewerEventDetailsFragment;

import java.util.Objects;

import kotlinx.coroutines.BuildersKt;

public final class EventDetailsObserver implements Observer {
   public final int kind;
   public final ViewerEventDetailsFragment fragment;

   public EventDetailsObserver(ViewerEventDetailsFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(Object value) {
      switch (this.kind) {
      case 0: {
         Boolean connected = (Boolean) value;
         ViewerEventDetailsFragment fragment = this.fragment;
         if (connected) {
            LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
            // The coroutine runs in the view lifecycle scope, so it is cancelled when the
            // fragment's view is destroyed.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new HideProgressContinuation(fragment, null));
         } else {
            ((FrameLayout) fragment.binding.loadingOverlay.container).setClickable(true);
            ((FrameLayout) fragment.binding.loadingOverlay.container).setBackgroundColor(Color.parseColor("#80000000"));
            ((ProgressBar) fragment.binding.loadingOverlay.progressBar).setVisibility(View.VISIBLE);
            ((Button) fragment.binding.loadingOverlay.actionButton).setVisibility(View.VISIBLE);
         }
         // The disconnected branch makes the overlay clickable, which keeps touches from reaching
         // the views underneath it.
         return;
      }
      default: {
         FepuEvent event = (FepuEvent) value;
         ViewerEventDetailsFragment fragment = this.fragment;
         // Time is shown as day/month/year with a 24-hour clock.
         fragment.binding.timeText.setText(event.getTime().toString("dd/MM/yyyy HH:mm"));
         String typeName = event.getType().name();
         // The icon is picked by the enum ordinal. 0 keeps the alarm bell, 1 gives the network
         // globe, 2 system, 3 video, and 4 unknown. Any ordinal above 4 also keeps the alarm bell.
         int ordinal = event.getType().ordinal();
         int icon = R.drawable.ic_alarmbell;
         if (ordinal != 0) {
            if (ordinal != 1) {
               if (ordinal != 2) {
                  if (ordinal != 3) {
                     if (ordinal == 4) {
                        icon = R.drawable.ic_unknown;
                     }
                  } else {
                     icon = R.drawable.ic_video;
                  }
               } else {
                  icon = R.drawable.ic_system;
               }
            } else {
               icon = R.drawable.ic_networkglobe;
            }
         }
         fragment.binding.typeIcon.setImageResource(icon);

         // The camera views are only ever hidden here, never shown again. Once an event with
         // camera "0" is displayed, later events on the same view keep them hidden.
         if (Objects.equals(event.getCamera(), "0")) {
            fragment.binding.cameraLabel.setVisibility(View.INVISIBLE);
            fragment.binding.cameraRow.setVisibility(View.INVISIBLE);
         }

         // The description combines the enum name, the raw camera string and the destination text.
         fragment.binding.descriptionText.setText("This is " + typeName + " event - Camera-" + event.getCamera() + ", " + event.getDst());
         fragment.binding.idText.setText(event.getId());
         fragment.binding.statusText.setText(event.getStatus().name());
         fragment.binding.dstText.setText(event.getDst());
         fragment.binding.durationText.setText(event.getDuration());
         fragment.binding.preAlarmText.setText(event.getPreAlarm());
         fragment.binding.inputText.setText(event.getInput());

         // camera numbers are 1-based; the device title is added when one is known
         ViewerViewModel viewModel = fragment.getViewModel();
         // A camera that is not a number (e.g. "-") is shown as it is.
         int camera = event.getCamera().matches("\\d+") ? Integer.parseInt(event.getCamera()) : 0;
         int size = viewModel.getCapabilities().getDevices().size();
         // Camera "2" with three devices gives index 1. If that device's title is non-null, the
         // text is "2 (title)". Camera "5" with three devices is out of range and shows "5".
         // Camera "007" passes the digit check, parses to 7 and looks up index 6.
         int index = camera - 1;
         String cameraText = index >= 0 && index < size && ((Devices) viewModel.getCapabilities().getDevices().get(index)).getTitle() != null
               ? camera + " (" + ((Devices) viewModel.getCapabilities().getDevices().get(index)).getTitle() + ")"
               : event.getCamera();
         fragment.binding.cameraText.setText(cameraText);

         fragment.binding.alarmDataText.setText(event.getAlarmData());
         fragment.binding.sourceText.setText(event.getSource());
         fragment.binding.onvifText.setText(event.getOnvif());
         fragment.binding.thumbnailText.setText(event.getThumbnail());
         return;
      }
      }
   }
}
