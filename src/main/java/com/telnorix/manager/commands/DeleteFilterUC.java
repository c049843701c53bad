package com.telnorix.manager.commands;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.ImageFrame;

/**
 * Removes a filter from a frame's chain; undo adds the same filter back.
 */
public class DeleteFilterUC extends AbstractCommand<ImageFrame> {

    private static final long serialVersionUID = 1L;

    private Filter filter;

    public DeleteFilterUC(ImageFrame iif, Filter filter) {
        super(iif, "Delete filter", "com_filter.png");

        this.filter = filter;
    }

    @Override
    public void execute() {
        if (filter.getBufferedImageOp() instanceof AbstractOp) {
            ((AbstractOp) filter.getBufferedImageOp()).removingFilter();
        }
        OperationManager.getInstance().removeFilter(iif, filter);
        OperationManager.getInstance().filter(iif);
    }

    @Override
    public void undo() {
        // The filter is added back through addFilter, with no index given, before the chain is
        // filtered again.
        OperationManager.getInstance().addFilter(iif, filter);
        OperationManager.getInstance().filter(iif);
    }

    @Override
    public void redo() {
        execute();
    }
}
