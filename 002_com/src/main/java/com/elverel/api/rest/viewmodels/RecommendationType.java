package com.elverel.api.rest.viewmodels;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * view and explanation are child elements, written in that order. contentType, recommendedId and
 * score are attributes, so they are not listed in propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "recommendationType", propOrder = {
    "view",
    "explanation"
})
public class RecommendationType {

    protected ViewType view;
    // required only affects the schema. explanation can still be null here, so getExplanation()
    // may return null.
    @XmlElement(required = true)
    protected ExplanationType explanation;
    // Only the constants in RecommendedContentType can be held here. The attribute text maps to a
    // constant through its @XmlEnumValue, not through the Java name.
    @XmlAttribute(name = "contentType")
    protected RecommendedContentType contentType;
    @XmlAttribute(name = "recommendedId")
    protected String recommendedId;
    // BigDecimal keeps the decimal text and its scale, so "0.1" and "0.10" are not equals(). Use
    // compareTo() to compare scores. The value is null when the attribute is absent.
    @XmlAttribute(name = "score")
    protected BigDecimal score;

    /**
     * Gets the value of the view property.
     * 
     * @return
     *     possible object is
     *     {@link ViewType }
     *     
     */
    public ViewType getView() {
        return view;
    }

    /**
     * Sets the value of the view property.
     * 
     * @param value
     *     allowed object is
     *     {@link ViewType }
     *     
     */
    public void setView(ViewType value) {
        this.view = value;
    }

    /**
     * Gets the value of the explanation property.
     * 
     * @return
     *     possible object is
     *     {@link ExplanationType }
     *     
     */
    public ExplanationType getExplanation() {
        return explanation;
    }

    /**
     * Sets the value of the explanation property.
     * 
     * @param value
     *     allowed object is
     *     {@link ExplanationType }
     *     
     */
    public void setExplanation(ExplanationType value) {
        this.explanation = value;
    }

    /**
     * Gets the value of the contentType property.
     * 
     * @return
     *     possible object is
     *     {@link RecommendedContentType }
     *     
     */
    public RecommendedContentType getContentType() {
        return contentType;
    }

    /**
     * Sets the value of the contentType property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecommendedContentType }
     *     
     */
    public void setContentType(RecommendedContentType value) {
        this.contentType = value;
    }

    /**
     * Gets the value of the recommendedId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRecommendedId() {
        return recommendedId;
    }

    /**
     * Sets the value of the recommendedId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRecommendedId(String value) {
        this.recommendedId = value;
    }

    /**
     * Gets the value of the score property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getScore() {
        return score;
    }

    /**
     * Sets the value of the score property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setScore(BigDecimal value) {
        this.score = value;
    }

}
