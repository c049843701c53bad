/*
 * Appends a filter to an image frame's filter chain in the operation manager and runs filtering
 * for it. Undo removes that filter and filters the frame again.
 */
package com.telnorix.manager.commands;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.OperationManager;
import com.telnorix.plugin.common.ImageFrame;

public class AddFilterUC extends AbstractCommand<ImageFrame> {

    private static final long serialVersionUID = 1L;

    private Filter filter;
    private String type;

    public AddFilterUC(ImageFrame iif, Filter filter) {
        super(iif, "Filter added", "com_filter.png");

        this.filter = filter;
    }

    @Override
    public void execute() {
        OperationManager.getInstance().addFilter(iif, filter);
        // The new filter sits last in the chain, so its index is the size minus one: with two
        // filters already there it is 2.
        int index = OperationManager.getInstance().getFiltersSubList(iif).size() - 1;
        OperationManager.getInstance().filter(iif, index);
    }

    @Override
    public void undo() {
        OperationManager.getInstance().removeFilter(iif, filter);
        OperationManager.getInstance().filter(iif);
    }

    @Override
    public void redo() {
        execute();
    }

    /**
     * The label is read from the filter on each call.
     */
    public String getType() {
        return filter.getLabel();
    }

    public Filter getFilter() {
        return filter;
    }

}
