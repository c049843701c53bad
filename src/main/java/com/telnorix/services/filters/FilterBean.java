/*
 * Describes one filter as JAXB reads and writes it in a filter XML element: text fields for label,
 * letter, description, color and the operation class, a boundary rule, a structuring element name,
 * a list of UI control parameters and a list of kernels. JAXB fills it through the setters, and
 * toFilter wraps it in a Filter that keeps this bean.
 */
package com.telnorix.services.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.imaging.utils.BoundaryRule;
import com.telnorix.ui.controls.parameters.ActionButtonControlParameter;
import com.telnorix.ui.controls.parameters.ColorChooserControlParameter;
import com.telnorix.ui.controls.parameters.ControlParameter;
import com.telnorix.ui.controls.parameters.CustomParameter;
import com.telnorix.ui.controls.parameters.FileBrowseControlParameter;
import com.telnorix.ui.controls.parameters.KernelComboControlParameter;
import com.telnorix.ui.controls.parameters.KernelLabelControlParameter;
import com.telnorix.ui.controls.parameters.LabelControlParameter;
import com.telnorix.ui.controls.parameters.NumberComboControlParameter;
import com.telnorix.ui.controls.parameters.NumericTextControlParameter;
import com.telnorix.ui.controls.parameters.RGBChannelSelectorParameter;
import com.telnorix.ui.controls.parameters.RangeSliderControlParameter;
import com.telnorix.ui.controls.parameters.SliderControlParameter;
import com.telnorix.ui.controls.parameters.StructuringElementComboControlParameter;
import com.telnorix.ui.controls.parameters.TextComboControlParameter;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty propOrder lets the child elements come in any order. XmlSeeAlso adds
 * StructuringElementBean and BoundaryRule to any JAXB context built from this class.
 */
@XmlRootElement(name = "filter")
@XmlType(propOrder = {})
@XmlSeeAlso({StructuringElementBean.class, BoundaryRule.class})
public class FilterBean implements Serializable {

    private String label;
    private String letter;
    private String description;
    private String color;
    private BoundaryRule boundaryRule;
    private String structuringElement;
    // Kept as plain text; nothing in this class loads or checks the class it names.
    private String operationClass;
    private List<ControlParameter> controlParameters;
    private List<KernelBean> kernel;

    // required only marks the element as mandatory in a generated schema. Unmarshalling without
    // schema validation still leaves the field null when the element is missing.
    @XmlElement(required = true)
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @XmlElement(required = true)
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // With no annotation this maps to an optional element named after the property, color.
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    // Written as an element named boundaryRule, its content mapped through the BoundaryRule type.
    public BoundaryRule getBoundaryRule() {
        return boundaryRule;
    }

    public void setBoundaryRule(BoundaryRule boundaryRule) {
        this.boundaryRule = boundaryRule;
    }

    @XmlElement(required = true)
    public String getOperationClass() {
        return operationClass;
    }

    public void setOperationClass(String operationClass) {
        this.operationClass = operationClass;
    }

    // All parameters sit inside one parameters element, and each child's tag picks the
    // ControlParameter subclass to build; for example, a sliderparameter child becomes a
    // SliderControlParameter. When writing, the object's class picks the tag, so a subclass not
    // listed here has no tag.
    @XmlElementWrapper(name = "parameters")
    @XmlElements({
            @XmlElement(name = "label", type = LabelControlParameter.class),
            @XmlElement(name = "kernelselector", type = KernelComboControlParameter.class),
            @XmlElement(name = "kernellabel", type = KernelLabelControlParameter.class),
            @XmlElement(name = "sliderparameter", type = SliderControlParameter.class),
            @XmlElement(name = "rangesliderparameter", type = RangeSliderControlParameter.class),
            @XmlElement(name = "numbercomboparameter", type = NumberComboControlParameter.class),
            @XmlElement(name = "structuringelementcombo", type = StructuringElementComboControlParameter.class),
            @XmlElement(name = "numerictextparameter", type = NumericTextControlParameter.class),
            @XmlElement(name = "buttonparameter", type = ActionButtonControlParameter.class),
            @XmlElement(name = "rgbchannelselector", type = RGBChannelSelectorParameter.class),
            @XmlElement(name = "customparameter", type = CustomParameter.class),
            @XmlElement(name = "textcombo", type = TextComboControlParameter.class),
            @XmlElement(name = "filebrowser", type = FileBrowseControlParameter.class),
            @XmlElement(name = "colorchooser", type = ColorChooserControlParameter.class)})
    public List<ControlParameter> getControlParameters() {
        return controlParameters;
    }

    // If the XML has no parameters element, the list stays null.
    public void setControlParameters(List<ControlParameter> controlParameters) {
        this.controlParameters = controlParameters;
    }

    @XmlElement(required = true)
    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getStructuringElement() {
        return structuringElement;
    }

    public void setStructuringElement(String structuringElement) {
        this.structuringElement = structuringElement;
    }

    // Kernels are read from kernel elements wrapped in one filterkernels element; the inner name
    // comes from the property name, kernel.
    @XmlElementWrapper(name = "filterkernels")
    public List<KernelBean> getKernel() {
        return kernel;
    }

    public void setKernel(List<KernelBean> kernel) {
        this.kernel = kernel;
    }

    // Each call makes a new Filter and passes it this bean, so the result is never null.
    public Filter toFilter() {
        Filter filter = new Filter();

        filter.setFilterBean(this);

        return filter;
    }


}
