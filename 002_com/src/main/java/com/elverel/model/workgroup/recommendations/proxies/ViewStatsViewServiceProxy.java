/*
 * Converts per-workbook view statistics from the domain view-stats service into remote records,
 * for either one workbook id or a list of them. Each domain row is mapped to an anonymous
 * IRemoteViewStats that reads the row's workbook id, view count and user id on every call. The
 * returned list therefore keeps the domain rows referenced.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.content.views.usage.IViewStatsView;
import com.elverel.domain.content.views.usage.IViewStatsViewService;
import com.elverel.recommendations.remote.interfaces.content.IRemoteViewStats;
import com.elverel.recommendations.remote.interfaces.content.IRemoteViewStatsViewService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ViewStatsViewServiceProxy implements IRemoteViewStatsViewService
{
  @Override
  public List<IRemoteViewStats> getViewStatsForWorkbookId( Integer workbookId )
  {
    List<? extends IViewStatsView> viewStats = m_viewStatViewService.getViewStatsForWorkbookId( workbookId );
    return viewStats.stream()
      .map( viewStat -> new IRemoteViewStats() {
        @Override 
        public Integer getWorkbookId() { return viewStat.getWorkbookId(); }

        @Override
        public Integer getViewCount() { return viewStat.getNViews(); }

        @Override
        public Integer getUserId() { return viewStat.getUsersId(); }
        } 
      )
      .collect( Collectors.toList() );
  }

  @Override
  public List<IRemoteViewStats> getViewStatsForWorkbookIds( List<Integer> workbookIds )
  {
    List<? extends IViewStatsView> viewStats = m_viewStatViewService.getViewStatsForWorkbookIds( workbookIds );
    return viewStats.stream()
      .map( viewStat -> new IRemoteViewStats() {
        @Override 
        public Integer getWorkbookId() { return viewStat.getWorkbookId(); }

        @Override
        public Integer getViewCount() { return viewStat.getNViews(); }

        @Override
        public Integer getUserId() { return viewStat.getUsersId(); }
      }
    )
    .collect( Collectors.toList() );
  }

  @Autowired
  private IViewStatsViewService m_viewStatViewService;
}
