package app.ui.binding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of a list row that holds a nested list: stream_list_group_cell (group) and
 * stream_list_fepu_cell (encoder). The argument order picks the layout.
 */
public final class GroupItemBinding {
  public final ConstraintLayout root;

  public final TextView titleTv;

  public final ImageView icMore;

  public final ImageView iconOnline;

  public final RecyclerView recyclerView;

  // stream_list_group_cell: fepu_recyclerview, group_tv, ic_more, icon_online
  public GroupItemBinding(ConstraintLayout root, RecyclerView recyclerView, TextView titleTv,
      ImageView icMore, ImageView iconOnline) {
    this.root = root;
    this.recyclerView = recyclerView;
    this.titleTv = titleTv;
    this.icMore = icMore;
    this.iconOnline = iconOnline;
  }

  // stream_list_fepu_cell: fepu_tv, ic_more, icon_online, stream_recycler
  public GroupItemBinding(ConstraintLayout root, TextView titleTv, ImageView icMore,
      ImageView iconOnline, RecyclerView recyclerView) {
    this.root = root;
    this.titleTv = titleTv;
    this.icMore = icMore;
    this.iconOnline = iconOnline;
    this.recyclerView = recyclerView;
  }
}
