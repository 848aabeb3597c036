/*
 * Combines seven unrelated listener interfaces in one class, each cast from a single untyped
 * target chosen by whoever constructs it. The callbacks forward to a target: a view that receives
 * keyboard content, a map fragment, a cancellable special-effects operation, a two-argument
 * function, a NavController, or a bottom-sheet drag handle. Only run reads kind, and it returns
 * without drawing for every value. A target of the wrong type does not fail at construction; it
 * throws ClassCastException when the matching callback fires.
 */
package app.viewer;

import android.content.ClipData;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.os.CancellationSignal;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.SpecialEffectsController;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;

import androidx.core.view.inputmethod.InputConnectionCompat;
import app.font.ContentHolder;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import com.videosoft.android.encoder.databinding.FragmentViewerMapBinding;
import kotlin.jvm.functions.Function2;

public final class CompositeCallback implements CancellationSignal.OnCancelListener, GoogleMap.OnCameraMoveStartedListener,
      FragmentResultListener, InputConnectionCompat.OnCommitContentListener, NavigationBarView.OnItemSelectedListener,
      AccessibilityViewCommand, CanvasCompat.CanvasOperation {
   /**
    * Chooses the variant, but only run reads it, and every value leads to the same empty return.
    */
   public final int kind;
   /**
    * Untyped, so each callback casts it to the type it needs.
    */
   public final Object target;

   public CompositeCallback(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Turns a keyboard commit into a ContentInfoCompat and hands it to the target view. Returns
    * true only when the view consumed all of it, that is, performReceiveContent returned null with
    * no remainder.
    */
   public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
      int sdk = Build.VERSION.SDK_INT;
      boolean handled = false;
      // flag 1 asks for read permission on the content URI first
      if (sdk >= 25 && (flags & 1) != 0) {
         try {
            inputContentInfo.requestPermission();
         } catch (Exception e) {
            // If the permission request throws, nothing is delivered and the commit is reported as
            // not handled.
            return handled;
         }

         Parcelable parcelable = (Parcelable) inputContentInfo.unwrap();
         if (opts == null) {
            // A fresh or copied Bundle is used so the extra is never written into the caller's
            // opts.
            opts = new Bundle();
         } else {
            opts = new Bundle(opts);
         }

         opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
      }

      InputContentInfoCompat info = inputContentInfo;
      ClipData clip = new ClipData(info.getDescription(), new ClipData.Item(info.getContentUri()));
      ContentInfoCompat.Builder builder;
      if (sdk >= 31) {
         // Source 2 is ContentInfoCompat.SOURCE_INPUT_METHOD, marking the content as coming from a
         // keyboard.
         builder = new ContentInfoCompat.Builder(clip, 2);
      } else {
         builder = new ContentInfoCompat.Builder(clip, 2);
      }

      // Link URI and extras, including any unwrapped input info added above, travel with the
      // payload to the receiving view.
      builder.setLinkUri(info.getLinkUri());
      builder.setExtras(opts);
      ContentInfoCompat payload = builder.build();
      if (ViewCompat.performReceiveContent((View) this.target, payload) == null) {
         handled = true;
      }

      return handled;
   }

   @Override
   public void onCameraMoveStarted(int reason) {
      ViewerMapFragment fragment = (ViewerMapFragment) this.target;
      // reason 1: the user moved the camera by gesture
      if (reason == 1) {
         // After a user drag, auto zoom is switched off and the info text is reset to "-". Other
         // reasons, such as app-driven camera moves, leave both unchanged.
         fragment.setAutoZoom(false);
         FragmentViewerMapBinding binding = fragment.getBinding();
         ((TextView) binding.infoText).setText("-");
      }
   }

   @Override
   public void onCancel() {
      ((SpecialEffectsController.Operation) this.target).cancel();
   }

   @Override
   public void onFragmentResult(String requestKey, Bundle bundle) {
      ((Function2) this.target).invoke(requestKey, bundle);
   }

   @Override
   public boolean onNavigationItemSelected(MenuItem item) {
      // Returns true only if NavigationUI could navigate the target controller to the menu item's
      // destination.
      return NavigationUI.onNavDestinationSelected(item, (NavController) this.target);
   }

   @Override
   public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
      // The accessibility action is carried out as an ordinary click on the drag handle, so both
      // go through the same path.
      return ((BottomSheetDragHandleView) this.target).performClick();
   }

   @Override
   public void run(Canvas canvas) {
      switch (this.kind) {
      case 7:
         return;
      default:
         return;
      }
   }
}
