package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowParameterBinaryDomainType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowParameterBinaryDomainType", propOrder = {})
public class FlowParameterBinaryDomainType extends FlowParameterDomainType {

}
