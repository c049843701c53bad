/*
 * Wraps a FilterBean description and lazily builds the image operation it names.
 * getBufferedImageOp first derives a FilterKernel from the bean's kernels or named structuring
 * element. It then instantiates the operation class by reflection and, for AbstractOp results,
 * pushes each control parameter through a matching setter. getFilterPropertyParser builds the UI
 * group for those parameters. copy yields an independent Filter whose operation is rebuilt on
 * first use.
 */
package com.telnorix.imaging.filters;

import com.telnorix.services.FiltersProvider;
import com.telnorix.services.filters.FilterBean;
import com.telnorix.services.filters.KernelBean;
import com.telnorix.ui.controls.parameters.ControlParameter;
import com.telnorix.ui.panels.filters.FxUIGroupCreator;
import com.telnorix.ui.panels.injection.InjectableFxUIGroup;
import com.telnorix.ui.tools.Utils;

import java.awt.image.BufferedImageOp;
import java.beans.Statement;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class Filter implements Serializable {

	private transient Logger logger = Logger.getLogger(getClass());
	private static final long serialVersionUID = 1L;
	private FilterBean filterBean;
	/**
	 * Built once on the first successful getBufferedImageOp call and then reused.
	 */
	private BufferedImageOp bufferedImageOp = null;
	private transient InjectableFxUIGroup injectableFxUIGroup = null;
	private FilterKernel filterKernel;
	private int positionInChain = 0;

	
	/**
	 * Returns null when the operation class name is empty. If construction throws, the error is
	 * only logged and the next call tries again.
	 */
	public BufferedImageOp getBufferedImageOp() {
		if (bufferedImageOp == null && !filterBean.getOperationClass().equals("")) {
			try {
				//create kernel
				createFilterKernel();
				
				//create bufferedImageOp
				createBufferedImageOp();			

				//inject control parameters, if required
				if(bufferedImageOp instanceof AbstractOp){
					setControlParameters((AbstractOp) bufferedImageOp);					
				}

			} catch (Exception e) {
				logger.error(e);
			}

		}
		return bufferedImageOp;
	}

	
	/**
	 * Several kernels go into one multi-array FilterKernel for the named edge and lookup
	 * operations; every other operation uses only the first kernel, keeping its norm. A named
	 * structuring element is used only when no kernel list is given and no kernel has been set.
	 */
	private void createFilterKernel(){
		if(filterBean.getKernel() != null && !filterBean.getKernel().isEmpty()){
			if(filterBean.getOperationClass().contains("EdgeOp") || filterBean.getOperationClass().contains("LookupOpDecorator") || filterBean.getOperationClass().contains("KirschOp")){
				Object[] filterKernelArrays = new Object[filterBean.getKernel().size()];
				int index = 0;
				int kWidth = 0, kHeight = 0;
				// Width and height come from the last kernel in the list, so all kernels are
				// expected to share one size.
				for(KernelBean kernel : filterBean.getKernel()){
					kWidth = kernel.getWidth();
					kHeight = kernel.getHeight();
					filterKernelArrays[index] = kernel.getValues();
					index++;
				}
				filterKernel = new FilterKernel(kWidth, kHeight, filterKernelArrays);
			}else{
				KernelBean kernel = filterBean.getKernel().get(0);
				filterKernel = new FilterKernel(kernel.getNorm(), kernel.getWidth(), kernel.getHeight(),new Object[]{kernel.getValues()});
			}			
		}else if(filterKernel == null && filterBean.getStructuringElement() != null){
			filterKernel = FiltersProvider.getInstance().getStructuringElement(filterBean.getStructuringElement());
		}
	}
	
	/**
	 * Resolves the class by name, falling back to the plugin registry when the class loader cannot
	 * find it.
	 */
	private void createBufferedImageOp() throws InstantiationException, NoSuchMethodException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		Class cls;
		Object filterObject;
		Constructor constructor;
		
		try{
			cls = Class.forName(filterBean.getOperationClass());
		}catch(ClassNotFoundException e){
			cls = FiltersProvider.getInstance().getPluginClass(filterBean.getOperationClass());
		}
		Constructor[] constructorList = cls.getConstructors();
		if (constructorList.length > 1)
			logger.error("More than one constructor found for the class :: " + cls.getName() + "!");
			
		// With no kernel source at all, the first public constructor is called with no arguments.
		// Otherwise a public constructor taking a FilterKernel is required; it receives null when
		// the kernel list exists but is empty.
		if(filterBean.getKernel() == null && filterKernel == null && filterBean.getStructuringElement() == null){
			constructor = constructorList[0];
			filterObject = constructor.newInstance();
		}else{
			Class[] parameterTypes = new Class[] { FilterKernel.class };
			constructor = cls.getConstructor(parameterTypes);
			filterObject = constructor.newInstance(filterKernel);
		}

		bufferedImageOp = (BufferedImageOp) filterObject;		
	}
	
	private void setControlParameters(AbstractOp abstractOp){
		if (filterBean.getControlParameters() != null && !filterBean.getControlParameters().isEmpty()) {
			for (ControlParameter controlParameter : filterBean.getControlParameters()) {
				logger.debug("Setting parameter :: " + controlParameter.getName());
				if (controlParameter.getName() != null && !controlParameter.getName().equals("")) {
					// The parameter name is capitalised to form a setter: "threshold" becomes
					// setThreshold. That setter is called with the ControlParameter object itself.
					String methodName = controlParameter.getName().substring(0, 1).toUpperCase() + controlParameter.getName().substring(1);
					Statement st = new Statement(abstractOp, "set" + methodName, new Object[] { controlParameter });
					try {
						st.execute();
					} catch (Exception ex) {
						// A missing or failing setter is logged, and the remaining parameters are
						// still applied.
						logger.error(ex.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Builds the operation first, because the UI group is only created when an operation exists
	 * and the bean has control parameters.
	 */
	public InjectableFxUIGroup getFilterPropertyParser() {
		getBufferedImageOp();
		if (injectableFxUIGroup == null && this.bufferedImageOp != null && filterBean.getControlParameters() != null && !filterBean.getControlParameters().isEmpty()) {
			FxUIGroupCreator groupCreator = new FxUIGroupCreator(
					filterBean.getControlParameters(),
					this);
			groupCreator.createGroup();
			// The group is created once and captured; later calls return the same supplier.
			injectableFxUIGroup = () -> groupCreator.getGroup();

		}
		return injectableFxUIGroup;
	}

	/**
	 * The bean, its control parameters and kernels are cloned. The operation, built kernel and
	 * position in the chain are not carried over, so the copy rebuilds its operation on first use.
	 */
	public Filter copy() {
		Filter filter = new Filter();
		FilterBean filterBeanClone = (FilterBean)Utils.clone(filterBean);
		filterBeanClone.setControlParameters(Utils.clone(filterBean.getControlParameters()));
		filterBeanClone.setKernel(Utils.clone(filterBean.getKernel()));
		filter.setFilterBean(filterBeanClone);
		return filter;
	}

	public FilterBean getFilterBean() {
		return filterBean;
	}

	public void setFilterBean(FilterBean filterBean) {
		this.filterBean = filterBean;
	}

	public String getColor() {
		return filterBean.getColor();
	}

	public void setColor(String color) {
		this.filterBean.setColor(color);
	}

	public String getDescription() {
		return filterBean.getDescription();
	}

	public void setDescription(String description) {
		this.filterBean.setDescription(description);
	}

	public String getLabel() {
		return filterBean.getLabel();
	}

	public void setLabel(String label) {
		this.filterBean.setLabel(label);
	}

	public String getLetter() {
		return filterBean.getLetter();
	}

	public void setLetter(String letter) {
		this.filterBean.setLetter(letter);
	}

	public String getOperationClass() {
		return filterBean.getOperationClass();
	}

	public void setOperationClass(String operationClass) {
		this.filterBean.setOperationClass(operationClass);
	}

	public int getPositionInChain() {
		return positionInChain;
	}

	public void setPositionInChain(int positionInChain) {
		this.positionInChain = positionInChain;
	}

	public List<ControlParameter> getControlParameters() {
		return filterBean.getControlParameters();
	}

	public void setControlParameters(List<ControlParameter> controlParameters) {
		this.filterBean.setControlParameters(controlParameters);
	}

	public FilterKernel getFilterKernel() {
		return filterKernel;
	}

	public void setFilterKernel(FilterKernel filterKernel) {
		this.filterKernel = filterKernel;
	}
	
	
	public List<KernelBean> getKernelOptions() {
		return filterBean.getKernel();
	}

	public String getStructuringElement() {
		return filterBean.getStructuringElement();
	}

	public void setStructuringElement(String structuringElement) {
		this.filterBean.setStructuringElement(structuringElement);
	}
}
