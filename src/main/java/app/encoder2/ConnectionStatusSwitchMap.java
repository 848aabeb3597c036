/*
 * Holds a table that turns an EnumConnectionStatus ordinal into a small case number (Connected 1,
 * Disconnected 2, Connecting 3, ConnectingIN 4), so a switch can branch on connection status.
 */
package app.encoder2;

import com.videosoft.android.encoder.model.EnumConnectionStatus;

// Maps connection status ordinals to switch case indices.
public abstract class ConnectionStatusSwitchMap {
    public static final int[] $SwitchMap$com$videosoft$android$encoder$model$EnumConnectionStatus;

    static {
        // The array has one slot per status, so any status not listed keeps 0 and falls to a
        // switch's default branch.
        int[] caseIndices = new int[EnumConnectionStatus.values().length];
        caseIndices[EnumConnectionStatus.Connected.ordinal()] = 1;
        caseIndices[EnumConnectionStatus.Disconnected.ordinal()] = 2;
        caseIndices[EnumConnectionStatus.Connecting.ordinal()] = 3;
        caseIndices[EnumConnectionStatus.ConnectingIN.ordinal()] = 4;
        $SwitchMap$com$videosoft$android$encoder$model$EnumConnectionStatus = caseIndices;
    }
}
