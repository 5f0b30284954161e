package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for favoriteOrderingType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "favoriteOrderingType", propOrder = {})
public class FavoriteOrderingType {

    @XmlAttribute(name = "favoriteId")
    protected String favoriteId;
    @XmlAttribute(name = "favoriteIdMoveAfter")
    protected String favoriteIdMoveAfter;
    @XmlAttribute(name = "favoriteType")
    protected FavoriteTypeType favoriteType;
    @XmlAttribute(name = "favoriteTypeMoveAfter")
    protected FavoriteTypeType favoriteTypeMoveAfter;

    /**
     * Gets the value of the favoriteId property.
     */
    public String getFavoriteId() {
        return favoriteId;
    }

    /**
     * Sets the value of the favoriteId property.
     */
    public void setFavoriteId(String value) {
        this.favoriteId = value;
    }

    /**
     * Gets the value of the favoriteIdMoveAfter property.
     */
    public String getFavoriteIdMoveAfter() {
        return favoriteIdMoveAfter;
    }

    /**
     * Sets the value of the favoriteIdMoveAfter property.
     */
    public void setFavoriteIdMoveAfter(String value) {
        this.favoriteIdMoveAfter = value;
    }

    /**
     * Gets the value of the favoriteType property.
     */
    public FavoriteTypeType getFavoriteType() {
        return favoriteType;
    }

    /**
     * Sets the value of the favoriteType property.
     */
    public void setFavoriteType(FavoriteTypeType value) {
        this.favoriteType = value;
    }

    /**
     * Gets the value of the favoriteTypeMoveAfter property.
     */
    public FavoriteTypeType getFavoriteTypeMoveAfter() {
        return favoriteTypeMoveAfter;
    }

    /**
     * Sets the value of the favoriteTypeMoveAfter property.
     */
    public void setFavoriteTypeMoveAfter(FavoriteTypeType value) {
        this.favoriteTypeMoveAfter = value;
    }
}
