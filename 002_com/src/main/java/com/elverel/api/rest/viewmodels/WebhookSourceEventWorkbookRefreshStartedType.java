package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for webhookSourceEventWorkbookRefreshStartedType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webhookSourceEventWorkbookRefreshStartedType", propOrder = {})
public class WebhookSourceEventWorkbookRefreshStartedType {

}
