/*
 * Binds one ranked item to XML through JAXB: name and rank are attributes, and the nested details
 * and join elements hold the rest. Details carries a repeatable list of key/value entry elements,
 * and Join wraps one relation element of another view model type. JAXB reads and writes the fields
 * directly, so the getters and setters serve only Java callers.
 */
package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Elements are written in propOrder, details before join; the two attributes are not listed there
 * because propOrder governs only element content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RankedTableViewModel", propOrder = {"details", "join"})
public class RankedTableViewModel {

    @XmlAttribute(name = "name")
    protected String name;

    // Boxed, so a missing rank attribute unmarshals to null, and a null rank is left off when
    // marshalling, unlike the primitive ints in the other view models.
    @XmlAttribute(name = "rank")
    protected Integer rank;

    @XmlElement(name = "details")
    protected Details details;

    @XmlElement(name = "join")
    protected Join join;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer value) {
        this.rank = value;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details value) {
        this.details = value;
    }

    public Join getJoin() {
        return join;
    }

    public void setJoin(Join value) {
        this.join = value;
    }

    // The empty type name makes Details an anonymous type, nested inline where it appears rather
    // than declared as a named schema type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"entry"})
    public static class Details {

        @XmlElement(name = "entry")
        protected List<Entry> entry;

        /**
         * The live list: callers add to it; it is created on first use.
         */
        public List<Entry> getEntry() {
            // An empty list and a null field both marshal to no entry elements, so the two cannot
            // be told apart in the output.
            if (entry == null) {
                entry = new ArrayList<>();
            }
            return entry;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {})
        public static class Entry {

            @XmlAttribute(name = "key")
            protected String key;

            @XmlAttribute(name = "value")
            protected String value;

            public String getKey() {
                return key;
            }

            public void setKey(String value) {
                this.key = value;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"relation"})
    public static class Join {

        @XmlElement(name = "relation")
        protected JoinRelationResponseViewModel relation;

        public JoinRelationResponseViewModel getRelation() {
            return relation;
        }

        public void setRelation(JoinRelationResponseViewModel value) {
            this.relation = value;
        }
    }
}
