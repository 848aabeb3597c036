/*
 * Reacts to three switches on the boot settings screen, picking its behavior by kind: kind 0 acts
 * as a master switch that gates the boot and stream switches, while the other kinds keep the
 * stream and boot switches from being checked together. Each branch reaches the switches through
 * the boot screen's views holder and only ever turns another switch off. A change it triggers
 * therefore reaches the partner listener as an unchecked event, which that listener ignores, so
 * the updates do not loop.
 */
package app.encoder2;

import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.videosoft.android.encoder.view.EncoderSettingsBoot;

import app.ui.views.CamerasSettingsViews;

public final class BootSettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the branch: 0 gates both switches, 1 unchecks the stream switch when checked, and
     * any other value unchecks the boot switch when checked.
     */
    public final int kind;
    public final EncoderSettingsBoot boot;

    public BootSettingsCheckListener(EncoderSettingsBoot boot, int kind) {
        this.kind = kind;
        this.boot = boot;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                EncoderSettingsBoot settings = this.boot;
                // Kotlin intrinsic that throws if the captured screen is null, before any view is
                // touched.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settings, "this$0");
                boolean enabled = false;
                // Turning the master off unchecks both dependent switches and disables the boot
                // switch; the stream switch is disabled further down because enabled stays false.
                if (!isChecked) {
                    CamerasSettingsViews views = settings.views;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(views);
                    ((SwitchCompat)views.bootSwitch).setChecked(false);
                    views = settings.views;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(views);
                    ((SwitchCompat)views.streamSwitch).setChecked(false);
                    views = settings.views;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(views);
                    ((SwitchCompat)views.bootSwitch).setEnabled(false);
                } else {
                    CamerasSettingsViews views = settings.views;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(views);
                    ((SwitchCompat)views.bootSwitch).setEnabled(true);
                    enabled = true;
                }

                // Calling getClass throws NullPointerException if views is null, the same guard
                // the other branches get from checkNotNull.
                settings.views.getClass();
                ((SwitchCompat)settings.views.streamSwitch).setEnabled(enabled);
                return;
            }
            case 1: {
                EncoderSettingsBoot settings = this.boot;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settings, "this$0");
                if (isChecked) {
                    CamerasSettingsViews views = settings.views;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(views);
                    ((SwitchCompat)views.streamSwitch).setChecked(false);
                }

                return;
            }
            default: {
                EncoderSettingsBoot settings = this.boot;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settings, "this$0");
                if (isChecked) {
                    CamerasSettingsViews views = settings.views;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(views);
                    ((SwitchCompat)views.bootSwitch).setChecked(false);
                }
            }
        }
    }
}
