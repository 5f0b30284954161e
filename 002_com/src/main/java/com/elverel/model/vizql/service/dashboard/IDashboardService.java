/*
 * Declares the dashboard operations, each taking a parameter object. All but doWebLayout return a
 * response object or nothing. doWebLayout returns a plain String and limits its failure to
 * VizqlException, while the other operations may throw any Exception.
 */
package com.elverel.model.vizql.service.dashboard;

import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.service.customizedview.ThumbnailParams;
import com.elverel.model.vizql.service.filter.AutocompleteParams;
import com.elverel.model.vizql.service.filter.AutocompleteResponse;
import com.elverel.model.vizql.service.session.GetTempFileParams;
import com.elverel.model.vizql.service.session.GetTempFileResponse;
import com.elverel.model.vizql.service.vizexport.ExportParams;
import com.elverel.model.vizql.service.vizexport.ExportResponse;

public interface IDashboardService {

	public String doWebLayout(LayoutParams params) throws VizqlException;
	public ExportResponse export(ExportParams params) throws Exception;
	public ExportResponse exportWithSession(ExportParams params) throws Exception;
	public GetTempFileResponse getTempFile(GetTempFileParams params) throws Exception;
	public ApplyLinkResponse applyLink(ApplylinkParams params) throws Exception;
	public AutocompleteResponse getAutocomplete(AutocompleteParams params) throws Exception;

	/**
	 * Both generation methods return nothing, so a caller learns of a failure only through a
	 * thrown exception.
	 */
	public void generateSharedViewStaticImageIfNeeded(ExportParams params) throws Exception;
	public void generateSharedViewThumbnail(ThumbnailParams params) throws Exception;
}
