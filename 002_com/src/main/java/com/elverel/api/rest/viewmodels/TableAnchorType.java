package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tableAnchorType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableAnchorType", propOrder = {})
public class TableAnchorType {

}
