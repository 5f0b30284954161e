package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for favoriteOrderingListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "favoriteOrderingListType", propOrder = {"favoriteOrdering"})
public class FavoriteOrderingListType {

    protected List<FavoriteOrderingType> favoriteOrdering;

    /**
     * Gets the value of the favoriteOrdering property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<FavoriteOrderingType> getFavoriteOrdering() {
        if (favoriteOrdering == null) {
            favoriteOrdering = new ArrayList<FavoriteOrderingType>();
        }
        return this.favoriteOrdering;
    }
}
