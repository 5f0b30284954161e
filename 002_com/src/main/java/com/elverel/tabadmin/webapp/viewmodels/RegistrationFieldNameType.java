/*
 * Names the fields of a registration form; JAXB writes each constant under its own lowercase name.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "registrationFieldNameType")
@XmlEnum
public enum RegistrationFieldNameType {

    first_name,
    last_name,
    email,
    company,
    company_employees,
    title,
    department,
    industry,
    phone,
    city,
    state,
    zip,
    country,
    opt_in,
    eula
}
