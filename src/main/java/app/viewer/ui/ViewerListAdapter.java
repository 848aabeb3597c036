/*
 * One RecyclerView adapter serves four lists, with the variant fixed by the constructor used.
 * Variant 0 shows server-name strings, 1 shows device IP and MAC Pairs, 2 shows encoder
 * CodingProfiles and 3 shows MobileRecord recordings. onCreateViewHolder inflates the layout for
 * the variant, and onBindViewHolder casts holders and items to the matching types, so items must
 * only hold elements of that variant's type. Row taps go through ItemClickListener for variants 0
 * to 2, and through RecordClickListener on the icon for recordings. addRecord is the only method
 * here that adds items, and it skips duplicate filenames.
 */
package app.viewer.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.videosoft.android.combined.model.MobileRecord;
import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.model.CodingProfile;

import java.util.ArrayList;
import java.util.Iterator;

import app.dispatch.DateTimeSetupBinding;
import app.encoder2.LambdaAdapter;
import app.setup.SetupPanelBinding;
import app.ui.binding.IconLabelBinding;
import ui.holder.ProfileCellHolder;
import ui.holder.DeviceViewHolder;

public final class ViewerListAdapter extends RecyclerView.Adapter {
    /**
     * Fixed per constructor, and read by every switch to pick the layout, holder type, item type
     * and click wiring.
     */
    public final int variant;
    /**
     * Stored as the generic kotlin.Function; ItemClickListener casts it to Function1 when a row of
     * variant 0, 1 or 2 is tapped.
     */
    public final kotlin.Function listener;
    /**
     * Row data whose element type depends on the variant: CharSequence, Pair, CodingProfile or
     * MobileRecord.
     */
    public final ArrayList items;

    public ViewerListAdapter(kotlin.jvm.functions.Function1 clickHandler) {
        this.variant = 0;
        this.items = new ArrayList();
        this.listener = clickHandler;
    }

    /**
     * Recordings variant; the three-argument listener is reached through RecordClickListener,
     * which is handed this adapter.
     */
    public ViewerListAdapter(kotlin.jvm.functions.Function3 fepuListener) {
        this.variant = 3;
        this.items = new ArrayList();
        this.listener = fepuListener;
    }

    /**
     * The byte argument only tells this constructor apart from the one below; it selects the
     * device-list variant 1.
     */
    public ViewerListAdapter(LambdaAdapter lambdaAdapter, byte b) {
        this.variant = 1;
        this.items = new ArrayList();
        this.listener = lambdaAdapter;
    }

    /**
     * Profile-list variant 2.
     */
    public ViewerListAdapter(LambdaAdapter lambdaAdapter) {
        this.variant = 2;
        this.items = new ArrayList();
        this.listener = lambdaAdapter;
    }

    /**
     * Appends a recording only when no present record has an equal filename. The check is a linear
     * scan, so adding n records costs on the order of n² comparisons. areEqual treats two null
     * filenames as equal.
     */
    public void addRecord(MobileRecord mobileRecord) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mobileRecord, "item");
        ArrayList arrayList = this.items;
        boolean found = false;
        Iterator iterator = arrayList.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            if (kotlin.jvm.internal.Intrinsics.areEqual(mobileRecord.getFilename(), ((MobileRecord) iterator.next()).getFilename())) {
                found = true;
                break;
            }
        }

        // notifyDataSetChanged rebinds every row, so it runs only on a real addition, and a
        // duplicate leaves both list and views untouched.
        if (!found) {
            arrayList.add(mobileRecord);
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        // Every variant reports the size of items, so the switch does not change the result.
        switch (this.variant) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.variant) {
            case 0:
                ServerCellHolder serverCellHolder = (ServerCellHolder) holder;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(serverCellHolder, "holder");
                ((TextView) serverCellHolder.binding.text).setText((CharSequence) this.items.get(position));
                // The position is captured at bind time, so the listener reports the index this
                // row had when it was last bound.
                serverCellHolder.itemView.setOnClickListener(new ItemClickListener(this, position, 0));
                return;
            case 1:
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceViewHolder, "holder");
                // The Pair's first value goes to the IP view and its second to the MAC view.
                SetupPanelBinding setupPanelBinding = deviceViewHolder.binding;
                ((TextView) setupPanelBinding.tvIp).setText((CharSequence) ((kotlin.Pair) this.items.get(position)).getFirst());
                ((TextView) setupPanelBinding.tvMac).setText((CharSequence) ((kotlin.Pair) this.items.get(position)).getSecond());
                // Variant 3 makes the listener receive the Pair's first value rather than the
                // position.
                deviceViewHolder.itemView.setOnClickListener(new ItemClickListener(this, position, 3));
                return;
            case 2:
                ProfileCellHolder profileCellHolder = (ProfileCellHolder) holder;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(profileCellHolder, "holder");
                CodingProfile codingProfile = (CodingProfile) this.items.get(position);
                // An empty title is replaced by a generated one; e.g. a res of 720, fps 25 and
                // kbps 2000 give "720 25fps 2000kbps". A null title is not equal to "" and takes
                // the else branch.
                boolean areEqual = kotlin.jvm.internal.Intrinsics.areEqual(codingProfile.getTitle(), "");
                DateTimeSetupBinding dateTimeSetupBinding = profileCellHolder.binding;
                if (areEqual) {
                    StringBuilder titleBuilder = new StringBuilder();
                    titleBuilder.append(codingProfile.getRes());
                    titleBuilder.append(' ');
                    titleBuilder.append(codingProfile.getFps());
                    titleBuilder.append("fps ");
                    titleBuilder.append(codingProfile.getKbps());
                    titleBuilder.append("kbps");
                    // The generated title is written back into the profile held in items, so later
                    // binds of this row take the else branch.
                    codingProfile.setTitle(titleBuilder.toString());
                    TextView textView = (TextView) dateTimeSetupBinding.text;
                    // The label is assembled again from the same parts, so the text shown equals
                    // the stored title.
                    StringBuilder labelBuilder = new StringBuilder();
                    labelBuilder.append(codingProfile.getRes());
                    labelBuilder.append(' ');
                    labelBuilder.append(codingProfile.getFps());
                    labelBuilder.append("fps ");
                    labelBuilder.append(codingProfile.getKbps());
                    labelBuilder.append("kbps");
                    textView.setText(labelBuilder.toString());
                } else {
                    ((TextView) dateTimeSetupBinding.text).setText(codingProfile.getTitle());
                }
                // Variant 4 reaches ItemClickListener's default branch, which passes the row
                // position to the listener.
                profileCellHolder.itemView.setOnClickListener(new ItemClickListener(this, position, 4));
                return;
            default:
                StreamSelectViewHolder streamSelectViewHolder = (StreamSelectViewHolder) holder;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(streamSelectViewHolder, "holder");
                IconLabelBinding iconLabelBinding = streamSelectViewHolder.binding;
                iconLabelBinding.label.setText(((MobileRecord) this.items.get(position)).getFilename());
                // records without a local path are offered for download, the rest for playback
                if (kotlin.text.StringsKt.isBlank(((MobileRecord) this.items.get(position)).getPath())) {
                    // Whitespace-only paths count as blank too and get the download icon.
                    iconLabelBinding.icon.setImageResource(R.drawable.ic_download_file);
                    iconLabelBinding.icon.setOnClickListener(new RecordClickListener(this, position, 0));
                    return;
                } else {
                    iconLabelBinding.icon.setImageResource(R.drawable.ic_play_arrow);
                    iconLabelBinding.icon.setOnClickListener(new RecordClickListener(this, position, 1));
                    return;
                }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.variant) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
                // Inflated with attachToRoot false because RecyclerView attaches the row itself.
                View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewer_item_server_cell, parent, false);
                // Holds the id being looked up, so the exception below names the first required
                // child that is absent.
                int missingId = R.id.server_name;
                TextView textView = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(inflated, R.id.server_name);
                if (textView != null) {
                    return new ServerCellHolder(new DateTimeSetupBinding(20, (LinearLayout) inflated, textView));
                }
                // A layout without the required child fails here with its resource name in the
                // message, instead of failing later on a null view.
                throw new NullPointerException("Missing required view with ID: ".concat(inflated.getResources().getResourceName(missingId)));
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
                View inflated2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_list, parent, false);
                int missingId2 = R.id.tvIp;
                TextView textView2 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(inflated2, R.id.tvIp);
                if (textView2 != null) {
                    // Advanced before the second lookup so the message names tvMac when only that
                    // view is missing.
                    missingId2 = R.id.tvMac;
                    TextView textView3 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(inflated2, R.id.tvMac);
                    if (textView3 != null) {
                        return new DeviceViewHolder(new SetupPanelBinding((ConstraintLayout) inflated2, textView2, textView3));
                    }
                }
                throw new NullPointerException("Missing required view with ID: ".concat(inflated2.getResources().getResourceName(missingId2)));
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
                View inflated3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_encoder_profile, parent, false);
                int missingId3 = R.id.profile;
                // The profile ImageView is only checked for presence, and the binding keeps just
                // the name TextView.
                ImageView imageView = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(inflated3, R.id.profile);
                if (imageView != null) {
                    missingId3 = R.id.profile_name;
                    TextView textView4 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(inflated3, R.id.profile_name);
                    if (textView4 != null) {
                        return new ProfileCellHolder(new DateTimeSetupBinding(19, (ConstraintLayout) inflated3, textView4));
                    }
                }
                throw new NullPointerException("Missing required view with ID: ".concat(inflated3.getResources().getResourceName(missingId3)));
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
                View inflated4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recordings_cell, parent, false);
                int missingId4 = R.id.fileTv;
                TextView textView5 = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(inflated4, R.id.fileTv);
                if (textView5 != null) {
                    // Updated before the icon lookup so a missing ivFile is reported by its own
                    // name.
                    missingId4 = R.id.ivFile;
                    ImageView imageView2 = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(inflated4, R.id.ivFile);
                    if (imageView2 != null) {
                        return new StreamSelectViewHolder(new IconLabelBinding((ConstraintLayout) inflated4, textView5, imageView2));
                    }
                }
                throw new NullPointerException("Missing required view with ID: ".concat(inflated4.getResources().getResourceName(missingId4)));
        }
    }
}
