/*
 * Maps each workbook statistic between the name clients use and the name of its Solr field, in
 * both directions. Each constant stores its pair of names, and a static block fills two lookup
 * maps from all constants once the class is initialised. After that, fromClientName and
 * fromSolrName are plain map reads.
 */
package com.elverel.domain.solr.content.workbooks;

import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.solr.content.workbooks.schema.WorkbookDocumentFields;

import java.util.HashMap;
import java.util.Map;

public enum WorkbookSolrStatType {
  HITS_TOTAL(IWorkbookService.WorkbookStatField.hitsTotal.toString(), WorkbookDocumentFields.HITS_TOTAL.getName()),
  /**
   * This client name is a literal string, while the other constants take theirs from
   * IWorkbookService.WorkbookStatField.
   */
  HITS_LAST_TWO_WEEKS_TOTAL("hitsLastTwoWeeksTotal", WorkbookDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getName()),
  HITS_LAST_ONE_MONTH_TOTAL(IWorkbookService.WorkbookStatField.hitsLastOneMonthTotal.toString(), WorkbookDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getName()),
  HITS_LAST_THREE_MONTHS_TOTAL(IWorkbookService.WorkbookStatField.hitsLastThreeMonthsTotal.toString(), WorkbookDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getName()),
  HITS_LAST_TWELVE_MONTHS_TOTAL(IWorkbookService.WorkbookStatField.hitsLastTwelveMonthsTotal.toString(), WorkbookDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getName()),
  FAVORITES_TOTAL(IWorkbookService.WorkbookStatField.favoritesTotal.toString(), WorkbookDocumentFields.FAVORITES_TOTAL.getName()),
  SUBSCRIPTIONS_TOTAL(IWorkbookService.WorkbookStatField.subscriptionsTotal.toString(), WorkbookDocumentFields.SUBSCRIPTIONS_TOTAL.getName());

  private String m_clientName;
  private String m_solrName;

  /**
   * Static initialisers run in textual order after the constants are built, so these maps must
   * stay declared above the static block that fills them.
   */
  private static final Map<String, WorkbookSolrStatType> CLIENT_STRING_TO_ENUM = new HashMap<String, WorkbookSolrStatType>();
  private static final Map<String, WorkbookSolrStatType> SOLR_STRING_TO_ENUM = new HashMap<String, WorkbookSolrStatType>();

  static {
    // If two constants shared a name, the later one would replace the earlier one in that map.
    for (WorkbookSolrStatType type : values()) {
      CLIENT_STRING_TO_ENUM.put(type.m_clientName, type);
      SOLR_STRING_TO_ENUM.put(type.m_solrName, type);
    }
  }

  private WorkbookSolrStatType(String clientName, String solrName) {
    m_clientName = clientName;
    m_solrName = solrName;
  }

  public String toClientName() {
    return m_clientName;
  }

  public String toSolrName() {
    return m_solrName;
  }

  /**
   * Returns null for a name no constant carries rather than throwing.
   */
  public static WorkbookSolrStatType fromClientName(String clientName) {
    return CLIENT_STRING_TO_ENUM.get(clientName);
  }

  public static WorkbookSolrStatType fromSolrName(String solrName) {
    return SOLR_STRING_TO_ENUM.get(solrName);
  }
}
