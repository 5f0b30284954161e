/*
 * Holder of the key list and the trial flag, each with chained setters.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlType;

/**
 * The product keys of the server, and whether its licence is a trial.
 */
@XmlType(name = "productKeys")
public class ProductKeysType {

    /**
     * Starts empty, not null, and getItems returns the list itself, so callers can add keys in
     * place.
     */
    private List<ProductKeyInfoType> m_items = new ArrayList<>();
    private Boolean m_trial;

    public List<ProductKeyInfoType> getItems() {
        return m_items;
    }

    public ProductKeysType setItems(List<ProductKeyInfoType> value) {
        m_items = value;
        return this;
    }

    /**
     * Returns a Boolean that stays null until set, so unboxing it without a check throws
     * NullPointerException.
     */
    public Boolean isTrial() {
        return m_trial;
    }

    public ProductKeysType setTrial(Boolean value) {
        m_trial = value;
        return this;
    }

}
