/*
 * Minimal IProjectName view of a search-index project: the id narrowed to int and the title used
 * as the name, both read on each call.
 */
package com.elverel.domain.content.projects.search.mapper;

import com.vallalor.voltron.types.ISearchableProject;
import com.elverel.domain.content.projects.IProjectName;

public class SearchableProjectNameMapper {
  public static IProjectName map(ISearchableProject content) {
    return new IProjectName() {
      @Override
      public int getId() {
        return content.getId().intValue();
      }

      @Override
      public String getName() {
        return content.getTitle();
      }
    };
  }
}
