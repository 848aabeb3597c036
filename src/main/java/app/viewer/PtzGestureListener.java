package app.viewer;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import app.playback.UserPermission;

/**
 * Turns a touch on the video surface into a pan/tilt move scaled by distance from the centre.
 * Touches are dropped unless the permission mask has the PTZ control bit.
 */
public final class PtzGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ViewerViewModel model;
    public final SurfaceView surface;

    public PtzGestureListener(ViewerViewModel model, SurfaceView surfaceView) {
        Intrinsics.checkNotNullParameter(surfaceView, "surfaceView");
        this.model = model;
        this.surface = surfaceView;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        handleTouch(motionEvent);
        // Returning true claims the gesture so the GestureDetector keeps delivering its later
        // events.
        return true;
    }

    public final void handleTouch(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "e");
        Object permissionMask = this.model.permissionsData.getValue();
        Intrinsics.checkNotNull(permissionMask);
        // permissions must hold a value; a null throws on unboxing.
        int mask = ((Number) permissionMask).intValue();
        UserPermission permission = UserPermission.PTZ_CONTROL;
        Intrinsics.checkNotNullParameter(permission, "permission");
        // permission values are 1-based bit positions in the mask
        if ((mask & 1 << permission.getValue() - 1) == 0) {
            return;
        }
        View view = this.surface;
        // The touch is relative to the view, so its own width and height give the centre, wherever
        // the view lies in its parent.
        int width = view.getWidth();
        int height = view.getHeight();
        // speeds in percent of the half size, measured from the view's centre
        int x = (int)((motionEvent.getX() > width / 2) ?
                (100 * ((motionEvent.getX() - (width / 2)) / (width / 2))) :
                (-100 * (((width / 2) - motionEvent.getX()) / (width / 2)))
        );
        int y = (int)((motionEvent.getY() > height / 2) ?
                (-100 * ((motionEvent.getY() - (height / 2)) / (height / 2))) :
                (100 * (((height / 2) - motionEvent.getY()) / (height / 2)))
        );

        // Values from -10 to 10 count as zero, so small offsets near the centre do not move the
        // camera on that axis.
        if(x >= -10 && x < 11) x = 0;
        if(y >= -10 && y < 11) y = 0;
        if(x == 0 && y == 0) return; // both axes inside the dead zone
        model.sendPtzMove(x, y, 0);
    }
}
