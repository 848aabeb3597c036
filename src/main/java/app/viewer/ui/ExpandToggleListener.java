/*
 * Toggles whether a group row's nested list is shown when the row is clicked, and keeps a
 * per-position Boolean in the owning adapter's expanded list in step with it. mode picks the
 * pairing of adapter and holder: 0 means FepuAdapter with GroupViewHolder, any other value
 * FepuGroupAdapter with ChildGroupViewHolder, and both branches then run the same steps.
 */
package app.viewer.ui;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;

public final class ExpandToggleListener implements View.OnClickListener {

    public final int mode;
    public final int position;
    public final Adapter adapter;
    public final ViewHolder holder;

    /**
     * position and holder are captured when the listener is made; the adapter's expanded list must
     * hold an entry at that position, or the get in onClick throws.
     */
    public ExpandToggleListener(Adapter adapter, int position, ViewHolder holder, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                FepuAdapter fepuAdapter = (FepuAdapter) adapter;
                GroupViewHolder groupHolder = (GroupViewHolder) holder;

                // The stored flag is read before anything changes: true means the list is
                // currently open, so it is hidden and the arrow turns back to 0 degrees; false
                // shows the list and turns the arrow to -180 degrees, each over 200 ms.
                if ((Boolean) ((ArrayList) fepuAdapter.expanded).get(position)) {
                    //toggle arrow
                    (groupHolder.binding).icMore.animate().rotation(0).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
                    (groupHolder.binding).recyclerView.setVisibility(View.GONE);
                } else {
                    (groupHolder.binding).recyclerView.setVisibility(View.VISIBLE);
                    (groupHolder.binding).icMore.animate().rotation(-180).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
                }
                //flip value
                ((ArrayList) fepuAdapter.expanded).set(position, !(Boolean) ((ArrayList) fepuAdapter.expanded).get(position));
                return;
            }
            default: {
                FepuGroupAdapter groupAdapter = (FepuGroupAdapter) adapter;
                ChildGroupViewHolder childHolder = (ChildGroupViewHolder) holder;

                if ((Boolean) ((ArrayList) groupAdapter.expanded).get(position)) {
                    //toggle arrow
                    (childHolder.binding).icMore.animate().rotation(0).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
                    (childHolder.binding).recyclerView.setVisibility(View.GONE);
                } else {
                    (childHolder.binding).recyclerView.setVisibility(View.VISIBLE);
                    (childHolder.binding).icMore.animate().rotation(-180).setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
                }
                //flip value
                ((ArrayList) groupAdapter.expanded).set(position, !(Boolean) ((ArrayList) groupAdapter.expanded).get(position));
                return;
            }
        }
    }
}
