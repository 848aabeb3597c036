/*
 * bind looks up the map layout's views once and keeps them in final fields. The constructor is
 * private, so bind is the only way to create an instance.
 */
package com.videosoft.android.encoder.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.MapView;
import com.videosoft.android.encoder.R;

/** View binding of fragment_viewer_map. */
public final class FragmentViewerMapBinding {
  public final ConstraintLayout root;
  public final MapView mapView;
  public final Button showAll;
  public final TextView encoderName;
  // The older map listeners name the encoder label filterLabel and infoText.
  public final TextView filterLabel;
  public final TextView infoText;

  private FragmentViewerMapBinding(ConstraintLayout root, MapView mapView, Button showAll, TextView encoderName) {
    this.root = root;
    this.mapView = mapView;
    this.showAll = showAll;
    this.encoderName = encoderName;
    // filterLabel and infoText hold the same TextView as encoderName, so text set through any one
    // of the three replaces what the others show.
    this.filterLabel = encoderName;
    this.infoText = encoderName;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static FragmentViewerMapBinding bind(View view) {
    // The root view must be a ConstraintLayout, or the cast throws; an id missing from the layout
    // leaves its field null.
    return new FragmentViewerMapBinding((ConstraintLayout) view, view.findViewById(R.id.mapView),
        view.findViewById(R.id.showAll), view.findViewById(R.id.encoderName));
  }
}
