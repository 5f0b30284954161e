// Replacement for com.vallalor.datamonitoring.monitor.service.MonitoredSheetService of the data
// monitoring library, which no served package provides; it reads the program's own monitored sheets.
package com.vallalor.datamonitoring.monitor.service;

import com.vallalor.datamonitoring.SheetIdentifier;
import com.elverel.recommendations.datamonitoring.db.MonitoredSheetsSerializer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Answers which views are monitored, from the monitored sheets that the sheet selection writes
 * to datamonitoring_data.monitored_sheets.
 */
@Service
public class MonitoredSheetService {

    private final MonitoredSheetsSerializer m_monitoredSheetsSerializer;

    @Autowired
    public MonitoredSheetService(final MonitoredSheetsSerializer monitoredSheetsSerializer) {
        m_monitoredSheetsSerializer = monitoredSheetsSerializer;
    }

    /**
     * The monitored sheets of the site whose view LUID is one of the candidates.
     */
    public Set<SheetIdentifier> getMonitoredSheetsFromCandidateViewLuids(final int siteId,
                                                                         final List<UUID> candidateViewLuids) {
        if (candidateViewLuids.isEmpty()) {
            return new HashSet<>();
        }
        final Set<UUID> candidates = new HashSet<>(candidateViewLuids);
        return m_monitoredSheetsSerializer.selectMonitoredSheetsForSite(siteId)
                .stream()
                .filter(sheet -> candidates.contains(sheet.getServerViewLuid()))
                .map(sheet -> new SheetIdentifier(sheet.getServerViewLuid(), sheet.getServerViewId(),
                        sheet.getSiteLuid(), sheet.getSiteId()))
                .collect(Collectors.toSet());
    }
}
