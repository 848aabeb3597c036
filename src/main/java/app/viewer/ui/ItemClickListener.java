/*
 * Shared click handler whose behaviour is chosen by variant. Variants 0 and 4 pass the row
 * position to a ViewerListAdapter's one-argument listener, 1 sends a stream's id and profile to a
 * StreamAdapter, 2 navigates with a Bundle, and 3 passes the first element of the adapter's Pair
 * item. The target field holds whichever adapter or Bundle the chosen branch casts it back to. A
 * variant must therefore be paired with the matching target type, or onClick throws
 * ClassCastException.
 */
package app.viewer.ui;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.videosoft.android.encoder.model.VideoStream;

public final class ItemClickListener implements View.OnClickListener {
    public final int variant;
    public final int position;
    /**
     * Either an adapter or a Bundle, depending on the constructor; each branch casts it to the
     * type that branch expects.
     */
    public final Object target;

    public ItemClickListener(RecyclerView.Adapter adapter, int position, int variant) {
        this.variant = variant;
        this.target = adapter;
        this.position = position;
    }

    /**
     * Always builds the navigation variant, where position is used as a navigation resource id
     * rather than a row index.
     */
    public ItemClickListener(int position, Bundle bundle) {
        this.variant = 2;
        this.target = bundle;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                ViewerListAdapter viewerListAdapter = (ViewerListAdapter) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewerListAdapter, "this$0");
                Integer num = (Integer) this.position;
                ((kotlin.jvm.functions.Function1) viewerListAdapter.listener).invoke(num);
                return;
            case 1:
                StreamAdapter streamAdapter = (StreamAdapter) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(streamAdapter, "this$0");
                int index = this.position;
                // Both values are read from the stream list at tap time, so the list must still
                // hold an element at this index.
                Integer streamid = ((VideoStream) streamAdapter.streams.get(index)).getStreamid();
                String profile = ((VideoStream) streamAdapter.streams.get(index)).getProfile();
                streamAdapter.onStreamClick.invoke(streamid, profile);
                return;
            case 2:
                // A new navigate listener is built on each click, and the tapped view is forwarded
                // to it so it can locate the NavController.
                Navigation.createNavigateOnClickListener(this.position, (Bundle) this.target).onClick(view);
                return;
            case 3:
                ViewerListAdapter viewerListAdapter2 = (ViewerListAdapter) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewerListAdapter2, "this$0");
                int itemIndex = this.position;
                // Device rows hold Pairs, and the first element, the text shown in the IP field,
                // is delivered instead of the position.
                Object title = ((kotlin.Pair) viewerListAdapter2.items.get(itemIndex)).getFirst();
                ((kotlin.jvm.functions.Function1) viewerListAdapter2.listener).invoke(title);
                return;
            default:
                ViewerListAdapter viewerListAdapter3 = (ViewerListAdapter) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewerListAdapter3, "this$0");
                Integer num2 = (Integer) this.position;
                ((kotlin.jvm.functions.Function1) viewerListAdapter3.listener).invoke(num2);
                return;
        }
    }
}
