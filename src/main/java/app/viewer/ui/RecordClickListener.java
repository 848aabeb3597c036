/*
 * Click handler for a record row: it reads the record's filename at the moment of the click and
 * passes filename, position and a Boolean flag to the adapter's listener.
 */
package app.viewer.ui;

import android.view.View;

import com.videosoft.android.combined.model.MobileRecord;

public final class RecordClickListener implements View.OnClickListener {

    public final int id;
    public final ViewerListAdapter owner;
    public final int position;

    public RecordClickListener(ViewerListAdapter owner, int position, int id) {
        this.id = id;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        ViewerListAdapter owner0 = this.owner;

        String filename = ((MobileRecord) (owner0.items).get(position)).getFilename();
        // id 0 passes false and any other id passes true; the flag is the only thing that differs
        // between the two branches.
        switch (id) {
            case 0:
                ((kotlin.jvm.functions.Function3) owner0.listener).invoke(filename, position, Boolean.FALSE);
                return;
            default:
                ((kotlin.jvm.functions.Function3) owner0.listener).invoke(filename, position, Boolean.TRUE);
                return;
        }
    }
}
