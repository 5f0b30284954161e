/*
 * Splits a large id collection into chunks of at most 20000, runs the given query function on each
 * chunk and joins the results in chunk order. Collections of up to 20000 ids go to the function in
 * one call, unchanged.
 */
package com.elverel.domain.content.tables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class QuerySplitter
{
    private static Logger s_logger = LoggerFactory.getLogger(QuerySplitter.class);

    private static final int ST_MAXQUERYSIZE = 20000;


    public <T> List<T> splitQueryIds(Function<Collection<Integer>, List<T>> function, Collection<Integer> ids)
    {
          List<Integer> idList = new ArrayList<>(ids);

          if (ids.size() > ST_MAXQUERYSIZE)
          {
              List<T> aggregatedResult = new ArrayList<>();
              int maxIndex = 0;

              while (maxIndex < idList.size())
              {
                  int minIndex = maxIndex;
                  // Example with 45000 ids: chunks [0,20000), [20000,40000) and [40000,45000) give
                  // three calls; the last takes the remaining 5000.
                  maxIndex = minIndex + Math.min(ST_MAXQUERYSIZE, idList.size() - minIndex);

                  // subList is a view over idList, so the function must not keep or modify it.
                  List<Integer> subQuery = idList.subList(minIndex, maxIndex);

                  s_logger.info(String.format("Splitting query. Size %d MinIndex: %d MaxIndex: %d", subQuery.size(), minIndex, maxIndex));

                  aggregatedResult.addAll(function.apply(subQuery));
              }
              return aggregatedResult;
          }
          else
          {
              return function.apply(ids);
          }
    }

}
