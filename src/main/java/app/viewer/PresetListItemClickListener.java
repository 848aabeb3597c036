/*
 * Handles a tap on a row of the preset dialog's list by enabling or disabling the save, edit and
 * delete buttons and wiring their click listeners for that row. Row 0 allows only saving. Any
 * other row is matched to a preset from the view model's preset list and enables all three
 * buttons.
 */
package app.viewer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FEPUPreset;
import com.videosoft.android.viewer.view.VideoViewerFragment;

import java.util.List;

import app.encoder2.ViewClickHandler;
import net.valroza.SocketConnection;
import kotlin.jvm.internal.Intrinsics;

public final class PresetListItemClickListener implements AdapterView.OnItemClickListener {
    public final SocketConnection presetModifyView;
    public final VideoViewerFragment fragment;

    public PresetListItemClickListener(SocketConnection presetModifyView, VideoViewerFragment fragment) {
        this.presetModifyView = presetModifyView;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        FEPUPreset selectedPreset;
        SocketConnection dialogPresetModifyView = this.presetModifyView;
        Intrinsics.checkNotNullParameter(dialogPresetModifyView, "$dialogPresetModifyView");
        VideoViewerFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The three buttons are read from the dialog's SocketConnection holder: host is cast to
        // delete, session to edit and outputQueue to save.
        ImageButton imgbtnDelete = (ImageButton) dialogPresetModifyView.host;
        ImageButton imgbtnEdit = (ImageButton) dialogPresetModifyView.session;
        ImageButton imgbtnSave = (ImageButton) dialogPresetModifyView.outputQueue;
        // The first entry is "Home", which can only be saved
        if (position == 0) {
            imgbtnSave.setClickable(true);
            imgbtnEdit.setClickable(false);
            imgbtnDelete.setClickable(false);
            imgbtnSave.setImageResource(R.drawable.ic_save_preset_enable);
            imgbtnEdit.setImageResource(R.drawable.ic_edit_preset_disable);
            imgbtnDelete.setImageResource(R.drawable.ic_delete_preset_disable);
            // The Home save action uses ViewClickHandler with mode 1 and carries no preset.
            imgbtnSave.setOnClickListener(new ViewClickHandler(1, fragment, dialogPresetModifyView));
            return;
        }
        // Adapter row n maps to preset n - 1 because Home sits at row 0, so tapping row 3 picks
        // presetList.get(2).
        List presetList = (List) fragment.getViewModel().presetsData.getValue();
        if (presetList != null) {
            selectedPreset = (FEPUPreset) presetList.get(position - 1);
        } else {
            selectedPreset = null;
        }
        // If the preset list is null, the buttons keep whatever state and listeners the previous
        // tap left.
        if (selectedPreset != null) {
            imgbtnSave.setClickable(true);
            imgbtnEdit.setClickable(true);
            imgbtnDelete.setClickable(true);
            imgbtnSave.setImageResource(R.drawable.ic_save_preset_enable);
            imgbtnEdit.setImageResource(R.drawable.ic_edit_preset_enable);
            imgbtnDelete.setImageResource(R.drawable.ic_delete_preset_enable);
            imgbtnSave.setOnClickListener(new SavePresetOrPlayClickListener(fragment, selectedPreset, dialogPresetModifyView, 0));
            // Edit and delete share PresetEditClickListener and are told apart by mode 0 and mode
            // 1.
            imgbtnEdit.setOnClickListener(new PresetEditClickListener(fragment, selectedPreset, 0));
            imgbtnDelete.setOnClickListener(new PresetEditClickListener(fragment, selectedPreset, 1));
        }
    }
}
