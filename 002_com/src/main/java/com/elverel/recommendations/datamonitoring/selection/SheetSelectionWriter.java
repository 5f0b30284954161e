/*
 * Brings a site's stored set of monitored sheets in line with a new candidate list by writing only
 * the difference. write loads the stored set and records its size. It then deletes sheets absent
 * from the new list and inserts sheets absent from the stored set, recording both counts on the
 * shared statistics object. Both helpers compare against the same unmodified stored and new sets,
 * each working on its own copy.
 */
package com.elverel.recommendations.datamonitoring.selection;

import com.google.common.collect.Sets;
import com.elverel.domain.site.ISite;
import com.elverel.recommendations.datamonitoring.SheetIdentifier;
import com.elverel.recommendations.datamonitoring.db.MonitoredSheetsSerializer;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Writes the sheet selection to the database.
 */
@Component
public class SheetSelectionWriter {

    private static final Logger LOGGER = LoggerFactory.getLogger(SheetSelectionWriter.class);

    private final MonitoredSheetsSerializer m_monitoredSheetsSerializer;

    @Autowired
    public SheetSelectionWriter(@Nonnull MonitoredSheetsSerializer monitoredSheetsSerializer) {
        m_monitoredSheetsSerializer = monitoredSheetsSerializer;
    }

    public void write(@Nonnull ISite site, @Nonnull List<Candidate> candidates,
            @Nonnull SelectionStatistics selectionStatistics) {

        // Collecting into a set drops duplicate candidates and their order, since only membership
        // matters for the diff.
        Set<SheetIdentifier> newSelection = candidates.stream()
                .map(Candidate::getSheetIdentifier)
                .collect(Collectors.toSet());
        Set<SheetIdentifier> oldSelection = m_monitoredSheetsSerializer.selectMonitoredSheetsForSite(site.getId());
        selectionStatistics.setPreviousSelectionCount(oldSelection.size());

        // For example, stored {A,B,C} and new {B,C,D} delete A and insert D, so the removed and
        // added counts are both 1.
        int removedCount = removeSheetsNoLongerSelected(site, oldSelection, newSelection);
        selectionStatistics.setRemovedFromSelectionCount(removedCount);

        int addedCount = addSheetsNewlySelected(site, oldSelection, newSelection);
        selectionStatistics.setAddedToSelectionCount(addedCount);
    }

    /**
     * Deletes sheets which are saved in database but were not selected in new pick.
     *
     * @return number of views deleted from selection
     */
    private int removeSheetsNoLongerSelected(@Nonnull ISite site, @Nonnull Set<SheetIdentifier> oldSelection, @Nonnull Set<SheetIdentifier> newSelection) {
        // The copy keeps the caller's stored set intact for addSheetsNewlySelected, which diffs
        // against it afterwards.
        Set<SheetIdentifier> oldSelectionCopy = Sets.newHashSet(oldSelection);
        oldSelectionCopy.removeAll(newSelection);

        // Deletion is by server view ID, so identifiers sharing one ID collapse, and the returned
        // count is of distinct IDs.
        Set<Integer> removedSheets = oldSelectionCopy.stream()
                .map(SheetIdentifier::getServerViewId)
                .collect(Collectors.toSet());

        // An empty difference skips the database call.
        if (!removedSheets.isEmpty()) {
            m_monitoredSheetsSerializer.deleteSheetsForSite(site.getId(), removedSheets);
        }

        return removedSheets.size();
    }

    /**
     * Adds new sheets to selection.
     *
     * @return number of newly selected views
     */
    private int addSheetsNewlySelected(@Nonnull ISite site, @Nonnull Set<SheetIdentifier> oldSelection, @Nonnull Set<SheetIdentifier> newSelection) {
        Set<SheetIdentifier> addedSheets = Sets.newHashSet(newSelection);
        addedSheets.removeAll(oldSelection);
        // Nothing new to insert means no database write.
        if (!addedSheets.isEmpty()) {
            m_monitoredSheetsSerializer.writeMonitoredSheetsForSite(site.getId(), addedSheets);
        }

        return addedSheets.size();
    }
}
