/*
 * Maps one row of the desktop_reports table as a JPA entity whose columns are reached through its
 * annotated getters and setters. Hibernate's DynamicInsert and DynamicUpdate make it write only
 * the non-null columns on insert and only the changed columns on update. The id comes from a
 * database sequence on first persist. updateFrom copies a newer report's values onto a record
 * found by its key, so the existing row is updated instead of a second one being inserted.
 */
package com.elverel.domain.licensing;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * One report that a desktop installation sent about its license (the desktop_reports table). A
 * record is identified by its product keys, unique machine number and action.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "desktop_reports")
public class DesktopReport implements Serializable {

    /**
     * Null until the entity is persisted; the sequence named on getId then assigns it.
     */
    private Integer m_id;
    /**
     * One of the three key parts that DesktopReportDaoJpa.findByKey matches on, together with the
     * product keys and the unique machine number.
     */
    private String m_action;
    private String m_actionKey;
    private String m_appVersion;
    private String m_company;
    private String m_computerUserId;
    private String m_department;
    private String m_domain;
    private String m_edition;
    private String m_email;
    private Date m_expirationDate;
    private String m_firstName;
    private String m_hostName;
    private String m_lastName;
    /**
     * DesktopReportDaoJpa.purge deletes the rows where this value is before its cutoff. A row with
     * a null value here is never deleted, because in SQL a comparison with null never matches.
     */
    private Date m_lastReportDate;
    private String m_macAddress;
    private Date m_maintenanceExpiration;
    private String m_osArchitecture;
    private String m_osVersion;
    /**
     * A key part; findByKey matches a null here only against stored nulls.
     */
    private String m_productKeys;
    private String m_productName;
    private Date m_registrationDate;
    private String m_serialNumber;
    private String m_type;
    /**
     * The last key part; findByKey matches it by equality, or by IS NULL when the value passed is
     * null.
     */
    private String m_uniqueMachineNumber;

    /**
     * Because the mapping annotations sit on the getters, JPA uses property access and reads and
     * writes state through these accessors. The property names, such as productKeys or
     * lastReportDate, are the names that JPQL queries use, so renaming a getter or setter pair
     * renames the property in every query.
     */
    @Id
    @SequenceGenerator(name = "DesktopReportGen", sequenceName = "desktop_reports_id_seq")
    @GeneratedValue(generator = "DesktopReportGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    /**
     * Each column name is given explicitly, so the Java property names and the table column names
     * can differ.
     */
    @Column(name = "action")
    public String getAction() {
        return m_action;
    }

    public void setAction(String action) {
        m_action = action;
    }

    @Column(name = "action_key")
    public String getActionKey() {
        return m_actionKey;
    }

    public void setActionKey(String actionKey) {
        m_actionKey = actionKey;
    }

    @Column(name = "app_version")
    public String getAppVersion() {
        return m_appVersion;
    }

    public void setAppVersion(String appVersion) {
        m_appVersion = appVersion;
    }

    @Column(name = "company")
    public String getCompany() {
        return m_company;
    }

    public void setCompany(String company) {
        m_company = company;
    }

    @Column(name = "computer_user_id")
    public String getComputerUserId() {
        return m_computerUserId;
    }

    public void setComputerUserId(String computerUserId) {
        m_computerUserId = computerUserId;
    }

    @Column(name = "department")
    public String getDepartment() {
        return m_department;
    }

    public void setDepartment(String department) {
        m_department = department;
    }

    @Column(name = "domain")
    public String getDomain() {
        return m_domain;
    }

    public void setDomain(String domain) {
        m_domain = domain;
    }

    @Column(name = "edition")
    public String getEdition() {
        return m_edition;
    }

    public void setEdition(String edition) {
        m_edition = edition;
    }

    @Column(name = "email")
    public String getEmail() {
        return m_email;
    }

    public void setEmail(String email) {
        m_email = email;
    }

    @Column(name = "expiration_date")
    public Date getExpirationDate() {
        return m_expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        m_expirationDate = expirationDate;
    }

    @Column(name = "first_name")
    public String getFirstName() {
        return m_firstName;
    }

    public void setFirstName(String firstName) {
        m_firstName = firstName;
    }

    @Column(name = "host_name")
    public String getHostName() {
        return m_hostName;
    }

    public void setHostName(String hostName) {
        m_hostName = hostName;
    }

    @Column(name = "last_name")
    public String getLastName() {
        return m_lastName;
    }

    public void setLastName(String lastName) {
        m_lastName = lastName;
    }

    @Column(name = "last_report_date")
    public Date getLastReportDate() {
        return m_lastReportDate;
    }

    public void setLastReportDate(Date lastReportDate) {
        m_lastReportDate = lastReportDate;
    }

    @Column(name = "mac_address")
    public String getMacAddress() {
        return m_macAddress;
    }

    public void setMacAddress(String macAddress) {
        m_macAddress = macAddress;
    }

    @Column(name = "maintenance_expiration")
    public Date getMaintenanceExpiration() {
        return m_maintenanceExpiration;
    }

    public void setMaintenanceExpiration(Date maintenanceExpiration) {
        m_maintenanceExpiration = maintenanceExpiration;
    }

    @Column(name = "os_architecture")
    public String getOsArchitecture() {
        return m_osArchitecture;
    }

    public void setOsArchitecture(String osArchitecture) {
        m_osArchitecture = osArchitecture;
    }

    @Column(name = "os_version")
    public String getOsVersion() {
        return m_osVersion;
    }

    public void setOsVersion(String osVersion) {
        m_osVersion = osVersion;
    }

    @Column(name = "product_keys")
    public String getProductKeys() {
        return m_productKeys;
    }

    public void setProductKeys(String productKeys) {
        m_productKeys = productKeys;
    }

    @Column(name = "product_name")
    public String getProductName() {
        return m_productName;
    }

    public void setProductName(String productName) {
        m_productName = productName;
    }

    @Column(name = "registration_date")
    public Date getRegistrationDate() {
        return m_registrationDate;
    }

    public void setRegistrationDate(Date registrationDate) {
        m_registrationDate = registrationDate;
    }

    @Column(name = "serial_number")
    public String getSerialNumber() {
        return m_serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        m_serialNumber = serialNumber;
    }

    @Column(name = "type")
    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    @Column(name = "unique_machine_number")
    public String getUniqueMachineNumber() {
        return m_uniqueMachineNumber;
    }

    public void setUniqueMachineNumber(String uniqueMachineNumber) {
        m_uniqueMachineNumber = uniqueMachineNumber;
    }

    /** Takes every reported value of the other report, keeping this record's id. */
    public void updateFrom(DesktopReport other) {
        // m_id is left out, so calling this on a managed entity changes its existing row, and with
        // DynamicUpdate only the columns whose values differ are written. The Date fields are
        // copied by reference, so both reports share the same Date objects: changing one of them
        // later changes it in both.
        m_action = other.m_action;
        m_actionKey = other.m_actionKey;
        m_appVersion = other.m_appVersion;
        m_company = other.m_company;
        m_computerUserId = other.m_computerUserId;
        m_department = other.m_department;
        m_domain = other.m_domain;
        m_edition = other.m_edition;
        m_email = other.m_email;
        m_expirationDate = other.m_expirationDate;
        m_firstName = other.m_firstName;
        m_hostName = other.m_hostName;
        m_lastName = other.m_lastName;
        m_lastReportDate = other.m_lastReportDate;
        m_macAddress = other.m_macAddress;
        m_maintenanceExpiration = other.m_maintenanceExpiration;
        m_osArchitecture = other.m_osArchitecture;
        m_osVersion = other.m_osVersion;
        m_productKeys = other.m_productKeys;
        m_productName = other.m_productName;
        m_registrationDate = other.m_registrationDate;
        m_serialNumber = other.m_serialNumber;
        m_type = other.m_type;
        m_uniqueMachineNumber = other.m_uniqueMachineNumber;
    }
}
