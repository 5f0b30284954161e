package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for flowParameterAnyDomainType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowParameterAnyDomainType", propOrder = {})
public class FlowParameterAnyDomainType extends FlowParameterDomainType {

}
