package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Recursive join tree. A relation holds child relations, one clause, and the optional attributes
 * type, join, name and table.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JoinRelationResponseViewModel", propOrder = {
        "relation",
        "clause"
})
public class JoinRelationResponseViewModel {

    // Child relations use the same type. An empty list marks a relation with no children.
    protected List<JoinRelationResponseViewModel> relation;
    // Marked required, but it stays null until setClause is called.
    @XmlElement(required = true)
    protected Clause clause;
    // All four attributes are optional strings. Any left null are omitted from the XML.
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "join")
    protected String join;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "table")
    protected String table;

    /**
     * Gets the value of the relation property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRelation().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link JoinRelationResponseViewModel }
     */
    public List<JoinRelationResponseViewModel> getRelation() {
        // Created on first access, so getRelation never returns null. Callers add through the
        // returned list.
        if (relation == null) {
            relation = new ArrayList<>();
        }
        return this.relation;
    }

    /**
     * Gets the value of the clause property.
     */
    public Clause getClause() {
        return clause;
    }

    /**
     * Sets the value of the clause property.
     */
    public void setClause(Clause value) {
        this.clause = value;
    }

    /**
     * Gets the value of the type property.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the join property.
     */
    public String getJoin() {
        return join;
    }

    /**
     * Sets the value of the join property.
     */
    public void setJoin(String value) {
        this.join = value;
    }

    /**
     * Gets the value of the name property.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the table property.
     */
    public String getTable() {
        return table;
    }

    /**
     * Sets the value of the table property.
     */
    public void setTable(String value) {
        this.table = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="expression" type="{}expression" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "expression"
    })
    public static class Clause {

        // The clause's expressions use JoinExpressionResponseViewModel, so each one can nest
        // further.
        protected List<JoinExpressionResponseViewModel> expression;
        @XmlAttribute(name = "type")
        protected String type;

        /**
         * Gets the value of the expression property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getExpression().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         * <p/>
         * Objects of the following type(s) are allowed in the list
         * {@link JoinExpressionResponseViewModel }
         */
        public List<JoinExpressionResponseViewModel> getExpression() {
            // Created on first access, so getExpression never returns null. Callers add through
            // the returned list.
            if (expression == null) {
                expression = new ArrayList<>();
            }
            return this.expression;
        }

        /**
         * Gets the value of the type property.
         */
        public String getType() {
            return type;
        }

        /**
         * Sets the value of the type property.
         */
        public void setType(String value) {
            this.type = value;
        }

    }

}
