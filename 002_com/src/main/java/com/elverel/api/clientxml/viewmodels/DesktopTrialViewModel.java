/*
 * Reports the result of a desktop trial request as success and failure_reason attributes, and
 * offers a ready-made negative answer wrapped as a JAXB element.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DesktopTrialViewModel", propOrder = {})
public class DesktopTrialViewModel {

    // Primitive boolean: always written, and false when the attribute is absent on input.
    @XmlAttribute(name = "success")
    protected boolean success;

    @XmlAttribute(name = "failure_reason")
    protected String failureReason;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean value) {
        this.success = value;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String value) {
        this.failureReason = value;
    }

    /**
     * The answer to a trial request when no trial is granted: success is false.
     */
    public static JAXBElement<DesktopTrialViewModel> getNoTrialResponse() {
        // Each call makes a new factory and a new view model, so a caller can change the returned
        // object without affecting other responses; failureReason stays null and so is not
        // written.
        ObjectFactory objectFactory = new ObjectFactory();
        DesktopTrialViewModel viewModel = objectFactory.createDesktopTrialViewModel();
        viewModel.setSuccess(false);
        return objectFactory.createDesktopTrial(viewModel);
    }
}
