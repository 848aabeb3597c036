/*
 * Timer task that, when run on its Timer thread, calls stopPtz on the view model with the forced
 * flag given at construction.
 */
package app.viewer;

import java.util.TimerTask;

public final class ScheduledRefreshTask extends TimerTask {
    public final boolean forced;
    public final ViewerViewModel viewModel;

    public ScheduledRefreshTask(ViewerViewModel viewModel, boolean forced) {
        this.viewModel = viewModel;
        this.forced = forced;
    }

    @Override
    public final void run() {
        this.viewModel.stopPtz(this.forced);
    }
}
