/*
 * Holds one or more kernel arrays of equal width and height, plus a normalisation divisor. The
 * typed getters convert a chosen array element by element into the requested primitive type. When
 * they convert, each value is divided by norm.
 */
package com.telnorix.imaging.filters;

import java.io.Serializable;
import java.lang.reflect.Array;

import org.apache.log4j.Logger;

public class FilterKernel implements Serializable{
	
	private transient Logger logger = Logger.getLogger(getClass());
	private static final long serialVersionUID = 1L;
	/**
	 * Each element is a primitive array; dimension is how many arrays there are.
	 */
	private Object[] kernel;
	private int dimension, width, height;
	private double norm=1;

	public FilterKernel(int width, int height, Object... kernel) {
		this(1,width,height,kernel);
	}

	/**
	 * Rejects an empty argument list and any element that is not an array.
	 */
	public FilterKernel(double norm, int width, int height, Object... kernel) {
		int dimension = 0;
		this.width = width;
		this.height = height;
		this.norm = norm;
		if (kernel.length == 0)
			throw new IllegalArgumentException("Missing input parameter");

		for (int i = 0; i < kernel.length; i++) {
			Object k = kernel[i];
			if (!k.getClass().isArray())
				throw new IllegalArgumentException("Only Array types are excepted from the third argument as kernel");
			dimension++;
		}

		this.kernel = kernel;
		this.dimension = dimension;
	}


	/**
	 * Stores a double through reflection, which succeeds only when the target array is a double[].
	 */
	public void setKernelValue(double value, int index, int position){
		Object array = Array.get(kernel, index);
		Array.set(array, position, value);
	}
	
	public byte[] getKernelAsByteArray(int index){
		return (byte[]) getKernelAs(index, "byte");
	}
	
	public short[] getKernelAsShortArray(int index){
		return (short[]) getKernelAs(index, "short");
	}
	
	/**
	 * Reads one array per row, so at least height arrays are needed.
	 */
	public short[][] getKernelAs2DShortArray(){
		short[][] kernelBands = new short[height][width];
		for(int i=0;i<height;i++){
			kernelBands[i] = (short[]) getKernelAs(i, "short");
		}
		return kernelBands;
	}
	
	public int[] getKernelAsIntArray(int index){
		return (int[]) getKernelAs(index, "int");
	}

	public float[] getKernelAsFloatArray(int index){
		return (float[]) getKernelAs(index, "float");
	}
	
	public double[] getKernelAsDoubleArray(int index){
		return (double[]) getKernelAs(index, "double");
	}
	
	private Object getKernelAs(int index, String type) {
		if (type.equals(kernel[index].getClass().getComponentType()))
			return kernel[index];
		else {
			// Builds a new array of the requested primitive type, copying each element through
			// castTo.
			try {
				int arrayLength = Array.getLength(kernel[index]);
				Object array = Array.newInstance(getClass(type), arrayLength);
				for (int i = 0; i < arrayLength; i++) {
					Object value = Array.get(kernel[index], i);
					Array.set(array, i, castTo(value, type));
				}

				return array;

			} catch (ClassNotFoundException ex) {
				// Reached only for type names other than the five primitives handled by getClass.
				return null;
			}
		}
	}

	private Class getClass(String className) throws ClassNotFoundException {

		if ("byte".equals(className)) {
			return Byte.TYPE;

		} else if ("short".equals(className)) {
			return Short.TYPE;

		} else if ("int".equals(className)) {
			return Integer.TYPE;

		} else if ("float".equals(className)) {
			return Float.TYPE;

		} else if ("double".equals(className)) {
			return Double.TYPE;

		} else {
			return Class.forName(className);
		}
	}

	private Object castTo(Object value, String className) {
		if ("byte".equals(className)) {
			// Divided as double, then narrowed: value 512 with norm 256 gives 2, 9 with norm 2.5 gives 3.
			return (byte) (((Number) value).doubleValue()/norm);

		} else if ("short".equals(className)) {
			// Same as byte: divided as double, then truncated toward zero.
			return (short) (((Number) value).doubleValue()/norm);

		} else if ("int".equals(className)) {
			return (int) (((Number) value).doubleValue()/norm);

		} else if ("float".equals(className)) {
			// Divided in float precision.
			return ((Number) value).floatValue()/(float)norm;

		} else if ("double".equals(className)) {
			return ((Number) value).doubleValue()/norm;

		} else {
			// Unknown type names return the value unchanged, without applying norm.
			return value;
		}
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDimension() {
		return dimension;
	}
	
	public double getNorm(){
		return norm;
	}
}
