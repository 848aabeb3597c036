/*
 * Keeps the login form's fields in step with observed LiveData values, with kind choosing which
 * field an observed value drives. The targets are the second dropdown's option list, its selected
 * text, the port, the encryption mode and the host. Each branch writes into the fragment's
 * binding; all but the list branch check it with checkNotNull and throw if it is null.
 */
package app.encoder2;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;

import androidx.lifecycle.Observer;

import androidx.appcompat.R;
import com.videosoft.android.encoder.view.LoginEncoderFragment;
import com.videosoft.android.viewer.model.VIDServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ui.EncryptionModes;
import app.ui.binding.FormBinding;

public final class LoginFieldObserver implements Observer {
    /**
     * 0 stream id list for the second dropdown, 1 second dropdown text, 2 port in the second
     * input, 3 encryption mode index, any other value the first input's text.
     */
    public final int kind;
    public final LoginEncoderFragment fragment;

    public LoginFieldObserver(LoginEncoderFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        switch (this.kind) {
            case 0: {
                // Runs on every emission of the server list; an empty list yields a dropdown with
                // no options.
                List<VIDServer> it = (List)o;
                LoginEncoderFragment owner = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                Context applicationContext = owner.requireContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
                // Capacity is the list size, or 10 when the source size is unknown; one stream id
                // is collected per server, in list order.
                List list = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(it, 10));
                Iterator iterator = it.iterator();

                while(iterator.hasNext()) {
                    VIDServer listData = (VIDServer)iterator.next();
                    list.add(listData.getStreamid());
                }

                // The same spinner dropdown layout serves as both item and drop-down view; a new
                // adapter replaces the old one on each emission.
                ArrayAdapter arrad = new ArrayAdapter(applicationContext, R.layout.support_simple_spinner_dropdown_item, list);
                arrad.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                ((AutoCompleteTextView) owner.binding.secondDropdown).setAdapter(arrad);
                return;
            }
            case 1: {
                String secondDD = (String)o;
                LoginEncoderFragment owner = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                // Null, or text for which StringsKt.isBlank returns true, clears the dropdown instead of
                // leaving the previous value showing.
                if (secondDD != null && !kotlin.text.StringsKt.isBlank(secondDD)) {
                    FormBinding binding = owner.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(binding);
                    ((AutoCompleteTextView)binding.secondDropdown).setText((CharSequence)secondDD);
                } else {
                    FormBinding binding = owner.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(binding);
                    ((AutoCompleteTextView)binding.secondDropdown).setText((CharSequence)"");
                }

                return;
            }
            case 2: {
                String savedPort = (String)o;
                LoginEncoderFragment owner = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                // Null, blank or "0" fall back to 7978: an observed "0" shows 7978, while "8080"
                // shows 8080.
                if (savedPort != null && !kotlin.text.StringsKt.isBlank(savedPort) && !kotlin.jvm.internal.Intrinsics.areEqual(savedPort, "0")) {
                    FormBinding binding = owner.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(binding);
                    ((EditText)binding.secondInput).setText((CharSequence)savedPort);
                } else {
                    FormBinding binding = owner.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(binding);
                    ((EditText)binding.secondInput).setText("7978");
                }

                return;
            }
            case 3: {
                Integer it = (Integer)o;
                LoginEncoderFragment owner = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                ArrayAdapter arrad = owner.adapter;
                // Filtering with a null constraint restores the adapter's full option list,
                // clearing any narrowing left from earlier typing; it runs again after the text is
                // set.
                if (arrad != null) {
                    Filter filter = arrad.getFilter();
                    if (filter != null) {
                        filter.filter(null);
                    }
                }

                FormBinding binding = owner.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(binding);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
                ((AutoCompleteTextView)binding.firstDropdown).setText((CharSequence)EncryptionModes.encryptionModes.get(it), false);
                ArrayAdapter refreshedAdapter = owner.adapter;
                if (refreshedAdapter != null) {
                    Filter refreshedFilter = refreshedAdapter.getFilter();
                    if (refreshedFilter != null) {
                        refreshedFilter.filter(null);
                    }
                }

                return;
            }
            default: {
                String savedHost = (String)o;
                LoginEncoderFragment owner = this.fragment;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                FormBinding binding = owner.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(binding);
                ((EditText)binding.firstInput).setText((CharSequence)savedHost);
            }
        }
    }
}
