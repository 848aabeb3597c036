/*
 * Holds one screen's root layout, list and progress bar as final fields; the constructor stores
 * each argument exactly as given and does not check any of them for null.
 */
package app.dispatch;

import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of fragment_viewer_all_streams: the groups list and its loading spinner.
 */
public final class AllStreamsBinding {
  public final ConstraintLayout root;

  public final RecyclerView recyclerView;

  public final ProgressBar loadingView;

  public AllStreamsBinding(ConstraintLayout root, RecyclerView recyclerView,
      ProgressBar loadingView) {
    this.root = root;
    this.recyclerView = recyclerView;
    this.loadingView = loadingView;
  }
}
