/*
 * Tests how FiltersProvider imports filter sets and structuring elements from XML files written to
 * a temporary folder. Schema validation is switched on in the shared preferences before any test
 * runs. The first test imports a set holding one filter with seven parameters of different kinds
 * and reads each bound value back by position. The second imports two structuring elements and
 * fetches them by name as kernels. The third skips the provider's import and runs its own JAXB
 * unmarshaller with the filter.xsd resource and the provider's validation handler, then checks
 * which violations the handler's message names. All tests use the instance from getInstance, so
 * groups and elements one test imports stay visible to the others.
 */
package com.telnorix.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telnorix.imaging.filters.FilterKernel;
import com.telnorix.services.filters.FilterBean;
import com.telnorix.services.filters.FilterSetBean;
import com.telnorix.services.filters.KernelBean;
import com.telnorix.ui.controls.parameters.ActionButtonControlParameter;
import com.telnorix.ui.controls.parameters.ControlParameter;
import com.telnorix.ui.controls.parameters.LabelControlParameter;
import com.telnorix.ui.controls.parameters.NumberComboControlParameter;
import com.telnorix.ui.controls.parameters.RangeSliderControlParameter;
import com.telnorix.ui.controls.parameters.SliderControlParameter;
import com.telnorix.ui.controls.parameters.StructuringElementComboControlParameter;
import com.telnorix.ui.controls.parameters.TextComboControlParameter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FiltersProviderTest {

	/**
	 * The label, letter, description and operation class that both the valid set and the broken
	 * file share, so the two files differ only in what follows these four elements.
	 */
	static final String FILTER_HEAD = "<label>Gaussian</label><letter>G</letter><description>blur</description>"
			+ "<operationClass>com.telnorix.imaging.filters.GaussianOp</operationClass>";

	/** A set with every parameter kind the ops read, valid against the shipped filter.xsd. */
	static final String FILTER_SET = "<filterset name=\"Test set A\"><filter>" + FILTER_HEAD + "<color>#3c8dbc</color>"
			+ "<filterkernels><kernel><name>Gauss 3x3</name><width>3</width><height>3</height><norm>16</norm>"
			+ "<values>1 2 1 2 4 2 1 2 1</values></kernel></filterkernels><parameters>"
			+ "<sliderparameter><name>sigma</name><numberFormat>0.0</numberFormat><value>1.4</value><min>0.1</min><max>10</max>"
			+ "<increment>0.1</increment><snapToTicks>false</snapToTicks></sliderparameter>"
			+ "<rangesliderparameter><name>band</name><step>5</step><minValue>0</minValue><maxValue>255</maxValue>"
			+ "<lowValue>10</lowValue><highValue>200</highValue></rangesliderparameter>"
			+ "<numbercomboparameter><name>kernelsize</name><value>5</value><option>3</option><option>5</option><option>7</option></numbercomboparameter>"
			+ "<textcombo><name>pattern</name><value>BAYER_RG</value><option>BAYER_GR</option><option>BAYER_RG</option></textcombo>"
			+ "<label><name>threshold</name><value>7</value></label>"
			+ "<structuringelementcombo><name>structuringElement</name><value>Cross A</value></structuringelementcombo>"
			+ "<buttonparameter><name>show</name><label>Show map</label><commandName>showGradientMap</commandName></buttonparameter>"
			+ "</parameters></filter></filterset>";

	@TempDir
	static Path dir;

	@BeforeAll
	static void validationOn() {
		// Written once to the shared AppConfig preferences and never reset, so imports in these
		// tests and in later ones validate against the schema.
		AppConfig.getInstance().getPreferences().putBoolean("ValidateFiltersToSchema", true);
	}

	static File write(String name, String xml) throws Exception {
		// Returns the written path as a File, the form that both importFilterSet and
		// Unmarshaller.unmarshal take here.
		return Files.writeString(dir.resolve(name), xml).toFile();
	}

	/** Imports a filter set file through the program's own path and reads every bound value back. */
	@Test
	void importFilterSetBindsParametersAndKernels() throws Exception {
		FiltersProvider provider = FiltersProvider.getInstance();
		provider.importFilterSet(write("set.xml", FILTER_SET));

		// Groups are matched by the set's name attribute; findFirst takes the earliest group if
		// the name was imported before, and orElseThrow fails the test when the import produced no
		// such group.
		FilterGroup group = provider.getFilterGroups().stream().filter(g -> g.getName().equals("Test set A")).findFirst().orElseThrow();
		FilterBean bean = group.getFilters().get(0).getFilterBean();
		assertEquals("#3c8dbc", bean.getColor());

		KernelBean kernel = bean.getKernel().get(0);
		// The kernel's toString gives its name from the XML.
		assertEquals("Gauss 3x3", kernel.toString());
		assertEquals(16, kernel.getNorm());
		assertArrayEquals(new double[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 }, kernel.getValues());

		List<ControlParameter> p = bean.getControlParameters();
		// Parameters come back in document order: index 0 is the slider, 1 the range slider, and
		// so on up to 6 for the button, so reordering the XML means changing these indexes and
		// casts.
		SliderControlParameter slider = (SliderControlParameter) p.get(0);
		assertEquals(Arrays.asList(1.4, 0.1, 10.0, 0.1), Arrays.asList(slider.getValue(), slider.getMin(), slider.getMax(), slider.getIncrement()));
		assertFalse(slider.isSnapToTicks());
		assertEquals("0.0", slider.getNumberFormat());
		RangeSliderControlParameter range = (RangeSliderControlParameter) p.get(1);
		// The step is cast to double so that all five values compare as one list of Doubles, e.g.
		// 5 becomes 5.0.
		assertEquals(Arrays.asList(0.0, 255.0, 10.0, 200.0, 5.0),
				Arrays.asList(range.getMinValue(), range.getMaxValue(), range.getLowValue(), range.getHighValue(), (double) range.getStep()));
		NumberComboControlParameter numberCombo = (NumberComboControlParameter) p.get(2);
		// the value is the number itself, so the combo selects the option 5 and not index 5
		assertEquals(Arrays.asList(3.0, 5.0, 7.0), numberCombo.getOptions());
		// indexOf finds 5.0 at position 1 of [3.0, 5.0, 7.0]; a value of 5 used as an index would
		// point past the end of this three-option list.
		assertEquals(1, numberCombo.getOptions().indexOf(numberCombo.getValue()));
		TextComboControlParameter textCombo = (TextComboControlParameter) p.get(3);
		assertEquals("BAYER_RG", textCombo.getValue());
		assertEquals(Arrays.asList("BAYER_GR", "BAYER_RG"), textCombo.getOptions());
		assertEquals(7, ((LabelControlParameter) p.get(4)).getValue());
		// The structuring element combo holds the element's name as its value.
		assertEquals("Cross A", ((StructuringElementComboControlParameter) p.get(5)).getValue());
		ActionButtonControlParameter button = (ActionButtonControlParameter) p.get(6);
		assertEquals("Show map", button.getLabel());
		assertEquals("showGradientMap", button.getCommandName());
	}

	/** Structuring elements are validated, keyed by name and turned into kernels. */
	@Test
	void importStructuringElementSetFillsTheMap() throws Exception {
		FiltersProvider provider = FiltersProvider.getInstance();
		provider.importStructuringElementSet(write("se.xml", "<structuringelementset name=\"Basic\">"
				+ "<structuringelement><name>Cross A</name><width>3</width><height>3</height><values>0 1 0 1 1 1 0 1 0</values></structuringelement>"
				+ "<structuringelement><name>Line A</name><width>3</width><height>1</height><values>1 1 1</values></structuringelement>"
				+ "</structuringelementset>"));

		// containsAll and not equality, because the key list also holds any elements imported or
		// loaded earlier through the same provider instance.
		assertTrue(provider.getStructuringElementsKeysSorted().containsAll(Arrays.asList("Cross A", "Line A")));
		FilterKernel cross = provider.getStructuringElement("Cross A");
		assertEquals(3, cross.getWidth());
		// Values come back row by row, so the 3x3 cross reads 0 1 0, then 1 1 1, then 0 1 0.
		assertArrayEquals(new float[] { 0, 1, 0, 1, 1, 1, 0, 1, 0 }, cross.getKernelAsFloatArray(0));
		// The "Line A" element is 3 wide and 1 high, so its kernel has height 1.
		assertEquals(1, provider.getStructuringElement("Line A").getHeight());
	}

	/**
	 * A file that breaks the shipped schema is reported by the provider's validation handler
	 * (the dialog that follows needs modal window 4 and is not opened here).
	 */
	@Test
	void schemaViolationsAreReported() throws Exception {
		// no color, a slider without name, a number combo without options
		File broken = write("broken.xml", "<filterset name=\"Broken\"><filter>" + FILTER_HEAD + "<parameters>"
				+ "<sliderparameter><value>1</value><min>0</min><max>2</max></sliderparameter>"
				+ "<numbercomboparameter><name>n</name><value>1</value></numbercomboparameter></parameters></filter></filterset>");

		// The unmarshaller is built here with the filter.xsd resource so that the handler's text
		// can be read directly; no dialog opens on this path.
		Unmarshaller unmarshaller = JAXBContext.newInstance(FilterSetBean.class).createUnmarshaller();
		unmarshaller.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(new StreamSource(getClass().getClassLoader().getResourceAsStream("filter.xsd"))));
		// FilterValidationEventHandler is an inner class, so it needs a provider instance and the
		// qualified new.
		FiltersProvider.FilterValidationEventHandler handler = FiltersProvider.getInstance().new FilterValidationEventHandler();
		unmarshaller.setEventHandler(handler);
		// The assertions below need all three violations in the message from this single unmarshal
		// call.
		unmarshaller.unmarshal(broken);

		assertTrue(handler.isErrorFound());
		String message = handler.getErrorMessage();
		// Each fragment matches how the validator quotes an element: '{color for the missing
		// color, '{name}' for the slider without a name, and option}' for the number combo without
		// options.
		for (String expected : new String[] { "'{color", "'{name}'", "option}'" })
			assertTrue(message.contains(expected), expected + " not reported in: " + message);
	}
}
