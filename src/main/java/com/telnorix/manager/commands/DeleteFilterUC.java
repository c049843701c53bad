package com.telnorix.manager.commands;

import com.telnorix.imaging.filters.AbstractOp;
import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.ImageFrame;

import java.util.List;

/**
 * Removes a filter from a frame's chain; undo puts the same filter back where it was.
 */
public class DeleteFilterUC extends AbstractCommand<ImageFrame> {

    private static final long serialVersionUID = 1L;

    private Filter filter;
    private int index;

    public DeleteFilterUC(ImageFrame iif, Filter filter) {
        super(iif, "Delete filter", "com_filter.png");

        this.filter = filter;
    }

    @Override
    public void execute() {
        index = OperationManager.getInstance().getFiltersSubList(iif).indexOf(filter);
        if (filter.getBufferedImageOp() instanceof AbstractOp) {
            ((AbstractOp) filter.getBufferedImageOp()).removingFilter();
        }
        OperationManager.getInstance().removeFilter(iif, filter);
        OperationManager.getInstance().filter(iif);
    }

    @Override
    public void undo() {
        // addFilter appends the filter; it is then moved back to its place before the chain is
        // filtered again.
        OperationManager.getInstance().addFilter(iif, filter);
        List<Filter> filters = OperationManager.getInstance().getFiltersSubList(iif);
        if (index >= 0) {
            filters.add(index, filters.remove(filters.size() - 1));
        }
        OperationManager.getInstance().filter(iif);
    }

    @Override
    public void redo() {
        execute();
    }
}
