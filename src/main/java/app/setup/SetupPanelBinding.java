package app.setup;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fields are typed Object so each constructor can store a different kind of view: item_device_list
 * (root, tvIp, tvMac) and fragment_viewer_settings_server (root, spinner, serverRecycler,
 * autoConnect). Readers cast to the type the constructor they used stored.
 */
public final class SetupPanelBinding {
  public final Object root;

  public final Object tvIp;

  public final Object tvMac;

  public final Object spinner;

  public final Object serverRecycler;

  public final Object autoConnect;

  public SetupPanelBinding(ConstraintLayout root, TextView tvIp, TextView tvMac) {
    this.root = root;
    this.tvIp = tvIp;
    this.tvMac = tvMac;
    this.spinner = null;
    this.serverRecycler = null;
    this.autoConnect = null;
  }

  public SetupPanelBinding(ConstraintLayout root, View spinner, RecyclerView serverRecycler,
      View autoConnect) {
    this.root = root;
    this.tvIp = null;
    this.tvMac = null;
    this.spinner = spinner;
    this.serverRecycler = serverRecycler;
    this.autoConnect = autoConnect;
  }
}
