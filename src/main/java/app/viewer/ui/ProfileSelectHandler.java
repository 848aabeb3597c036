/*
 * Forwards a stream and profile choice for one fepu to the owning adapter's listener, adding that
 * fepu's id, but only while the fepu is connected.
 */
package app.viewer.ui;

import com.videosoft.android.viewer.model.FepuItem;

public final class ProfileSelectHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
    public final int index;
    public final FepuAdapter owner;

    public ProfileSelectHandler(FepuAdapter owner, int index) {
        super(2);
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object invoke(Object streamNumber, Object profile) {
        // Bridges the untyped Kotlin call to the typed overload below, which unboxes the stream
        // number with intValue.
        this.invoke((Number) streamNumber,  (String) profile);
        return kotlin.Unit.INSTANCE;
    }

    public final void invoke(Number streamNumber, String profile) {
        int streamIndex = streamNumber.intValue();

        FepuAdapter owner0 = owner;
        //not connected, do nothing
        if (((FepuItem) (owner0.items).get(index)).getConnected() != 1) {
            return;
        }

        Integer id = ((FepuItem) (owner0.items).get(index)).getId();

        owner0.listener.b(id, streamIndex, profile);
    }
}
