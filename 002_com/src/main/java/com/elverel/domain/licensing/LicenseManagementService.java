/*
 * Turns a string map of desktop report fields into a stored record, and deletes records by age.
 * The map is first filtered in place to known keys with non-null values, and over-long values are
 * cut short. It is then mapped onto a new DesktopReport, which is inserted or merged into an
 * existing record found by product keys, unique machine number and action. The public
 * transactional methods delegate to static helpers that take the service instance explicitly.
 */
package com.elverel.domain.licensing;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.elverel.utils.DateUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LicenseManagementService implements ILicenseManagementService {
    protected Logger m_logger = LoggerFactory.getLogger( LicenseManagementService.class );
    
    /**
     * Determines the length of input that we will use from a large number of fields. Input values
     * longer than this limit are truncated to fit. Keys longer than this limit are dropped.
     */
    static final int FIELD_LENGTH_MAX = 80;
    /**
     * Determines the length of input that we will use from a small number of fields which we expect to
     * hold larger amounts of data than all other fields. Values of these fields are truncated to fit
     * within this limit.
     */
    static final int FIELD_LENGTH_SPECIAL = 255;
    /**
     * Purge cutoff: doPurge passes the DAO a time this many days before the current time.
     */
    private static final int RECORD_AGE_LIMIT_IN_DAYS = 180;
    /**
     * Keys whose values are limited by {@link #FIELD_LENGTH_SPECIAL} instead of {@link #FIELD_LENGTH_MAX}.
     */
    private static final Set<String> KEYS_WITH_SPECIAL_LENGTH = Sets.newHashSet("umn", "product_keys");
    /**
     * The only shared state; both the upsert path and the purge path go through this DAO.
     */
    private final IDesktopReportDao m_desktopReportingDao;
    /**
     * A set of Strings contain the keys that we will pay attention to in the JSON input map.
     */
    private static final Set<String> KEYS_TO_REPORT_VERSION1 = Sets.newHashSet(
            "first_name", "last_name", "user_id", "expiration_date", "domain", "email",
            "type", "action_key", "action", "os_architecture",
            "product_keys", "product_name", "maintenance_expiration", "app_version",
            "edition", "company", "department", "umn", "last_report_date",
            "bios_serial", "registration_date", "host_name", "os_version", "mac_address");

    @Autowired
    public LicenseManagementService( IDesktopReportDao desktopReportingDao ) {
        m_desktopReportingDao = desktopReportingDao;
    }

    /**
     * Parses first with an explicit locale and retries with DateUtils' default only if that yields
     * null; a null result makes callers leave the field unset.
     */
    private static Date parseDateString( String format, String dateString ) {
        Date result = DateUtils.stringToDate( format, dateString, new Locale( "en_us" ) );
        if ( Objects.isNull( result ) ) {
            result = DateUtils.stringToDate( format, dateString );
        }
        return result;
    }

    /**
     * Copies each recognized key present in the map onto the matching setter; absent keys leave
     * fields at their defaults, so partial maps yield partial reports.
     */
    public static DesktopReport makeReport( Map<String, String> map ) {
        DesktopReport report = new DesktopReport();
        Date updatedDate = new Date();
        // The report time is always the moment of building; an incoming last_report_date survives
        // triage but is never read here.
        report.setLastReportDate( updatedDate );
        if ( map.containsKey( "app_version" ) ) {
            report.setAppVersion( map.get( "app_version" ) );
        }
        if ( map.containsKey( "email" ) ) {
            report.setEmail( map.get( "email" ) );
        }
        if ( map.containsKey( "expiration_date" ) ) {
            // Unlike the other two date fields, there is no locale retry here; a value that does
            // not parse leaves the expiration date unset.
            Date field = DateUtils.stringToDate( "MM/dd/yyyy", map.get( "expiration_date" ) );
            if (field != null) {
                report.setExpirationDate( field );
            }
        }
        if ( map.containsKey( "first_name" ) ) {
            report.setFirstName( map.get( "first_name" ) );
        }
        if ( map.containsKey( "last_name" ) ) {
            report.setLastName( map.get( "last_name" ) );
        }
        if ( map.containsKey( "user_id" ) ) {
            report.setComputerUserId( map.get( "user_id" ) );
        }
        if ( map.containsKey( "host_name" ) ) {
            report.setHostName( map.get( "host_name" ) );
        }
        if ( map.containsKey( "department" ) ) {
            report.setDepartment( map.get( "department" ) );
        }
        if ( map.containsKey( "company" ) ) {
            report.setCompany( map.get( "company" ) );
        }
        if ( map.containsKey( "os_version" ) ) {
            report.setOsVersion( map.get( "os_version" ) );
        }
        if ( map.containsKey( "os_architecture" ) ) {
            report.setOsArchitecture( map.get("os_architecture" ));
        }
        if ( map.containsKey( "registration_date" ) ) {
            Date field = parseDateString("MM/dd/yyyy hh:mm:ss.SSS a", map.get( "registration_date" ));
            if (field != null) {
                report.setRegistrationDate( field );
            }
        }
        if ( map.containsKey( "maintenance_expiration" ) ) {
            Date field = parseDateString("dd-MMM-yyyy", map.get("maintenance_expiration"));
            if (field != null) {
                report.setMaintenanceExpiration(field);
            }
        }
        if ( map.containsKey( "product_name" ) ) {
            report.setProductName( map.get( "product_name" ) );
        }
        if ( map.containsKey( "edition" ) ) {
            report.setEdition( map.get( "edition" ) );
        }
        if ( map.containsKey( "type" ) ) {
            report.setType( map.get( "type" ) );
        }
        if ( map.containsKey( "product_keys" ) ) {
            report.setProductKeys( map.get( "product_keys" ) );
        }
        if ( map.containsKey("bios_serial")) {
            report.setSerialNumber(map.get("bios_serial"));
        }
        if ( map.containsKey("mac_address")) {
            report.setMacAddress(map.get("mac_address"));
        }
        if ( map.containsKey("domain")) {
            report.setDomain(map.get("domain"));
        }
        if ( map.containsKey("action")) {
            report.setAction(map.get("action"));
        }
        if ( map.containsKey("action_key")) {
            report.setActionKey(map.get("action_key"));
        }
        if ( map.containsKey("umn")) {
            report.setUniqueMachineNumber(map.get("umn"));
        }
        return report;
    }

    /**
     * Identity of a record is the triple of product keys, unique machine number and action, so a
     * repeat report for the same triple updates rather than duplicates.
     */
    private void upsert(DesktopReport report) {
        DesktopReport tableauDesktop = m_desktopReportingDao.findByKey(report.getProductKeys(), report.getUniqueMachineNumber(), report.getAction());
        if (tableauDesktop == null) {
            m_desktopReportingDao.persist(report);
        } else {
            // The found record absorbs the new values through updateFrom; persist is called only
            // for a report with no match.
            tableauDesktop.updateFrom(report);
        }
    }

    @Transactional
    public void validateAndPost(final Map<String, String> report, final int tableVersion) {
        doValidateAndPost(this, report, tableVersion);
    }
    
    /**
     * Removes unneeded keys and null values from a JSON map and truncates values that are too long.
     */
    private void triageJsonMapData(Map<String, String> report) 
    {
        // Uses the iterator so entries can be dropped mid-loop; the caller's map is changed in
        // place and must support removal.
        final Iterator<Map.Entry<String, String>> iter = report.entrySet().iterator();
            
        while ( iter.hasNext() ) {
            final Map.Entry<String, String> e = iter.next();
            final String key = e.getKey();
            final String value = e.getValue();
            
            // Check for keys that we will not use or null values
            if (isKeyNullOrEmptyOrTooLongOrUnrelatedToReport(key) || value == null) {
                // Drops the entry with an unusable key or a null value, so makeReport never sees a
                // null value.
                iter.remove();
                continue;
            }
                    
            // Check for value too long
            if ( value.length() > FIELD_LENGTH_MAX ) {
                // Don't allow a large string. Truncate input to the max allowed.
                if (isAllowSpecialLength(key)) {
                    // Min is needed because values here may be between 81 and 255 chars: a
                    // 100-char product_keys stays 100, a 300-char umn becomes 255, and a 100-char
                    // email is cut to 80 at the next branch.
                    report.put(key, value.substring(0, Math.min(value.length(), FIELD_LENGTH_SPECIAL)));                    
                } else {
                    report.put(key, value.substring(0, FIELD_LENGTH_MAX));                    
                }
            }
        }
    }
    
    /**
     * Determines whether the value of the given key may use the special ceiling length
     * {@link #FIELD_LENGTH_SPECIAL}.
     */
    private static boolean isAllowSpecialLength(String key) {
        return KEYS_WITH_SPECIAL_LENGTH.contains(key);
    }    
    
    /**
     * Matching is exact and case-sensitive, so "Email" is rejected just as an unknown or empty key
     * is.
     */
    private static boolean isKeyNullOrEmptyOrTooLongOrUnrelatedToReport(String key) {
        return Strings.isNullOrEmpty(key) 
                || key.length() > FIELD_LENGTH_MAX 
                || !KEYS_TO_REPORT_VERSION1.contains(key);
    } 
    
    @Override
    @Transactional
    public void purge() {
        // Runs the age-based purge inside a transaction.
        doPurge( this );
    }
        
    /**
     * Steps run in order: a null map is ignored, triage then strips it, and only a non-empty
     * remainder is built and upserted.
     */
    static final void doValidateAndPost (LicenseManagementService self, Map<String, String> report, int tableVersion ) {
        if ( Objects.isNull( report ) ) {
            return;
        }
        self.triageJsonMapData(report);
        // Example: {"foo":"x","email":null} is triaged to an empty map and returns with no DAO
        // call.
        if ( report.isEmpty() ) {
            return;
        }
        DesktopReport desktopReport = makeReport( report );
        if ( desktopReport != null ) {
            self.upsert(desktopReport);
        }
    }
    
    static final void doPurge (LicenseManagementService self) {
        // A negative day count moves back from now, e.g. a run on day 200 gives a cutoff at day
        // 20.
        Date minReportTime = DateUtils.getNDaysFrom( new Date(), -RECORD_AGE_LIMIT_IN_DAYS );
        self.m_desktopReportingDao.purge(minReportTime);
    }
}
