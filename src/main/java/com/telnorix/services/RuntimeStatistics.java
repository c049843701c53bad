package com.telnorix.services;

import com.telnorix.manager.FilterProcess;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import org.apache.log4j.Logger;

/**
 * This class collects runtime statistics for all filter defined in the application 
 * any time a Filter is applied.
 * 
 * This class is <i>singleton</i>.
 * 
 */
public class RuntimeStatistics implements PreferenceChangeListener {
	
	private Logger logger=Logger.getLogger(getClass());
	
	/**
	 * Each value is {run count, average normalized runtime, total normalized runtime}.
	 */
	private Map <String, double[]> statistics = null;

	//The preference-id used to store statistics on file
	private static final String STATISTICSPREFERENCEKEY="RuntimeStatistics";

	private static class SingletonHolder {
		public static final RuntimeStatistics SINGLETONINSTANCE = new RuntimeStatistics();
	}

	public static RuntimeStatistics getInstance() {
		return SingletonHolder.SINGLETONINSTANCE;
	}

	/**
	 * Registers itself for preference changes and then restores the saved map. A missing,
	 * non-Map or unreadable value starts an empty map.
	 */
	private RuntimeStatistics() {
		
		AppConfig.getInstance().getPreferences().addPreferenceChangeListener(this);
		
		try {

			if (statistics==null) {

				Object statisticsObject=AppConfig.getInstance().getObject(STATISTICSPREFERENCEKEY);

				// A restored map may not be concurrent. Its value types are also not checked at
				// this point.
				if (statisticsObject!=null && statisticsObject instanceof Map)//verify not null and corret instance
					statistics= (Map<String, double[]>) statisticsObject;
				else
					statistics = new ConcurrentHashMap<>();//if null (first load) or wrong object then instantiate new

			}

		} catch (Exception ex) {
			logger.error("Error loading statistics from preferences: "+ex);
			statistics = new ConcurrentHashMap<>();
		}

	}
	
	/**
	 * This method calculate the filter statistics related to a specific Filter this method is applied to.
	 * @param filtername the name of the filter to take into account.
	 * @param duration the duration of the filter within the workflow to record.
	 * @param pixels the number of pixels in the image.
	 */
	public void insertStatistics(String filtername, long duration, int pixels) {

		// Runtime is normalized per 10,000 pixels. For example, 50 ms on a 200x100 image gives
		// norm 2.0 and runtime 25.0. If pixels is 0, the result is Infinity.
		double norm=pixels/10000.0;

		double runtime=duration/norm;

		try {

			// Checking then updating is not atomic. Calls for the same filter from two threads can
			// lose a run.
			if (statistics.containsKey(filtername)) {

				double[] stats=statistics.get(filtername);

				stats[0]=stats[0]+1d;//total number of runs
				stats[2]=stats[2]+runtime;//runtime count
				// The total is updated before the average so the average uses the new total.
				// Example: totals 20 then 30 over 2 runs give an average of 25.
				stats[1]=stats[2]/stats[0];//average runtime

			} else
				statistics.put(filtername, new double[] {1d,runtime,runtime});//filter to put for first time

		} catch (Throwable th) {
			logger.error(th.getMessage());
		}

	}
	
	/**
	 * This method returns the array of data computed for a specific <i>filtername</i>. 
	 * The useful <i>double</i> array is composed as follows:
	 * <li> Index 0: represent the number of time this filter has been run
	 * <li> Index 1: the average runtime
	 * <li> Index 2: the overall total runtime of the filter
	 * @param filtername
	 * @return a <i>double[]</i> object containing the above information.
	 */
	public double[] getStatistics(String filtername) {
		
		return statistics.get(filtername);
		
	}
	
	/**
	 * This methods stores the statistics on file 
	 */
	public void updatePreference() {

		try {

			// Saves the current map. Changes made after this call are not saved until it is called
			// again.
			AppConfig.getInstance().putObject(STATISTICSPREFERENCEKEY, statistics);//used to store the map in preferences file with key

		} catch (IOException ex) {
			logger.error("Error updating statistics into preferences: "+ex);
		}
	}

	@Override
	public void preferenceChange(PreferenceChangeEvent evt) {
		
		// Only the "CollectRuntimeStatistics" key matters. The global flag is true only for the
		// exact text "true"; a removed key (null new value) turns it off.
		if (evt.getKey().equals("CollectRuntimeStatistics")) 
			FilterProcess.storeFilterRuntimeStatistics= "true".equals(evt.getNewValue())?true:false;
		
	}
	
	/**
	 * Clears all the collected statistics
	 */
	public void clear() {
		
		statistics.clear();
		
	}

}
