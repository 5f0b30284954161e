/*
 * Lists the two content kinds, View and Workbook.
 */
package com.elverel.recommendations.util;

public enum ContentType {
  View,
  Workbook;
}
