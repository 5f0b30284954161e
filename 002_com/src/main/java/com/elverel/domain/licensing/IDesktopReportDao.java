package com.elverel.domain.licensing;

import com.elverel.core.basedao.IBaseDao;

import java.util.Date;

/**
 * The stored desktop license reports.
 */
public interface IDesktopReportDao extends IBaseDao<DesktopReport> {

    /** The report with these product keys, unique machine number and action, or null. */
    DesktopReport findByKey(String productKeys, String uniqueMachineNumber, String action);

    /** Deletes the reports last reported before the given time; returns how many were deleted. */
    int purge(Date minReportTime);
}
