package com.elverel.model.workgroup.dao;

/**
 * The views DAO under the package the repository migrator imports it from; it is the views DAO of
 * the content domain.
 */
public interface IViewDao extends com.elverel.domain.content.views.dao.IViewDao
{
}
