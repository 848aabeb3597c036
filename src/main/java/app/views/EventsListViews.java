package app.views;

import android.view.View;

/** Views of the events list screen: the list and the text shown when it is empty. */
public final class EventsListViews {
  public final View root;
  public final View recyclerView;
  public final View emptyText;

  public EventsListViews(View root, View recyclerView, View emptyText) {
    this.root = root;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
  }
}
