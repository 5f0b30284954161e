package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for favoriteListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "favoriteListType", propOrder = {"favorite"})
public class FavoriteListType {

    protected List<FavoriteType> favorite;

    /**
     * Gets the value of the favorite property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<FavoriteType> getFavorite() {
        if (favorite == null) {
            favorite = new ArrayList<FavoriteType>();
        }
        return this.favorite;
    }
}
