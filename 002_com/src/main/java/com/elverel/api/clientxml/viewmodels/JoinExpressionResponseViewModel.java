package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Recursive type: each expression can hold nested expressions, and the op attribute applies to
 * that node.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JoinExpressionResponseViewModel", propOrder = {
        "expression"
})
public class JoinExpressionResponseViewModel {

    protected List<JoinExpressionResponseViewModel> expression;
    @XmlAttribute(name = "op")
    protected String op;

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
     * <p/>
     */
    public List<JoinExpressionResponseViewModel> getExpression() {
        // Created on first access, so getExpression never returns null. An empty list marks a node
        // with no children.
        if (expression == null) {
            expression = new ArrayList<>();
        }
        return this.expression;
    }

    /**
     * Gets the value of the op property.
     */
    public String getOp() {
        return op;
    }

    /**
     * Sets the value of the op property.
     */
    public void setOp(String value) {
        this.op = value;
    }

}
