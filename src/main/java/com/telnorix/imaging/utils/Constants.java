/*
 * Defines small enums for the imaging code: rotation direction, flip orientation, the eight pixel
 * neighbours, and int codes for image, data buffer and filter conversion types. Each constant
 * carries an int. getOpposite and getByValue turn an int back into a constant by indexing
 * values(), so these lookups depend on declaration order rather than on a search.
 */
package com.telnorix.imaging.utils;

import org.apache.log4j.Logger;

/**
 * Holds the enums shared by the imaging utilities; their numeric values mirror ordinal positions,
 * which the getByValue and getOpposite lookups depend on.
 */
public class Constants {
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	public static enum Direction {CLOCKWISE(0), COUNTERCLOCKWISE(1);
		
		private int value;
		
		Direction(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
		
		public Direction getOpposite() {
			// The index (value + 1) % 2 swaps the two constants, so CLOCKWISE (0) gives index 1,
			// which is COUNTERCLOCKWISE, and back.
			return Direction.values()[ (this.value + 1) % 2 ];
		}
	}
	
	public static enum Orientation {HORIZONTAL(0), VERTICAL(1);
		
		private int value;
		
		Orientation(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
		
		public Orientation getOpposite() {
			return Orientation.values()[ (this.value + 1) % 2 ];
		}
	}
	
	/**
	 * The neighbours are listed clockwise from north-west. Each opposite is the index four steps
	 * further round, (value + 4) % 8, so NW (0) pairs with SE (4) and WW (7) pairs with EE (3).
	 */
	public static enum Neighbor {
		NW(0, 4),
		NN(1, 5),
		NE(2, 6),
		EE(3, 7),
		SE(4, 0),
		SS(5, 1),
		SW(6, 2),
		WW(7, 3);
		
		private int value;
		private int opposite;
		
		Neighbor(int value, int opposite) {
			this.value = value;
			this.opposite = opposite;
		}
		
		public int getValue() {
			return this.value;
		}
		
		public Neighbor getOpposite() {
			return Neighbor.values()[ this.opposite ];
		}
	}
	
	/**
	 * The values equal the matching BufferedImage.TYPE_* constants, so getByValue(image.getType())
	 * returns the constant of the same name. An argument outside 0..13 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static enum BufferedImageType {
		CUSTOM(0),
		INT_RGB(1),
		INT_ARGB(2),
		INT_ARGB_PRE(3),
		INT_BGR(4),
		BYTE_3_BGR(5),
		BYTE_4_ABGR(6),
		BYTE_4_ABGR_PRE(7),
		USHORT_565_RGB(8),
		USHORT_555_RGB(9),
		BYTE_GRAY(10),
		USHORT_GRAY(11),
		BYTE_BINARY(12),
		BYTE_INDEXED(13);
		
		private int type;
		
		BufferedImageType(int type) {
			this.type = type;
		}
		
		public int getType() {
			return this.type;
		}
		
		public static BufferedImageType getByValue(int value) {
			return BufferedImageType.values()[value];
		}
	}
	
	public static enum DataBufferType {
		TYPE_BYTE(0),
		TYPE_USHORT(1),
		TYPE_SHORT(2),
		TYPE_INT(3),
		TYPE_FLOAT(4),
		TYPE_DOUBLE(5),
		TYPE_UNDEFINED(32);
		
		private int type;
		
		DataBufferType(int type) {
			this.type = type;
		}
		
		public int getType() {
			return this.type;
		}
		
		/**
		 * Looks up by declaration position, so TYPE_BYTE to TYPE_DOUBLE are found by their
		 * DataBuffer codes 0 to 5.
		 */
		public static DataBufferType getByValue(int value) {
			return DataBufferType.values()[value];
		}
	}
	
	public static enum FilterConversion {
		BUFFEREDIMAGEFORMAT(0),
		BYTEARRAY_IN_BUFFEREDIMAGE_OUT(1),
		BYTEARRAY_IN_BYTEARRAY_OUT(2),
		INTARRAY_IN_BUFFEREDIMAGE_OUT(3),
		INTARRAY_IN_INTARRAY_OUT(4),
		FLOATARRAY_IN_BUFFEREDIMAGE_OUT(5),
		FLOATARRAY_IN_FLOATARRAY_OUT(6),
		DOUBLEARRAY_IN_BUFFEREDIMAGE_OUT(7),
		DOUBLEARRAY_IN_DOUBLEARRAY_OUT(8);
		
		private int type;
		
		FilterConversion(int type) {
			this.type = type;
		}
		
		public int getType() {
			return this.type;
		}
		
		public static FilterConversion getByValue(int value) {
			return FilterConversion.values()[value];
		}
	}

}
