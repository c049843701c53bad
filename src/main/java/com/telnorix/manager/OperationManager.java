/*
 * Keeps one shared, process-wide store of per-frame state: each frame's undo and redo commands,
 * its list of images, its tools, filters and features, plus the listeners told about frame,
 * command and progress changes. A command runs through executeCommand and is pushed onto that
 * frame's stack. undo pops it into a one-slot redo store, and redo pushes it back. filter() drops
 * the images after a chosen position and reruns the frame's filters from there, either on the
 * calling thread or on a five-thread pool. frameClosed removes every per-frame entry, so a closed
 * frame leaves nothing behind in any map.
 */
package com.telnorix.manager;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.manager.commands.NewImageUC;
import com.telnorix.manager.commands.UndoableCommand;
import com.telnorix.manager.events.ActiveFrameChangeEvent;
import com.telnorix.manager.events.ActiveFrameChangeListener;
import com.telnorix.manager.events.ProgressChangeEvent;
import com.telnorix.manager.events.ProgressChangeListener;
import com.telnorix.manager.events.WAbstractListener;
import com.telnorix.manager.events.WChangeEvent;
import com.telnorix.manager.events.WChangeListener;
import com.telnorix.manager.events.WComponentList;
import com.telnorix.plugin.camera.PreviewInternalFrame;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.plugin.common.InternalFrame;
import com.telnorix.ui.ImageInternalFrame;
import com.telnorix.ui.components.AbstractWComponent;
import com.telnorix.ui.components.AnnotationComponent;
import com.telnorix.ui.components.MeasureComponent;
import com.telnorix.ui.components.SelectionComponent;
import com.telnorix.ui.components.ToolComponent;
import com.telnorix.ui.components.edges.EdgeComponent;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * The class <b>OperationManager</b> is a mediator that controls and facilitates communication between different components of the program
 */
public class OperationManager {

    private Logger logger = Logger.getLogger(getClass());

    // Maintains a removable list of commands for undo/redo
    private ConcurrentHashMap<InternalFrame, Stack<UndoableCommand>> commandHistory = new ConcurrentHashMap<InternalFrame, Stack<UndoableCommand>>();

    // Keeps track of the most recently undone command in case we need to redo it
    private ConcurrentHashMap<InternalFrame, UndoableCommand> lastCommand = new ConcurrentHashMap<InternalFrame, UndoableCommand>();

    // Adds tools and their listeners to corresponding lists, keyed by the frame
    public WComponentList<MeasureComponent, WChangeListener> measureComponents = new WComponentList<MeasureComponent, WChangeListener>();
    public WComponentList<SelectionComponent, WChangeListener> selectionComponents = new WComponentList<SelectionComponent, WChangeListener>();
    public WComponentList<AnnotationComponent, WChangeListener> annotationComponents = new WComponentList<AnnotationComponent, WChangeListener>();
    public WComponentList<Filter, WChangeListener> filters = new WComponentList<Filter, WChangeListener>();
    public WComponentList<AbstractWComponent, WChangeListener> features = new WComponentList<AbstractWComponent, WChangeListener>();

    /**
     * Per-frame image list whose entry 0 is the base image: updateImage replaces it and
     * mergeActiveFrame puts the merged result there. filter() treats entry k as the input to
     * filter k and discards the entries after k before rerunning.
     */
    private ConcurrentHashMap<ImageFrame, List<BufferedImage>> images = new ConcurrentHashMap<ImageFrame, List<BufferedImage>>();

    /**
     * Fired after every successful execute, undo and redo, with the frame as the event source.
     */
    public WAbstractListener<WChangeListener> commandListeners = new WAbstractListener<WChangeListener>();

    /**
     * Plain lists; the add, remove and fire methods are all synchronized on this instance, so
     * registering a listener cannot interleave with a firing loop run from another thread.
     */
    private List<ActiveFrameChangeListener> frameListeners = new ArrayList<ActiveFrameChangeListener>();
    private List<ProgressChangeListener> progressListeners = new ArrayList<ProgressChangeListener>();

    /**
     * Null until setActiveFrame and again after fireNoImageFrameOpenedEvent; the active-frame
     * image methods and mergeActiveFrame require it to be set and to have images.
     */
    private ImageFrame activeFrame = null;

    /**
     * Non-blocking filter runs are queued here in FIFO order, so at most five filter processes run
     * at the same time.
     */
    private ThreadPool processor = new ThreadPool(5);

    /**
     * Only the most recently started process is remembered, so stopFilterProcess can reach only
     * that one.
     */
    private FilterProcess lastActiveFilterProcess = null; //Kept for interrupting if necessary.

    private boolean filterInOrder = false; //Set while a command list replays: each filtering ends before the next command.

    /**
     * Gates the frame-changed, modified, closed and progress events; fireNoImageFrameOpenedEvent
     * ignores it.
     */
    private boolean notifyListeners = true;

    /**
     * Set only through its setter and cleared by fireNoImageFrameOpenedEvent.
     */
    private boolean imageAvailable = false;
    private boolean featureSelected = false;

    /**
     * Indices into the active frame's feature list, read by getSelectedFeatures.
     */
    private List<Integer> selectedFeatureIndices = new ArrayList<Integer>();

    /**
     * The holder class is initialized by the JVM only on the first getInstance call, which gives
     * lazy, thread-safe creation without locking.
     */
    private static class SingletonHolder {
        public final static OperationManager SINGLETONINSTANCE = new OperationManager();
    }

    public static OperationManager getInstance() {
        return SingletonHolder.SINGLETONINSTANCE;
    }

    private OperationManager() { }

    /**
     * With no active frame the command is stored under a null key, which ConcurrentHashMap rejects
     * with a NullPointerException.
     */
    public void executeCommandOnActiveFrame(UndoableCommand uc) {
        // The frame is set before the command runs, so execute() can already use it.
        uc.setFrame(activeFrame);
        executeCommand(activeFrame, uc);
    }

    /**
     * Pushes the command onto the frame's history before running it, so a command that throws from
     * execute() stays in the history and listeners are not told. A new command drops the frame's
     * undone command, which no longer fits on top of it.
     */
    public void executeCommand(InternalFrame iif, UndoableCommand uc) {

        lastCommand.remove(iif);
        if (!commandHistory.containsKey(iif))
        {
            // The first command of a frame sits at index 0, where getNewImageCommand looks for a
            // NewImageUC; if it is on top of the stack, undo does not pop it.
            Stack<UndoableCommand> list = new Stack<UndoableCommand>();
            list.add(uc);
            commandHistory.put(iif, list);
        }
        else
            commandHistory.get(iif).add(uc);

        uc.execute();
        // Fired only after execute() returns, so listeners see the new state.
        commandListeners.fireChangeEvent(new WChangeEvent(iif));
    }

    public void undo(InternalFrame iif) {

        try {
            // An empty stack makes peek throw EmptyStackException, which the generic catch logs. A
            // NewImageUC on top is never undone. Example: for the stack [NewImageUC, A], the first
            // undo pops A and a second undo does nothing.
            if (commandHistory.containsKey(iif) && !(commandHistory.get(iif).peek() instanceof NewImageUC))
            {
                // Begin by removing the command to undo
                lastCommand.put(iif, commandHistory.get(iif).pop());
                // If undo() throws, the command is already off the stack and stays in lastCommand,
                // and no change event fires.
                lastCommand.get(iif).undo();
                commandListeners.fireChangeEvent(new WChangeEvent(iif));
            }
        } catch (UnsupportedOperationException e) {
            logger.debug(e);
        } catch (Exception e) {
            logger.debug(e);
        }
    }

    public void redo(InternalFrame iif) {

        // Redo needs both a history and an undone command; executeCommand clears the undone
        // command, so redo after a new command does nothing.
        if (commandHistory.containsKey(iif) && lastCommand.containsKey(iif))
        {
            try {
                // The command goes back onto the history only if redo() returns normally; if it
                // throws, it stays in lastCommand and can be retried. Commands that the redo
                // executes itself have already dropped it from lastCommand.
                UndoableCommand uc = lastCommand.get(iif);
                uc.redo();
                lastCommand.remove(iif);
                commandHistory.get(iif).push(uc);
                commandListeners.fireChangeEvent(new WChangeEvent(iif));
            } catch (UnsupportedOperationException e) {
                logger.debug(e);
            } catch (Exception e) {
                logger.debug(e);
            }
        }
    }

    /**
     * Returns the frame's stack itself, or null if no command ever ran for that frame.
     */
    public Stack<UndoableCommand> getCommandHistory(InternalFrame iif)
	{
		return commandHistory.get(iif);
	}

    public void showImage(ImageFrame iif, int imageSequenceId) {
        try {
            // imageSequenceId indexes the frame's image list, with 0 as the base image; only an
            // out-of-range index is absorbed.
            iif.setImage(images.get(iif).get(imageSequenceId));
        } catch (IndexOutOfBoundsException e) {
            // Index out of range for this image: nothing is shown
        }
    }

	public void showLastImage(ImageInternalFrame iif) {
        // Shows the newest entry, which after filtering is the output of the last filter.
        iif.setImage(getLastImage(iif));
    }

	public void addImage(ImageFrame iif, BufferedImage img) {

		// The first image added for a frame creates its list, so the image becomes entry 0.
		if (!images.containsKey(iif)) {
			List<BufferedImage> list = new ArrayList<BufferedImage>();
			list.add(img);
			images.put(iif, list);
		}
		else
		{
			images.get(iif).add(img);
		}
	}

	public void updateImage(ImageFrame iif, BufferedImage img) {

		// Replaces only the base image and keeps the filtered ones; the modified event fires even
		// when the frame has no image list.
		if (images.containsKey(iif))
			images.get(iif).set(0, img);

		fireActiveFrameModifiedEvent(iif);
	}

	public void addNewImage(ImageFrame iif, BufferedImage img) {

		// Unlike addImage, this does nothing for a frame that has no list yet.
		if (images.containsKey(iif))
			images.get(iif).add(img);
	}

    public void removeImage(ImageFrame iif, BufferedImage img)
    {
        // Removes the first entry equal to img; later images shift down by one position.
        images.get(iif).remove(img);
    }

    public BufferedImage getLastImage(ImageFrame iif)
	{
		// An empty list makes size()-1 equal -1, which throws IndexOutOfBoundsException.
		return images.get(iif).get(images.get(iif).size()-1);
	}

    public BufferedImage getFirstImage(ImageFrame iif)
	{
		return images.get(iif).get(0);
	}

    public BufferedImage getActiveFrameLastImage()
	{
		return images.get(activeFrame).get(images.get(activeFrame).size()-1);
	}

    public BufferedImage getActiveFrameFirstImage()
	{
		return images.get(activeFrame).get(0);
	}

    public void addTool(InternalFrame iif, ToolComponent tc) {

        // A tool that is none of these three types is not stored anywhere.
        if (tc instanceof MeasureComponent) {
		    measureComponents.addComponent(iif, (MeasureComponent)tc);
        }
		else if (tc instanceof SelectionComponent) {
			selectionComponents.addComponent(iif, (SelectionComponent)tc);
        } else if (tc instanceof AnnotationComponent) {
            annotationComponents.addComponent(iif, (AnnotationComponent)tc);
        }
    }

    public void removeTool(InternalFrame iif, ToolComponent tc) {

        if (tc instanceof MeasureComponent) {
        	measureComponents.removeComponent(iif, (MeasureComponent)tc);
        }
        else if (tc instanceof SelectionComponent) {
            selectionComponents.removeComponent(iif, (SelectionComponent)tc);
        } else if (tc instanceof AnnotationComponent) {
            annotationComponents.removeComponent(iif, (AnnotationComponent)tc);
        }
    }

    public void addFilter(ImageFrame iif, Filter filter) {
        filters.addComponent(iif, filter);
    }

    public void removeFilter(ImageFrame iif, Filter filter) {
        filters.removeComponent(iif, filter);
    }

	public void filterActiveFrame() {
		filter(activeFrame, 0);
	}

	public void filterActiveFrame(int index) {
		filter(activeFrame, index);
	}

	public void filterActiveFrame(int index, boolean update) {
		filter(activeFrame, index, update, false);
	}

	public void filter(ImageFrame iif) {
		filter(iif, 0);
	}

	public void filter(ImageFrame iif, int index)
	{
		filter(iif, index, true, false);
	}

	public void filter(ImageFrame iif, int index, boolean update, boolean blocking)
	{
		// Every Throwable raised during setup is swallowed, and in blocking mode so is anything
		// thrown by the run itself, for example a frame that has filters but no image list.
		try {
			// A frame without registered filters keeps its images untouched.
			if (!filters.containsFrame(iif)) return;
			// A stopped run keeps fewer images than filters; the chain then goes on from the last one.
			index = Math.min(index, images.get(iif).size() - 1);

			// Example: with three filters and images [orig, f1, f2, f3], filter(iif, 1) keeps
			// [orig, f1] and reruns filters 1 and 2 on f1. After a stopped run that left [orig,
			// f1], index 2 becomes min(2, 1) = 1, so the run goes on from f1 with filters 1 and 2.
			images.get(iif).subList(index+1, images.get(iif).size()).clear(); //Remove any we already filtered.
			// apply the filters from index onwards
			List<Filter> filterList = filters.get(iif).subList(index, filters.get(iif).size());

			// filterList is a view onto the frame's filter list, not a copy. The process is
			// recorded before it starts, so stopFilterProcess can reach it while it runs.
			FilterProcess filterProcess = new FilterProcess(filterList, images.get(iif).get(index), iif, true, update);
			lastActiveFilterProcess = filterProcess;
			// Synchronous runs execute on the caller's thread, so filtering is finished when this
			// method returns.
			if (blocking || filterInOrder)
			{
				filterProcess.run();
			}
			else
			{
				processor.submit(filterProcess);
			}
		} catch (Throwable th) {
			// Failures while setting up the filtering are ignored
		}
	}

	public void setFilterInOrder(boolean filterInOrder) {
		this.filterInOrder = filterInOrder;
	}

	public void stopFilterProcess() {
		// Only a worker that is currently running this exact process is interrupted, and the pool
		// starts a replacement for it. A queued or finished process is not affected. Progress is
		// reported as 1.0 for the active frame, whichever frame the process belonged to.
		processor.interruptWorker(lastActiveFilterProcess);
		fireProgressChangeEvent(activeFrame, 1.0);
	}

    public void mergeActiveFrame()
    {
		// Keeps the latest generated image and makes it the original image.
		BufferedImage lastImage = images.get(activeFrame).get(images.get(activeFrame).size()-1);
		images.get(activeFrame).clear();
		images.get(activeFrame).add(0,lastImage);

		// Remove all filters since they are now merged to the raw image
		filters.clear(activeFrame);
		
    	fireActiveFrameModifiedEvent(activeFrame);
    }

    public void addFeature(InternalFrame iif, AbstractWComponent feature) {
        features.addComponent(iif, feature);
    }

    public void addAllFeatures(InternalFrame iif, List<AbstractWComponent> featureList) {
    	features.addAllComponents(iif, featureList);
    }

	public void removeFeature(InternalFrame iif, AbstractWComponent feature)
	{
		features.removeComponent(iif, feature);
	}

    public List<MeasureComponent> getMeasureComponents(InternalFrame iif) {
        return measureComponents.get(iif);
    }

	public List<SelectionComponent> getSelectionComponents(InternalFrame iif) {
        return selectionComponents.get(iif);
    }

	public List<AnnotationComponent> getAnnotationComponents(InternalFrame iif) {
        return annotationComponents.get(iif);
    }

    public List<Filter> getFiltersSubList(ImageFrame iif) {
		return filters.get(iif);
	}

	/**
	 * Returns the frame's feature list, which can hold other components besides edges.
	 */
	public List<AbstractWComponent> getEdgesSubList(InternalFrame iif) {
		return features.get(iif);
	}

	public List<ToolComponent> getToolsSubList(InternalFrame iif)
	{
		// Builds a new list on each call, with measure, then selection, then annotation tools;
		// features are not included.
		List<ToolComponent> tools = new ArrayList<ToolComponent>();
		if (measureComponents.containsFrame(iif))
			tools.addAll(measureComponents.get(iif));
		
		if (selectionComponents.containsFrame(iif))
			tools.addAll(selectionComponents.get(iif));

        if (annotationComponents.containsFrame(iif))
            tools.addAll(annotationComponents.get(iif));
		
		return tools;		
	}

    /**
     * Clear the subList associated with the doc
     * @param iif - doc for which to remove the sublist
     */
	public void clearToolsSubList(InternalFrame iif)
	{
		// Lists are emptied in place and stay registered for the frame; unlike getToolsSubList,
		// the features are cleared too.
		if (measureComponents.containsFrame(iif))
			measureComponents.get(iif).clear();
		
		if (selectionComponents.containsFrame(iif))
			selectionComponents.get(iif).clear();

        if (annotationComponents.containsFrame(iif))
            annotationComponents.get(iif).clear();
		
		if (features.containsFrame(iif))
			features.get(iif).clear();
	}

	public NewImageUC getNewImageCommand(ImageInternalFrame iif) {

        NewImageUC uc = null;

        // A frame without a history yields null.
        if (!commandHistory.containsKey(iif))
            return uc;

        try {
            // A stack whose bottom is not a NewImageUC throws ClassCastException, and an empty
            // stack throws ArrayIndexOutOfBoundsException; both are caught, and null is returned.
            uc = (NewImageUC) commandHistory.get(iif).get(0);
        } catch (Exception e) {
            logger.debug("This image might have been opened differently than with a NewImageUC");
        }

        return uc;
    }

    public List<Integer> getSelectedFeaturesIndex() {
        return selectedFeatureIndices;
    }

    public void setSelectedFeaturesIndex(List<Integer> selectedFeatures) {
        // Stores the caller's list itself, so later changes the caller makes to it show through
        // here.
        this.selectedFeatureIndices = selectedFeatures;
    }

    public List<EdgeComponent> getSelectedFeatures() {

        List<EdgeComponent> selectedComponents = new ArrayList<EdgeComponent>();

        for (Integer index : selectedFeatureIndices) {
            // Indices refer to the active frame's feature list and are not checked; an index out
            // of range throws here. Point clouds are no edges, so they are left out.
            AbstractWComponent feature = features.get(activeFrame).get(index);
            if (feature instanceof EdgeComponent) {
                selectedComponents.add((EdgeComponent) feature);
            }
        }

        return selectedComponents;
    }

	public void frameClosed(InternalFrame iif) {

        measureComponents.removeFrame(iif);
        selectionComponents.removeFrame(iif);
        features.removeFrame(iif);
        filters.removeFrame(iif);
        annotationComponents.removeFrame(iif);

		if (commandHistory.containsKey(iif))
        {
            // Clearing before removal also empties the stack for any caller that still holds it
            // from getCommandHistory.
            commandHistory.get(iif).clear();
            commandHistory.remove(iif);
        }
        
        if (images.containsKey(iif))
        {
            images.get(iif).clear();
            images.remove(iif);
        }

        // Only closing the active frame fires the closed event; activeFrame itself is not reset
        // here.
        if ((iif instanceof ImageFrame) && iif.equals(activeFrame))
            fireActiveFrameClosedEvent((ImageFrame)iif);

        iif = null;

        // Asks the JVM to reclaim the dropped images now; System.gc is only a hint.
        System.gc();
	}

	public void setActiveFrame(ImageFrame iif) {
		activeFrame = iif;
		// Listeners are told even when the same frame is set again.
		fireActiveFrameChangeEvent(iif);
	}

	public ImageFrame getActiveFrame() {
		return activeFrame;
	}

    public synchronized void addActiveFrameChangeListener( ActiveFrameChangeListener listener )
    {
        frameListeners.add(listener);
    }

    public synchronized void removeActiveFrameChangeListener( ActiveFrameChangeListener listener )
    {
        frameListeners.remove(listener);
    }

    private synchronized void fireActiveFrameChangeEvent( ImageFrame iif )
    {
		// A null argument falls back to activeFrame, which may itself be null; preview frames are
		// never announced.
		if (iif == null) iif = activeFrame;
        if (notifyListeners && !(iif instanceof PreviewInternalFrame)) // Don't notify Preview frame
        {
            ActiveFrameChangeEvent event = new ActiveFrameChangeEvent(iif);
            for (ActiveFrameChangeListener listener : frameListeners)
                listener.activeFrameChanged(event);
        }
    }

	public synchronized void fireActiveFrameModifiedEvent( ImageFrame iif )
    {
		if (iif == null) iif = activeFrame;
        if (notifyListeners && !(iif instanceof PreviewInternalFrame)) // Don't notify Preview frame
        {
            ActiveFrameChangeEvent event = new ActiveFrameChangeEvent(iif);
            for (ActiveFrameChangeListener listener : frameListeners) {
				listener.activeFrameModified(event);
			}
        }
    }

	private synchronized void fireActiveFrameClosedEvent( ImageFrame iif )
    {
		if (iif == null) iif = activeFrame;
        if (notifyListeners && !(iif instanceof PreviewInternalFrame)) // Don't notify Preview frame
        {
            ActiveFrameChangeEvent event = new ActiveFrameChangeEvent(iif);
            for (ActiveFrameChangeListener listener : frameListeners)
                listener.activeFrameClosed(event);
        }
    }

	public synchronized void fireNoImageFrameOpenedEvent()
	{
		// Resets the active frame, the undone commands of every frame and the image flag, and
		// notifies listeners even when notifyListeners is off.
		activeFrame = null;
        lastCommand.clear();
        imageAvailable = false;

        for (ActiveFrameChangeListener listener : frameListeners)
			listener.noImageFrameOpened();		
	}

	public synchronized void addProgressListener( ProgressChangeListener listener )
    {
        progressListeners.add(listener);
    }

    public synchronized void removeProgressChangeListener( ProgressChangeListener listener )
    {
        progressListeners.remove(listener);
    }

    public synchronized void fireProgressChangeEvent(InternalFrame iif, double progress)
    {
        if (notifyListeners) // Preview frames are notified too
        {
            ProgressChangeEvent event = new ProgressChangeEvent(iif, progress);
            for (ProgressChangeListener listener : progressListeners)
                listener.progressChanged(event);
        }
    }

    public boolean isUndoAvailable() {

        boolean available = false;

        try {
            // The bottom command is normally a NewImageUC that undo will not pop. Example: [N]
            // gives false and [N, A] gives true. A frame without history makes get return null,
            // and the catch leaves the result false.
            if (activeFrame != null && commandHistory.get(activeFrame).size() >= 2)
                available = true;
        } catch (Exception e) {
            // Just leave available to false
        }

        return available;
    }

    public boolean isRedoAvailable() {

        boolean available = false;

        try {
            if (activeFrame != null && lastCommand.containsKey(activeFrame))
                available = true;
        } catch (Exception e) {
            // Just leave available to false
        }

        return available;
    }

    public boolean isImageAvailable() {
        return imageAvailable;
    }

    public void setImageAvailable(boolean imageAvailable) {
        this.imageAvailable = imageAvailable;
    }

    public boolean isFeatureSelected() {
        return featureSelected;
    }

    public void setFeatureSelected(boolean featureSelected) {
        this.featureSelected = featureSelected;
    }

    /**
     * Toggles events for the five component lists and the command listeners; frame and progress
     * events are governed separately by notifyListeners.
     */
    public void enableAllFireEvents(boolean enable) {
        measureComponents.enableFireChangeEvent(enable);
        selectionComponents.enableFireChangeEvent(enable);
        annotationComponents.enableFireChangeEvent(enable);
        filters.enableFireChangeEvent(enable);
        features.enableFireChangeEvent(enable);
        commandListeners.enableFireChangeEvent(enable);
    }
}
