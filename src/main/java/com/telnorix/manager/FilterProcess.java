/*
 * Runs a list of image filters in order on a worker thread, each filter taking the previous
 * output. With a frame, it reports progress through the OperationManager singleton and can add
 * each intermediate image to the frame. It then sets the final image on the frame and can announce
 * the change. The result can also be read through getFilteredImage.
 */
package com.telnorix.manager;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.plugin.common.ImageFrame;
import com.telnorix.services.RuntimeStatistics;
import com.telnorix.ui.ImageInternalFrame;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

public class FilterProcess implements Runnable{

	private Logger logger = Logger.getLogger(this.getClass());

	private List<Filter> filterList; 
	private BufferedImage image;
	private BufferedImage filteredImage;
	private ImageFrame iif;
	private boolean storeIntermediateSteps;
	private boolean spreadModification;

	public static boolean storeFilterRuntimeStatistics = Boolean.TRUE; 

	private long start;
	private long end;
	private int numberOfPixels;

	public FilterProcess(List<Filter> filterList, BufferedImage image){
		this(filterList, image, null,true, true);
	}

	public FilterProcess(List<Filter> filterList, BufferedImage image, ImageFrame iif){
		this(filterList, image, iif,true, true);
	}

	public FilterProcess(List<Filter> filterList, BufferedImage image, ImageFrame iif, boolean storeIntermediateSteps, boolean spreadModification){
		// A copy, since the given list is often a live view of the frame's filters, which may
		// change while this process waits in the pool.
		this.filterList = new ArrayList<>(filterList);
		this.image = image;
		this.iif = iif;
		this.storeIntermediateSteps = storeIntermediateSteps;
		this.spreadModification = spreadModification;
	}

	@Override
	public void run() {


		double progress = 0;
		// Each filter adds an equal share of progress: with 4 filters the step is 0.25. An empty
		// list gives Infinity, which the loop never adds.
		double progressStep = 1/(double) filterList.size();



		// The frame's process queue counter is raised here and lowered after the loop, so it
		// counts the runs under way on that frame.
		if(this.iif != null){
			OperationManager.getInstance().fireProgressChangeEvent(iif, progress);
			if(this.iif instanceof ImageInternalFrame){
				((ImageInternalFrame)iif).getProcessQueue().incrementAndGet();
			}
		}

		ListIterator<Filter> iterator = filterList.listIterator();
		// With an empty list the input image is also the result.
		filteredImage = image;

		// An interrupt stops the loop before the next filter; the check after op.filter also skips
		// storing and progress for the interrupted step.
		while(iterator.hasNext() && !Thread.currentThread().isInterrupted()){
			Filter filter = iterator.next();
			BufferedImageOp op = filter.getBufferedImageOp();
			
			if(storeFilterRuntimeStatistics){
				//start time
				start = System.currentTimeMillis();
				numberOfPixels = filteredImage.getWidth()*filteredImage.getHeight();
			}
			
			// A null destination lets each op create its own output image.
			filteredImage = op.filter(filteredImage, null);
			
			if(storeFilterRuntimeStatistics){
				//end time
				end = System.currentTimeMillis();
				RuntimeStatistics.getInstance().insertStatistics(filter.getLabel(), end - start, numberOfPixels);
			}
			
			op=null;		

			if(Thread.currentThread().isInterrupted()){
				break;
			}

			if(this.storeIntermediateSteps && iif != null){
				OperationManager.getInstance().addNewImage(iif, filteredImage);
			}

			if(this.iif != null){
				progress += progressStep;
				OperationManager.getInstance().fireProgressChangeEvent(iif, progress);
			}

		}
		// After an interrupt the last finished result still goes to the frame, and progress is
		// forced to 1.
		if(this.iif != null){
			iif.setImage(filteredImage);
			OperationManager.getInstance().fireProgressChangeEvent(iif, 1);
			if(this.iif instanceof ImageInternalFrame){
				((ImageInternalFrame)iif).getProcessQueue().decrementAndGet();
			}
			if(this.spreadModification){
				OperationManager.getInstance().fireActiveFrameModifiedEvent(iif);
			}
		}
		

	}

	public BufferedImage getFilteredImage(){
		return filteredImage;
	}

}
