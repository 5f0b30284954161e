package com.elverel.tabsvc.resurrection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains a service resurrection data for all services
 *
 */
@JsonDeserialize(builder = TabSvcResurrectionData.Builder.class)
public class TabSvcResurrectionData {

    /**
     * Register service resurrectiond data
     * @param datum service resurrectiond data
     */
    public void add(final ServiceResurrectionDatum datum) {
        // A null datum throws NullPointerException.
        Preconditions.checkNotNull(datum);
        m_serviceResurrectionData.add(datum);
    }

    /**
     * Returns all registered service resurrectiond data
     * @return List of registered {@link ServiceResurrectionDatum}
     */
    public List<ServiceResurrectionDatum> getServiceResurrectionData() {
        // Returns the internal list, so changes made through it show up in this object.
        return m_serviceResurrectionData;
    }

    private void setServiceResurrectionData(final List<ServiceResurrectionDatum> resurrectionData) {
        m_serviceResurrectionData = resurrectionData;
    }

    private List<ServiceResurrectionDatum> m_serviceResurrectionData = new ArrayList<>();

    /**
     * This class automates creation and validation of {@link TabSvcResurrectionData}
     * instances meant to be persisted.
     */
    public static final class Builder {

        /**
         * Jackson builds instances through this builder. Its default "with" prefix maps the
         * "serviceResurrectionData" property to withServiceResurrectionData. If the property is
         * absent, the list stays empty.
         */
        @JsonCreator
        public Builder() {
        }

        /**
         * Create tableau service resurrectiond data instance with the assigned properties
         * @return {@link TabSvcResurrectionData} that is ready for serialization
         */
        public TabSvcResurrectionData build() {
            // Every call returns the same instance, and later with-calls change an already built
            // object.
            return m_data;
        }

        /**
         * Assigns service resurrectiond data.
         * @param data service resurrectiond data
         * @return this builder object
         */
        public Builder withServiceResurrectionData(final List<ServiceResurrectionDatum> data) {
            Preconditions.checkNotNull(data);
            // Keeps the caller's list itself, so later add() calls append to that same list.
            m_data.setServiceResurrectionData(data);
            return this;
        }

        private TabSvcResurrectionData m_data = new TabSvcResurrectionData();
    }
}
