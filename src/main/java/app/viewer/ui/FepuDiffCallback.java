/*
 * Tells DiffUtil how two snapshots of a list differ, for either a list of FepuItem or a list of
 * FepuGroup. The constructor chosen fixes type, and every callback casts elements according to it,
 * so the lists passed must hold the matching class.
 */
package app.viewer.ui;

import androidx.recyclerview.widget.DiffUtil;

import com.videosoft.android.viewer.model.FepuGroup;
import com.videosoft.android.viewer.model.FepuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FepuDiffCallback extends DiffUtil.Callback {
    // 0: the lists hold FepuItem, otherwise FepuGroup
    public final int type;
    public final List oldList;
    public final List newList;

    /**
     * Picked over the other constructor by static argument types: List then ArrayList gives type
     * 0; two ArrayList arguments would match both constructors and not compile.
     */
    public FepuDiffCallback(List oldList, ArrayList newList) {
        this.type = 0;
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public final int getOldListSize() {
        return this.oldList.size();
    }

    @Override
    public final int getNewListSize() {
        return this.newList.size();
    }

    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        switch (type) {
            case 0:
                // Items with matching names count as unchanged when their connected values are
                // equal.
                return ((FepuItem)this.oldList.get(oldItemPosition)).getConnected() == ((FepuItem)this.newList.get(newItemPosition)).getConnected();
            default: {
                // A group counts as connected when any of its fepus has connected == 1, and the
                // loop scans every element. E.g. old values [0,1] and new [1,1] are both
                // connected, so with equal names the contents match.
                boolean isConnectedOld = false;
                Iterator oldIterator = ((FepuGroup)this.oldList.get(oldItemPosition)).getFepus().iterator();

                while(oldIterator.hasNext()) {
                    FepuItem fepu = (FepuItem)oldIterator.next();
                    if (fepu.getConnected() == 1) {
                        isConnectedOld = true;
                    }
                }

                boolean isConnectedNew = false;
                Iterator newIterator = ((FepuGroup)this.newList.get(newItemPosition)).getFepus().iterator();

                while(newIterator.hasNext()) {
                    FepuItem fepu = (FepuItem)newIterator.next();
                    if (fepu.getConnected() == 1) {
                        isConnectedNew = true;
                    }
                }

                return kotlin.jvm.internal.Intrinsics.areEqual(((FepuGroup)this.oldList.get(oldItemPosition)).getGroupname(), ((FepuGroup)this.newList.get(newItemPosition)).getGroupname()) && isConnectedOld == isConnectedNew;
            }
        }
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        switch (type) {
            case 0:
                return kotlin.jvm.internal.Intrinsics.areEqual(((FepuItem)this.oldList.get(oldItemPosition)).getName(), ((FepuItem)this.newList.get(newItemPosition)).getName());
            default:
                // Groups are the same item when their group ids are equal, even if their names
                // differ; names are compared later in areContentsTheSame.
                return ((FepuGroup)this.oldList.get(oldItemPosition)).getGroupid() == ((FepuGroup)this.newList.get(newItemPosition)).getGroupid();
        }
    }

    public FepuDiffCallback(ArrayList oldList, List newList) {
        this.type = 1;
        this.oldList = oldList;
        this.newList = newList;
    }

}
