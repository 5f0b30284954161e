/*
 * Holds a list of LUIDs copied from the caller's collection, so later changes to the source do not
 * show here; null gives an empty list.
 */
package com.elverel.api.webclient.viewmodels.metrics;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Flat collection of LUIDs.
 */
public class LuidListViewModel
{
   public final List<String> luids;

   public LuidListViewModel(Collection<String> luids)
   {
      this.luids = luids == null ? Collections.emptyList() : luids.stream().collect(Collectors.toList());
   }
}
