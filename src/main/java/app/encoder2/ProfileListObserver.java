/*
 * Feeds the coding profile screen from two observed values. Kind 0 takes the profile list and
 * refreshes both the recycler adapter and the profile dropdown; any other kind takes the index of
 * the active profile and shows its title in the dropdown. The index branch relies on the dropdown
 * adapter that the list branch stores in owner.arrad, so a non-empty list must arrive first or it
 * throws UninitializedPropertyAccessException.
 */
package app.encoder2;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.lifecycle.Observer;

import androidx.appcompat.R;
import com.videosoft.android.encoder.model.CodingProfile;
import com.videosoft.android.encoder.view.EncoderSettingProfilesFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.ui.panels.CodingProfilesBinding;
import app.viewer.ui.ViewerListAdapter;

public final class ProfileListObserver implements Observer {
    public final int kind;
    public final EncoderSettingProfilesFragment fragment;

    public ProfileListObserver(EncoderSettingProfilesFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        ArrayAdapter arrAd;
        switch (this.kind) {
            case 0: {
                List<CodingProfile> it = (List)o;
                EncoderSettingProfilesFragment owner = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
                // An empty list changes nothing, leaving the previous rows and dropdown options in
                // place.
                if (!it.isEmpty()) {
                    ViewerListAdapter listAdapter = owner.profileRVAdapter;
                    if (listAdapter == null) {
                        // profileRVAdapter is a late-initialized property; reaching here before it
                        // is set throws.
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("profileRVAdapter");
                        throw null;
                    }

                    ArrayList items = listAdapter.items;
                    // The adapter's own item list is cleared and refilled in place, then a full
                    // refresh is requested.
                    items.clear();
                    items.addAll((Collection)it);
                    listAdapter.notifyDataSetChanged();
                    Context context = owner.requireContext();
                    List titles = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(it, 10));
                    Iterator iterator = it.iterator();

                    while(iterator.hasNext()) {
                        CodingProfile profile = (CodingProfile)iterator.next();
                        titles.add(profile.getTitle());
                    }

                    // A new dropdown adapter of titles, one per profile in list order, is created
                    // on each non-empty list and stored so the index branch can reuse it.
                    owner.arrad = arrAd = new ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, titles);
                    arrAd.getFilter().filter(null);
                    CodingProfilesBinding binding = owner.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(binding);
                    ArrayAdapter arrad = owner.arrad;
                    if (arrad != null) {
                        ((AutoCompleteTextView)binding.profileDropdown).setAdapter(arrad);
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("arrad");
                        throw null;
                    }
                }

                return;
            }
            default: {
                Integer it = (Integer)o;
                EncoderSettingProfilesFragment owner = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                arrAd = owner.arrad;
                if (arrAd != null) {
                    arrAd.getFilter().filter(null);
                    CodingProfilesBinding binding = owner.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(binding);
                    List profiles = owner.viewModel().activeSettings.getProfiles();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
                    // The index is looked up in activeSettings' profiles, not in the last observed
                    // list; an index outside that list throws IndexOutOfBoundsException.
                    String title = ((CodingProfile)profiles.get(it)).getTitle();
                    ((AutoCompleteTextView)binding.profileDropdown).setText((CharSequence)title);
                    ArrayAdapter refreshedAdapter = owner.arrad;
                    if (refreshedAdapter != null) {
                        refreshedAdapter.getFilter().filter(null);
                        return;
                    }

                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("arrad");
                    throw null;
                }

                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("arrad");
                throw null;
            }
        }
    }
}
