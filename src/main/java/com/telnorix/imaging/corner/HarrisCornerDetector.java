/*
 * Declares a class whose only member is a logger named after its runtime class.
 */
package com.telnorix.imaging.corner;

import org.apache.log4j.Logger;

public class HarrisCornerDetector {
	private Logger logger = Logger.getLogger(this.getClass());
}
