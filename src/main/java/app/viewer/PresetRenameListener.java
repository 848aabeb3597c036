/*
 * Confirms a preset save or rename for the viewer fragment, with the constructor used setting the
 * mode. The EditText constructor sets mode 1, which compares the typed text with the preset's
 * name. It asks the view model to rename only when they differ, and otherwise just resets the list
 * selection. The SocketConnection constructor sets mode 0, which renames the preset to its own
 * name, resets the list and disables the three preset buttons held in the connection. Both paths
 * dismiss the dialog.
 */
package app.viewer;

import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FEPUPreset;
import com.videosoft.android.viewer.view.VideoViewerFragment;

import kotlin.jvm.internal.Intrinsics;
import net.valroza.SocketConnection;

public final class PresetRenameListener implements DialogInterface.OnClickListener {
    public final int mode;

    /**
     * Holds an EditText in mode 1 or a SocketConnection in mode 0, and onClick casts it to match
     * the mode.
     */
    public final Object target;

    public final FEPUPreset preset;

    public final VideoViewerFragment fragment;

    public PresetRenameListener(EditText editText, FEPUPreset preset, VideoViewerFragment fragment) {
        this.mode = 1;
        this.target = editText;
        this.preset = preset;
        this.fragment = fragment;
    }

    public PresetRenameListener(FEPUPreset preset, VideoViewerFragment fragment, SocketConnection socketConnection) {
        this.mode = 0;
        this.preset = preset;
        this.fragment = fragment;
        this.target = socketConnection;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object obj = this.target;
        VideoViewerFragment videoViewerFragment = this.fragment;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(videoViewerFragment, "this$0");
                Intrinsics.checkNotNullParameter((SocketConnection) obj, "$dialogPresetModifyView");
                FEPUPreset preset = this.preset;
                preset.getIndex();
                preset.getName();
                // The old and new name arguments are both the preset's current name, so only the
                // index and that one name reach the view model.
                videoViewerFragment.getViewModel().renamePreset(preset.getIndex(), preset.getName(), preset.getName());
                AbsListView absListView = videoViewerFragment.presetListView;
                Intrinsics.checkNotNull(absListView);
                absListView.clearChoices();
                ListView listView = videoViewerFragment.presetListView;
                Intrinsics.checkNotNull(listView);
                listView.setAdapter(videoViewerFragment.presetAdapter);
                // The save, edit and delete buttons are read from the connection's outputQueue,
                // session and host fields. They are disabled and given their disabled icons, as no
                // row stays selected after the list reset.
                ImageButton saveButton = (ImageButton) ((SocketConnection) obj).outputQueue;
                saveButton.setClickable(false);
                ImageButton editButton = (ImageButton) ((SocketConnection) obj).session;
                editButton.setClickable(false);
                ImageButton deleteButton = (ImageButton) ((SocketConnection) obj).host;
                deleteButton.setClickable(false);
                saveButton.setImageResource(R.drawable.ic_save_preset_disable);
                editButton.setImageResource(R.drawable.ic_edit_preset_disable);
                deleteButton.setImageResource(R.drawable.ic_delete_preset_disable);
                dialogInterface.dismiss();
                return;
            default:
                Intrinsics.checkNotNullParameter((EditText) obj, "$editText");
                Intrinsics.checkNotNullParameter(videoViewerFragment, "this$0");
                FEPUPreset fepuPreset = this.preset;
                // Example: a preset named "Gate" left as "Gate" skips the rename and only resets
                // the list, while typing "Door" sends renamePreset(index, "Gate", "Door").
                if (!Intrinsics.areEqual(((EditText) obj).getText().toString(), fepuPreset.getName())) {
                    videoViewerFragment.getViewModel().renamePreset(fepuPreset.getIndex(), fepuPreset.getName(), ((EditText) obj).getText().toString());
                } else {
                    // In the unchanged case the list still loses its selection, but the preset
                    // buttons are not touched here.
                    AbsListView absListView2 = videoViewerFragment.presetListView;
                    Intrinsics.checkNotNull(absListView2);
                    absListView2.clearChoices();
                    ListView listView2 = videoViewerFragment.presetListView;
                    Intrinsics.checkNotNull(listView2);
                    listView2.setAdapter(videoViewerFragment.presetAdapter);
                }
                dialogInterface.dismiss();
                return;
        }
    }
}
