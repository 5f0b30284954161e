/*
 * Sorts sheets into three tiers: sheets both current and selected come first, then the remaining
 * current sheets, then all others. Within a tier, order follows the position in the selected list,
 * or the server view id for an unselected sheet.
 */
package com.elverel.recommendations.datamonitoring;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

class SheetMonitoringComparator implements Comparator<SheetIdentifier> {
  private final Set<SheetIdentifier> m_currentSheets;
  private final Map<SheetIdentifier, Integer> m_sheetToIndex;

  public SheetMonitoringComparator(
      final Set<SheetIdentifier> currentSheets, 
      final List<SheetIdentifier> selectedSheets) {
    m_currentSheets = new HashSet<>(currentSheets);
    // Maps each selected sheet to its list index; a sheet listed twice makes toMap throw
    // IllegalStateException.
    m_sheetToIndex =
        IntStream.range(0, selectedSheets.size()).boxed()
            .collect(Collectors.toMap(selectedSheets::get, Function.identity()));
  }

  @Override
  public int compare(final SheetIdentifier a, final SheetIdentifier b) {
    final boolean isACurrent = m_currentSheets.contains(a);
    final boolean isBCurrent = m_currentSheets.contains(b);
    final boolean isASelected = m_sheetToIndex.containsKey(a);
    final boolean isBSelected = m_sheetToIndex.containsKey(b);

    // A sheet that is both current and selected precedes any sheet lacking either property.
    if (isACurrent && isASelected && (!isBCurrent || !isBSelected)) {
      return -1;
    }
    if (isBCurrent && isBSelected && (!isACurrent || !isASelected)) {
      return 1;
    }
    if (isACurrent && !isBCurrent) {
      return -1;
    }
    if (isBCurrent && !isACurrent) {
      return 1;
    }
    // Example: a selected sheet at index 2 against an unselected sheet with view id 5 gives 2 - 5
    // = -3, so the selected one sorts first.
    return m_sheetToIndex.getOrDefault(a, a.getServerViewId()) - 
        m_sheetToIndex.getOrDefault(b, b.getServerViewId());
  }
}
