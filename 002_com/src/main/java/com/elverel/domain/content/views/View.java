/*
 * Wraps a persisted view entity and exposes its fields through the IView and
 * IContentItemWithProjectId accessors, almost all by delegating straight to that entity. Tags come
 * either from the caller or from the entity's tag names, and usage statistics exist only on
 * instances built through ViewBuilder with a hits total. Workbook-related getters reach through
 * the entity's workbook, so they need that link set.
 */
package com.elverel.domain.content.views;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.Workbook;
import com.elverel.domain.exceptions.InternalServerErrorException;

import java.util.Date;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;

/**
 * Immutable data access object for view within a workbook represented by sheet
 */
public class View implements IView, IContentItemWithProjectId
{
	/**
	 * Backing entity for most getters; a View built with a null entity can be constructed, but any
	 * getter that dereferences it will then throw.
	 */
	private final com.elverel.domain.content.views.entity.View m_entity;
	private final Set<String> m_tags;
	/**
	 * Null for every instance made through the public constructors; only ViewBuilder.build with a
	 * hits total sets it.
	 */
	private final ContentUsageInfo m_contentUsageInfo;

	public View(com.elverel.domain.content.views.entity.View entity)
	{
		// The null check lets a null entity through without failing here; tags are then null as
		// well.
		this(entity, (entity == null) ? null : entity.getTagNames());
	}

	public View(com.elverel.domain.content.views.entity.View entity, Set<String> tags)
	{
		m_entity = entity;
		m_tags = tags;
		m_contentUsageInfo = null;
	}

	private View(com.elverel.domain.content.views.entity.View entity, Set<String> tags, Long hitsTotal)
	{
		m_entity = entity;
		m_tags = tags;
		// Only the total hits count is filled in; the other four ContentUsageInfo values stay
		// null.
		m_contentUsageInfo = (hitsTotal == null) ? null : new ContentUsageInfo(hitsTotal, null, null, null, null);
	}

	@Override
	public int getId() {
		Integer id = m_entity.getId();
		// An entity without an id (for example one not yet saved) is reported as 0 instead of
		// failing on unboxing.
		if (id == null) {
			return 0;
		}
		return id.intValue();
	}

	@Override
	public String getLuid() {
		return m_entity.getLuid();
	}

	@Override
	public int getSiteId() {
		return m_entity.getSiteId();
	}

	@Override
	public ContentType getType() {
		return ContentType.VIEW;
	}

	@Override
	public int getOwnerId() {
		return m_entity.getOwnerId();
	}

	@Override
	public String getName() {
		return m_entity.getName();
	}

	public String getContainerName() {
		return null;
	}

	public String getLocationName() {
		return null;
	}

	public String getCaption() {
		return m_entity.getCaption();
	}

	public String getDescription() {
		// There is no separate description, so the caption serves as one.
		return getCaption();
	}

	public Date getCreatedAt() {
		return m_entity.getCreatedAt();
	}

	public Date getUpdatedAt() {
		return m_entity.getUpdatedAt();
	}

	public String getPath()
	{
		// For example, a workbook repository URL of "sales" and a sheet id of "Overview" give
		// "sales/Overview".
		return m_entity.getWorkbook().getRepositoryUrl() + "/" + m_entity.getSheetId();
	}

	@Override
	public Set<String> getTags()
	{
		return m_tags;
	}

	@Override
	public int getIndex()
	{
		return m_entity.getIndex();
	}

	public Integer getParentProjectId()
	{
		return m_entity.getProjectId();
	}

	public Integer getParentProjectIdLegacy()
	{
		return m_entity.getProjectId();  // Same as getParentProjectId
	}

	@Override
	public int getWorkbookId()
	{
		return m_entity.getWorkbook().getId();
	}

	@Override
	public IWorkbook getWorkbook()
	{
		// A new Workbook wrapper is created on every call.
		return new Workbook(m_entity.getWorkbook());
	}

	/**
	 * get the repository url of this view
	 * @return repository url
	 */
	public String getRepositoryUrl()
	{
		return m_entity.getRepositoryUrl();
	}

	/**
	 * get the title of the view
	 * @return title
	 */
	public String getTitle()
	{
		return m_entity.getTitle();
	}

	/**
	 * get the sheet id of the view
	 * @return sheet id
	 */
	public String getSheetId()
	{
		return m_entity.getSheetId();
	}

	/**
	 * get the fields of the view
	 * @return fields
	 */
	public String getFields()
	{
		return m_entity.getFields();
	}

	/**
	 * get the thumbnail id of the view
	 * @return thumbnail id
	 */
	public String getThumbnailId()
	{
		return m_entity.getThumbnailId();
	}

	/**
	 * get the revision of the view
	 * @return revision
	 */
	public String getRevision()
	{
		return m_entity.getRevision();
	}

	public String getSheetType()
	{
		return m_entity.getSheetType();
	}

	public Date getForCacheUpdateAt()
	{
		return m_entity.getForCacheUpdatedAt();
	}

	public ContentUsageInfo getContentUsageInfo() {
		// Throws instead of returning null, so callers must only use this on instances built with
		// withHitsTotal.
		if (m_contentUsageInfo == null) {
			throw new InternalServerErrorException("This method should only be called when View instance had total hits count initialized.");
		}
		return m_contentUsageInfo;
	}

	@Override
	public Object getStructuralObject()
	{
		return m_entity;
	}

	/**
	 * build requires withView and withTags to have been called; withHitsTotal is optional.
	 */
	static public class ViewBuilder
	{
		private com.elverel.domain.content.views.entity.View m_entity;
		private Set<String> m_tags;
		/**
		 * Boxed so an unset total stays null and build yields no usage info, while
		 * withHitsTotal(0) still produces usage info with zero hits.
		 */
		private Long m_hitsTotal;

		public ViewBuilder withView(com.elverel.domain.content.views.entity.View entity)
		{
			m_entity = entity;
			return this;
		}

		public ViewBuilder withTags(Set<String> tags)
		{
			m_tags = tags;
			return this;
		}

		public ViewBuilder withHitsTotal(long hitsTotal)
		{
			m_hitsTotal = hitsTotal;
			return this;
		}

		public View build()
		{
			if (m_entity == null) {
				throw new InternalServerErrorException("View entity must be set to build a View and it was not set.");
			}
			// Unlike the public constructors, build rejects null tags; an empty set is accepted.
			if (m_tags == null) {
				throw new InternalServerErrorException("Tags set must be set to build a View and it was not set.");
			}
			return new View(m_entity, m_tags, m_hitsTotal);
		}
	}

	//Not implemented since this class does not use solr
	public long getFavoritesTotal(){ throw new NotImplementedException("getFavoritesTotal is not implemented for a non-Solr type.");}
}
