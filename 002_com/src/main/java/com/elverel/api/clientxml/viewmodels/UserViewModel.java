/*
 * Extends SimpleUserViewModel with an email attribute, a login timestamp and three content lists
 * for workbooks, views and datasources. The propOrder covers only the elements declared here; the
 * name, friendly_name and offset attributes come from the superclass.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserViewModel", propOrder = {"loginAt", "workbooks", "views", "datasources"})
public class UserViewModel extends SimpleUserViewModel {

    // Null, and omitted on output, when there is no email attribute.
    @XmlAttribute(name = "email")
    protected String email;

    // Null when login_at is absent; the setter stores the given calendar object itself.
    @XmlElement(name = "login_at")
    protected XMLGregorianCalendar loginAt;

    // The three lists are independent and each may be null, for instance when only views are
    // present in the XML.
    @XmlElement(name = "workbooks")
    protected WorkbookViewModelList workbooks;

    @XmlElement(name = "views")
    protected ViewViewModelList views;

    @XmlElement(name = "datasources")
    protected DatasourceViewModelList datasources;

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public XMLGregorianCalendar getLoginAt() {
        return loginAt;
    }

    public void setLoginAt(XMLGregorianCalendar value) {
        this.loginAt = value;
    }

    public WorkbookViewModelList getWorkbooks() {
        return workbooks;
    }

    public void setWorkbooks(WorkbookViewModelList value) {
        this.workbooks = value;
    }

    public ViewViewModelList getViews() {
        return views;
    }

    public void setViews(ViewViewModelList value) {
        this.views = value;
    }

    public DatasourceViewModelList getDatasources() {
        return datasources;
    }

    public void setDatasources(DatasourceViewModelList value) {
        this.datasources = value;
    }
}
