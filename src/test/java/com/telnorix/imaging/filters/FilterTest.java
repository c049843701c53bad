/*
 * Tests two rules of filter parameters. A Filter copied from one built by FilterBean shares no
 * parameter or kernel state with its source. A LabelControlParameter value set off the FX thread
 * reaches its property on the FX thread.
 */
package com.telnorix.imaging.filters;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.telnorix.services.filters.FilterBean;
import com.telnorix.services.filters.KernelBean;
import com.telnorix.ui.controls.parameters.ControlParameter;
import com.telnorix.ui.controls.parameters.LabelControlParameter;
import com.telnorix.ui.controls.parameters.SliderControlParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

class FilterTest {

	/** A palette copy gets its own parameters and kernels, even after a live label was bound. */
	@Test
	void copyDoesNotShareState() {
		SliderControlParameter slider = new SliderControlParameter();
		slider.setName("sigma");
		slider.setValue(1.5);
		LabelControlParameter label = new LabelControlParameter();
		label.setName("threshold");
		// The property is fetched before the copy is made, so the copy is taken while the label's
		// property is already in use.
		label.getProperty();
		KernelBean kernel = new KernelBean();
		kernel.setValues(new double[] { 1, 2, 1 });
		FilterBean bean = new FilterBean();
		bean.setControlParameters(new ArrayList<>(Arrays.<ControlParameter>asList(slider, label)));
		bean.setKernel(new ArrayList<>(Arrays.asList(kernel)));
		Filter original = bean.toFilter();

		Filter copy = original.copy();
		assertNotSame(original.getFilterBean(), copy.getFilterBean());
		SliderControlParameter copiedSlider = (SliderControlParameter) copy.getControlParameters().get(0);
		copiedSlider.setValue(9);
		((LabelControlParameter) copy.getControlParameters().get(1)).setValue(42);
		// Changes one value of the copied kernel's array in place; the original array must still
		// read 1, 2, 1 below.
		copy.getKernelOptions().get(0).getValues()[1] = 7;

		assertEquals(1.5, slider.getValue());
		assertEquals(0, label.getValue());
		assertArrayEquals(new double[] { 1, 2, 1 }, kernel.getValues());
	}

	/** A value set from a worker thread (as OtsuOp does) reaches the label property on the FX thread. */
	@Test
	void integerParameterUpdatesItsPropertyOnTheFxThread() throws Exception {
		// Platform.startup throws IllegalStateException when the FX toolkit is already running,
		// for instance after an earlier test, so that case is ignored.
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException alreadyStarted) {
		}
		LabelControlParameter label = new LabelControlParameter();
		AtomicInteger seenOnFx = new AtomicInteger(-1);
		CountDownLatch latch = new CountDownLatch(1);
		// The latch counts down on every change, but the value is recorded only when the listener
		// runs on the FX thread. A change fired on the test thread leaves -1 and fails the first
		// assertion.
		label.getProperty().addListener((o, oldValue, newValue) -> {
			if (Platform.isFxApplicationThread())
				seenOnFx.set(newValue.intValue());
			latch.countDown();
		});
		label.setValue(42);
		// Waits at most five seconds; on timeout the assertions below still run and fail if the
		// value never arrived.
		latch.await(5, TimeUnit.SECONDS);
		assertEquals(42, seenOnFx.get());
		assertEquals(42, label.getValue());
	}
}
