/*
 * JAXB root for a filterset element whose name attribute and filter children fill this bean;
 * addAllFilters then turns each FilterBean into a Filter and adds it to a FilterGroup.
 */
package com.telnorix.services.filters;

import com.telnorix.imaging.filters.Filter;
import com.telnorix.services.FilterGroup;

import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "filterset")
public class FilterSetBean {

    String filtersetname;
    List<FilterBean> filters;

    public String getFiltersetname() {
        return filtersetname;
    }

    /**
     * JAXB takes the attribute mapping from the setter as well as the getter, so this binds the
     * name attribute.
     */
    @XmlAttribute(name = "name")
    public void setFiltersetname(String filtersetname) {
        this.filtersetname = filtersetname;
    }

    @XmlElements({
            @XmlElement(name = "filter", type = FilterBean.class)
    })
    public List<FilterBean> getFilters() {
        return filters;
    }

    public void setFilters(List<FilterBean> filters) {
        this.filters = filters;
    }

    /**
     * Appends to the group's current filters without clearing them. If the XML had no filter
     * elements, filters stays null and this throws NullPointerException.
     */
    public void addAllFilters(FilterGroup filterGroup) {
        Iterator<FilterBean> iterator = filters.iterator();

        while (iterator.hasNext()) {
            FilterBean filterBindings = iterator.next();
            Filter filter = filterBindings.toFilter();
            if (filter != null) {
                filterGroup.getFilters().add(filter);
            }
        }

    }
}
