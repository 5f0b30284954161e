package com.vallalor.exportimport;

import java.util.List;

/** Lists the luids of a site's content of one type that is exported. */
@FunctionalInterface
public interface IExportableContentProvider {

    List<String> getExportableContent(String siteLuid);
}
