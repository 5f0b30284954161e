package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds ConnectionAuthInfoViewModel entries, marshalled as repeated "name" elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EmbeddedCredentialsViewModelList", propOrder = {
        "name"
})
public class EmbeddedCredentialsViewModelList {

    protected List<ConnectionAuthInfoViewModel> name;

    /**
     * Gets the value of the name property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getName().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link ConnectionAuthInfoViewModel }
     * <p/>
     */
    public List<ConnectionAuthInfoViewModel> getName() {
        // The list is created on first access, so getName never returns null. There is no setter,
        // so callers add to the returned list.
        if (name == null) {
            name = new ArrayList<>();
        }
        return this.name;
    }

}
