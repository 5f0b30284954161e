package com.elverel.model.vizql.service.worksheet;

import com.vallalor.core.config.IAppConfig;
import com.elverel.model.vizql.util.WithSessionContext;
import com.elverel.model.vizql.util.WithView;
import com.elverel.nativeapi.dll.IWorksheetImage;
import com.elverel.nativeapi.dll.WorksheetRegionRect;
import com.elverel.web.utils.MimeType;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Neither method deletes the temp file it returns; the caller owns it.
 */
@Service
public class WorksheetServiceImpl implements IWorksheetService {

    @Autowired
    private IAppConfig m_app;

    /**
     * Returns a temp file for the region. The file name starts with
     * "views_region_{region}" (plus "_{fieldNameId}" for legend regions), ends in ".png"
     * and is saved in the default temp directory for the file system
     */
    @Override
    @WithView
    public File region(@WithSessionContext ImageParams params) throws Exception {
        WorksheetRegionRect r = params.m_rect;
        IWorksheetImage view = params.view;
        // PNG is fixed here, so every file carries the PNG extension and MIME base type.
        final MimeType type = MimeType.IMAGE_PNG;
        File tmpFile = null;
        
        // Legend regions add the field-name id, so one region rendered for different field sets
        // gets distinct names. For example, region 3 with id 7 gives prefix "views_region_3_7".
        if (params.m_rect.IsLegendRegion()) { 
            int fnId = view.GetFieldNameId(r.FieldNames());
            String prefix = String.format("views_region_%d_%d", r.Region(), fnId);            
            // The empty file is created first to reserve a unique path; WriteImageRegion then
            // writes into it.
            tmpFile = File.createTempFile(prefix, type.getFileExtension());
            view.WriteImageRegion(tmpFile.getAbsolutePath(), type.getBaseType(), r.Region(), r.FieldNames());
        } else {
            final String formatStr = "views_region_%d.";
            final String baseRegionName = String.format(formatStr, r.Region());
            tmpFile = File.createTempFile(baseRegionName, type.getFileExtension());
            view.WriteImageRegion(tmpFile.getAbsolutePath(), type.getBaseType(), r.Region());
        }
        return tmpFile;
    }

    /**
     * Returns a temp file for the tile. The file name starts with
     * "views_tile_{region}_{left}_{top}" (plus "_{fieldNameId}" when field names are given), ends in ".png"
     * and is saved in the default temp directory for the file system
     */
    @Override
    @WithView
    public File tile(@WithSessionContext ImageParams params) throws Exception {
        WorksheetRegionRect r = params.m_rect;
        IWorksheetImage view = params.view;
        final MimeType type = MimeType.IMAGE_PNG;
        File tmpFile = null;

        // Without field names, GetFieldNameId is never called. For example, region 2 at left 256,
        // top 512 gives prefix "views_tile_2_256_512.".
        if (r.FieldNames().isEmpty()) {
            final String formatStr = "views_tile_%d_%d_%d.";
            final String baseTileName = String.format(formatStr, r.Region(), r.Rect().getLeft(), r.Rect().getTop());
            tmpFile = File.createTempFile(baseTileName, type.getFileExtension());
            view.WriteImageTile(tmpFile.getAbsolutePath(), type.getBaseType(), r.Region(), r.Rect().getLeft(), r.Rect().getTop());
        } else {            
            int fnId = view.GetFieldNameId(r.FieldNames());
            String prefix = String.format("views_tile_%d_%d_%d_%d.", r.Region(), r.Rect().getLeft(), r.Rect().getTop(), fnId);            
            tmpFile = File.createTempFile(prefix, type.getFileExtension());
            view.WriteImageTile(tmpFile.getAbsolutePath(), type.getBaseType(), r.Region(), r.Rect().getLeft(), r.Rect().getTop(), r.FieldNames());
        }   
        return tmpFile;
    }
}
