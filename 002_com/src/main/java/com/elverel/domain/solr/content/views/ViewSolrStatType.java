/*
 * Maps each view statistic between two names: the one clients use and the Solr field name it is
 * stored under. The mapping works in both directions, through two static lookup maps filled once
 * when the enum class initializes.
 */
package com.elverel.domain.solr.content.views;

import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.solr.content.views.schema.ViewDocumentFields;

import java.util.HashMap;
import java.util.Map;

public enum ViewSolrStatType {
   HITS_TOTAL(
         IWorkbookService.ViewStatField.hitsTotal.toString(),
         ViewDocumentFields.HITS_TOTAL.getName()),
   /**
    * This client name is a string literal. Every other constant takes its client name from
    * IWorkbookService.ViewStatField.
    */
   HITS_LAST_TWO_WEEKS_TOTAL(
         "hitsLastTwoWeeksTotal",
         ViewDocumentFields.HITS_LAST_TWO_WEEKS_TOTAL.getName()),
   HITS_LAST_ONE_MONTH_TOTAL(
         IWorkbookService.ViewStatField.hitsLastOneMonthTotal.toString(),
         ViewDocumentFields.HITS_LAST_ONE_MONTH_TOTAL.getName()),
   HITS_LAST_THREE_MONTHS_TOTAL(
         IWorkbookService.ViewStatField.hitsLastThreeMonthsTotal.toString(),
         ViewDocumentFields.HITS_LAST_THREE_MONTHS_TOTAL.getName()),
   HITS_LAST_TWELVE_MONTHS_TOTAL(
         IWorkbookService.ViewStatField.hitsLastTwelveMonthsTotal.toString(),
         ViewDocumentFields.HITS_LAST_TWELVE_MONTHS_TOTAL.getName()),
   FAVORITES_TOTAL(
         IWorkbookService.ViewStatField.favoritesTotal.toString(),
         ViewDocumentFields.FAVORITES_TOTAL.getName()),

   ;

   private String m_clientName;
   private String m_solrName;

   /**
    * These maps are filled by the static block below, after all constants exist. Each name maps to
    * the one constant that declares it.
    */
   private static final Map<String, ViewSolrStatType> CLIENT_STRING_TO_ENUM = new HashMap<>();
   private static final Map<String, ViewSolrStatType> SOLR_STRING_TO_ENUM = new HashMap<>();

   static {
      // If two constants shared a name, the later constant in declaration order would overwrite
      // the earlier one in the map.
      for (ViewSolrStatType val : ViewSolrStatType.values()) {
         CLIENT_STRING_TO_ENUM.put(val.m_clientName, val);
         SOLR_STRING_TO_ENUM.put(val.m_solrName, val);
      }
   }

   ViewSolrStatType(String clientName, String solrName) {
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
    * An unknown or null client name returns null, because HashMap.get finds no entry. Callers must
    * handle that result.
    */
   public static ViewSolrStatType fromClientName(String clientName) {
      return CLIENT_STRING_TO_ENUM.get(clientName);
   }

   /**
    * Works like fromClientName. For example, the Solr name of ViewDocumentFields.HITS_TOTAL
    * returns HITS_TOTAL, and any unmapped name returns null.
    */
   public static ViewSolrStatType fromSolrName(String solrName) {
      return SOLR_STRING_TO_ENUM.get(solrName);
   }
}
