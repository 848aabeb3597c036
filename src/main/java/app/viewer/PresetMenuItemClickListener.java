/*
 * Opens the preset-management dialog from a menu item. It inflates the dialog layout, binds its
 * six required views into a SocketConnection holder, and fills a single-choice list with a fixed
 * Home row followed by the view model's presets. It then wires the holder's outputThread button
 * and the list's item clicks. The built AlertDialog is stored in fragment.dialog before it is
 * shown, so DialogShowListener and the other listeners can reach it. Any missing child view aborts
 * with an exception naming that view.
 */
package app.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FEPUPreset;
import com.videosoft.android.viewer.view.VideoViewerFragment;

import java.util.List;

import net.valroza.SocketConnection;
import kotlin.jvm.internal.Intrinsics;

public final class PresetMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final VideoViewerFragment fragment;

    public PresetMenuItemClickListener(VideoViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        VideoViewerFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");
        AlertDialog.Builder presetBuilder = new AlertDialog.Builder(fragment.requireContext());
        View inflate = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_preset_edit, null, false);
        // i always holds the id looked up most recently, so when a lookup returns null the error
        // thrown at the end names exactly the view that was missing.
        int i = R.id.dialogPresetEditTitle;
        TextView textView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(inflate, i);
        if (textView != null) {
            i = R.id.imgbtnDelete;
            ImageButton deleteButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(inflate, i);
            if (deleteButton != null) {
                i = R.id.imgbtnEdit;
                ImageButton editButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(inflate, i);
                if (editButton != null) {
                    i = R.id.imgbtnNew;
                    ImageButton newButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(inflate, i);
                    if (newButton != null) {
                        i = R.id.imgbtnSave;
                        ImageButton saveButton = (ImageButton) androidx.viewbinding.ViewBindings.findChildViewById(inflate, i);
                        if (saveButton != null) {
                            i = R.id.listviewPresets;
                            ListView listView = (ListView) androidx.viewbinding.ViewBindings.findChildViewById(inflate, i);
                            if (listView != null) {
                                // The holder is built from the root layout, then the delete, edit,
                                // new and save buttons, then the list; PresetListItemClickListener
                                // later reads the buttons back from it.
                                SocketConnection dialogView = new SocketConnection((ConstraintLayout) inflate, deleteButton, editButton, newButton, saveButton, listView);
                                fragment.presetListView = listView;
                                // The adapter and list are stored on the fragment, replacing any
                                // left over from an earlier opening of the dialog.
                                fragment.presetAdapter = new ArrayAdapter<>(fragment.requireContext(), android.R.layout.simple_list_item_1);
                                ListView listView2 = fragment.presetListView;
                                Intrinsics.checkNotNull(listView2);
                                listView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                SpannableString homeStr = new SpannableString("Home");
                                ArrayAdapter adapter = fragment.presetAdapter;
                                Intrinsics.checkNotNull(adapter);
                                // Home is always added first, which offsets list rows by one from
                                // the preset list; PresetListItemClickListener relies on this
                                // offset.
                                adapter.add(homeStr.toString());
                                List<FEPUPreset> value = (List<FEPUPreset>) fragment.getViewModel().presetsData.getValue();
                                // If there is no preset data yet, the dialog shows only the Home
                                // row.
                                if (value != null) {
                                    for (FEPUPreset preset : value) {
                                        SpannableString presetName = new SpannableString(preset.getName());
                                        // Highlight the preset that was last selected
                                        if (preset.getIndex() == fragment.getViewModel().selectedPresetIndex) {
                                            // The span colours the whole name, from index 0 to its
                                            // length.
                                            presetName.setSpan(new ForegroundColorSpan(Color.RED), 0, presetName.length(), 0);
                                        }
                                        ArrayAdapter adapter2 = fragment.presetAdapter;
                                        Intrinsics.checkNotNull(adapter2);
                                        adapter2.add(presetName);
                                    }
                                }
                                ListView listView3 = fragment.presetListView;
                                Intrinsics.checkNotNull(listView3);
                                listView3.setAdapter(fragment.presetAdapter);
                                // The holder's outputThread button gets a ViewerClickListener
                                // built with mode 24.
                                ViewerClickListener presetFocusLs = new ViewerClickListener(fragment, 24);
                                ((ImageButton) dialogView.outputThread).setOnClickListener(presetFocusLs);
                                ListView listView4 = fragment.presetListView;
                                Intrinsics.checkNotNull(listView4);
                                // Item clicks receive the holder so they can toggle the dialog's
                                // buttons for the chosen row.
                                listView4.setOnItemClickListener(new PresetListItemClickListener(dialogView, fragment));
                                presetBuilder.setView((ConstraintLayout) dialogView.callback);
                                AlertDialog create = presetBuilder.create();
                                Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
                                fragment.dialog = create;
                                // The show listener is set before show() so that the window sizing
                                // in DialogShowListener applies on the first display.
                                create.setOnShowListener(new DialogShowListener(fragment));
                                Dialog dialog2 = fragment.dialog;
                                if (dialog2 != null) {
                                    dialog2.show();
                                    // Returning true marks the menu click as handled.
                                    return true;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                                throw null;
                            }
                        }
                    }
                }
            }
        }
        // Reached when any findChildViewById call returned null; the resource name of that id goes
        // into the NullPointerException message.
        String resourceName = inflate.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
