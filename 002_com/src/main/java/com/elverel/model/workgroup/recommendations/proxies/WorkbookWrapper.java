/*
 * Presents a domain workbook through the remote workbook interface. The id, last published date,
 * name, repository URL and site id are forwarded to the wrapped object on each call.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.recommendations.remote.interfaces.content.IRemoteWorkbook;

import java.util.Date;

class WorkbookWrapper implements IRemoteWorkbook
{
  public WorkbookWrapper( IWorkbook workbook )
  {
    m_workbook = workbook;
  }

  @Override
  public int getId()
  {
    return m_workbook.getId();
  }

  @Override
  public Date getLastPublishedAt()
  {
    // The Date is returned exactly as the domain object supplies it; the wrapper adds no copy.
    return m_workbook.getLastPublishedAt();
  }

  @Override
  public String getName()
  {
    return m_workbook.getName();
  }

  @Override
  public String getRepositoryUrl()
  {
    return m_workbook.getRepositoryUrl();
  }

  @Override
  public int getSiteId()
  {
    return m_workbook.getSiteId();
  }

  private final IWorkbook m_workbook;
}
