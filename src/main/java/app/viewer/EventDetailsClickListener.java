/*
 * Handles the buttons on the event-details screen, with kind choosing the action. Kind 0 logs out
 * to the login page, 1 goes back, 2 opens playback, 3 starts a download, and any other kind
 * deletes the event. Actions from kind 2 on need a selected event on the shared view model and do
 * nothing without one. They also need the ALARM_USE permission bit plus one action-specific bit,
 * and show a no-permission toast when either is missing.
 */
package app.viewer;

import android.view.View;
import android.widget.Toast;

import androidx.navigation.fragment.FragmentKt;

import com.google.gson.Gson;
import com.videosoft.android.combined.model.CCSMessage;
import com.videosoft.android.combined.model.MessagesConstants;
import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FepuEvent;
import com.videosoft.android.viewer.model.fepuRequests.FEPUDeleteEventRequest;
import com.videosoft.android.viewer.view.ViewerEventDetailsFragment;

import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;

import java.nio.charset.Charset;

import app.playback.UserPermission;
import app.playback.ViewerClient;

public final class EventDetailsClickListener implements View.OnClickListener {
   public final int kind;
   public final ViewerEventDetailsFragment fragment;

   public EventDetailsClickListener(ViewerEventDetailsFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      ViewerEventDetailsFragment fragment = this.fragment;
      switch (this.kind) {
      case 0:
         // Login state is cleared on the view model before navigating, so observers see the
         // logged-out value.
         fragment.getViewModel().loginData.postValue(Boolean.FALSE);
         FragmentKt.findNavController(fragment).navigate(R.id.eventDetail_to_loginPage);
         return;
      case 1:
         FragmentKt.findNavController(fragment).popBackStack();
         return;
      case 2: {
         FepuEvent event = (FepuEvent) fragment.getViewModel().selectedEventData.getValue();
         if (event != null) {
            // each permission is a bit at position (value - 1) of the permission mask
            int permissions = ((Number) fragment.getViewModel().permissionsData.getValue()).intValue();
            UserPermission alarmUse = UserPermission.ALARM_USE;
            // Shift binds looser than minus, so this is 1 << (value - 1). A permission value of 3
            // tests bit 4 (binary 100) of the mask.
            if ((permissions & 1 << alarmUse.getValue() - 1) != 0) {
               int permissions1 = ((Number) fragment.getViewModel().permissionsData.getValue()).intValue();
               UserPermission playbackControl = UserPermission.PLAYBACK_CONTROL;
               if ((1 << playbackControl.getValue() - 1 & permissions1) != 0) {
                  // The event id must be a decimal integer, or parseInt throws
                  // NumberFormatException. It is stored on the shared view model before navigating
                  // to the video viewer.
                  fragment.getViewModel().chosenEventId = Integer.parseInt(event.getId());
                  FragmentKt.findNavController(fragment).navigate(R.id.VideoViewerFragment);
                  return;
               }
            }

            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
         }
         return;
      }
      case 3: {
         FepuEvent event = (FepuEvent) fragment.getViewModel().selectedEventData.getValue();
         if (event != null) {
            int permissions = ((Number) fragment.getViewModel().permissionsData.getValue()).intValue();
            UserPermission alarmUse = UserPermission.ALARM_USE;
            if ((permissions & 1 << alarmUse.getValue() - 1) != 0) {
               int permissions1 = ((Number) fragment.getViewModel().permissionsData.getValue()).intValue();
               UserPermission recordingAccess = UserPermission.RECORDING_ACCESS;
               if ((1 << recordingAccess.getValue() - 1 & permissions1) != 0) {
                  // The download request goes out first. The suggested file name is then stored on
                  // the view model as the event time in UTC formatted yyyyMMdd-HHmmss, then
                  // "-UTC-", the camera and ".mp4". For camera "3" that gives "<time>-UTC-3.mp4".
                  fragment.getViewModel().requestDownloadEvent(Integer.parseInt(event.getId()));
                  ViewerViewModel viewModel = fragment.getViewModel();
                  viewModel.filePath = event.getTime().withZone(DateTimeZone.UTC).toString("yyyyMMdd-HHmmss") + "-UTC-"
                        + event.getCamera() + ".mp4";
                  // The screen closes right after the request is queued. Nothing here waits for
                  // the download.
                  FragmentKt.findNavController(fragment).popBackStack();
                  return;
               }
            }

            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
         }
         return;
      }
      default: {
         FepuEvent event = (FepuEvent) fragment.getViewModel().selectedEventData.getValue();
         if (event != null) {
            int permissions = ((Number) fragment.getViewModel().permissionsData.getValue()).intValue();
            UserPermission alarmUse = UserPermission.ALARM_USE;
            if ((permissions & 1 << alarmUse.getValue() - 1) != 0) {
               int permissions1 = ((Number) fragment.getViewModel().permissionsData.getValue()).intValue();
               UserPermission alarmManagement = UserPermission.ALARM_MANAGEMENT;
               if ((1 << alarmManagement.getValue() - 1 & permissions1) != 0) {
                  ViewerViewModel viewModel = fragment.getViewModel();
                  BaseDateTime time = event.getTime();
                  int sessionId = viewModel.fepuId;
                  // Integer division drops the milliseconds, so 1,999 ms becomes 1 second.
                  long seconds = time.getMillis() / 1000;
                  ViewerClient client = viewModel.protocol;
                  FEPUDeleteEventRequest request = new FEPUDeleteEventRequest(sessionId, 1, seconds);
                  // The request is sent as Gson JSON with the session id from the view model.
                  String json = new Gson().toJson(request);
                  // message header: 2-byte command followed by the 4-byte big-endian payload length
                  short command = MessagesConstants.Companion.getEVENT_DELETE();
                  // The high byte comes first, then the low byte, so the command is written
                  // big-endian.
                  byte[] commandBytes = {(byte) ((0xffff & command) >>> 8 & 0xff),
                        (byte) (command & 0xff)};
                  int length = json.length();
                  // A length of 300 becomes {0, 0, 1, 44}, since 300 = 1 × 256 + 44.
                  byte[] lengthBytes = {(byte) (length >>> 24 & 0xff), (byte) (length >>> 16 & 0xff),
                        (byte) (length >>> 8 & 0xff), (byte) (length & 0xff)};
                  byte[] payload = json.getBytes(Charset.defaultCharset());
                  Integer payloadLength = json.length();
                  // Header, length and JSON body are serialized and queued on the client. Any
                  // reply is handled elsewhere, not in this listener.
                  client.enqueueOutput(new CCSMessage(commandBytes, lengthBytes, payload, payloadLength).toByteArray());
                  return;
               }
            }

            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
         }
         return;
      }
      }
   }
}
