/*
 * Click handler for the recording settings screen, with the branch fixed by the action passed at
 * construction. Action 0 pops back. Action 1 passes the folder text from the middle field to
 * applyFolderPrefix when it is not blank. Action 2 switches storage to internal and passes the
 * folder text again. Other values switch to the SD card only when one is present, and otherwise
 * show a short toast. In the storage branches the location is always set on activeSettings before
 * applyFolderPrefix is called.
 */
package app.encoder2;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.EncoderSettingsRecordingFragment;

import app.ui.binding.SectionedFieldBinding;
import kotlin.text.StringsKt;

public final class RecordingClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick. Any value other than 0, 1 or 2 takes the SD card branch.
     */
    public final int action;

    public final EncoderSettingsRecordingFragment fragment;

    public RecordingClickListener(EncoderSettingsRecordingFragment fragment, int id) {
        this.action = id;
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View view) {
        NavController navController;
        switch (action) {
            case 0:
                EncoderSettingsRecordingFragment fragment2 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment2, "this$0");
                navController = FragmentKt.findNavController(fragment2);
                navController.popBackStack();
                break;
            case 1:
                EncoderSettingsRecordingFragment fragment3 = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment3, "this$0");
                SectionedFieldBinding folderBinding = fragment3.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(folderBinding);
                // isBlank treats empty and whitespace-only text alike. Either leaves the folder
                // setting untouched, and the field is read again below only after this check.
                if (!StringsKt.isBlank(((EditText) folderBinding.middleSection).getText().toString())) {
                    EncoderViewModel viewModel = fragment3.getEncoderViewModel();
                    SectionedFieldBinding inputBinding = fragment3.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(inputBinding);
                    String folderName = ((EditText)inputBinding.middleSection).getText().toString();
                    viewModel.applyFolderPrefix(folderName);
                }
                break;
            case 2:
                EncoderSettingsRecordingFragment fragment4 = this.fragment;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment4, "this$0");

                // The storage string is set first, then the current field text is applied. This
                // branch has no blank check, unlike action 1.
                fragment4.getEncoderViewModel().activeSettings.setStorageLocation("Internal");
                EncoderViewModel internalViewModel = fragment4.getEncoderViewModel();
                SectionedFieldBinding internalBinding = fragment4.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(internalBinding);
                String internalFolder = ((EditText) internalBinding.middleSection).getText().toString();
                internalViewModel.applyFolderPrefix(internalFolder);
                break;
            default:
                EncoderSettingsRecordingFragment fragment5 = this.fragment;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment5, "this$0");
                // sdCardPresent is read from the fragment when the button is clicked. When it is
                // false, no setting changes and only the toast appears.
                if (fragment5.sdCardPresent) {
                    fragment5.getEncoderViewModel().activeSettings.setStorageLocation("ExternalSDCard");
                    EncoderViewModel externalViewModel = fragment5.getEncoderViewModel();
                    SectionedFieldBinding externalBinding = fragment5.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(externalBinding);
                    String externalFolder = ((EditText) externalBinding.middleSection).getText().toString();
                    externalViewModel.applyFolderPrefix(externalFolder);
                } else {
                    // Duration 0 is Toast.LENGTH_SHORT. The message comes from the
                    // storage_sdcard_not_found string resource.
                    Toast.makeText(fragment5.getContext(), fragment5.getString(R.string.storage_sdcard_not_found), 0).show();
                }
        }

    }
}
