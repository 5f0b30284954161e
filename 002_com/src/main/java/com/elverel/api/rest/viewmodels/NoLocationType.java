package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for noLocationType complex type</p>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "noLocationType")
public class NoLocationType {

}
