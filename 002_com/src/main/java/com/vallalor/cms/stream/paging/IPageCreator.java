package com.vallalor.cms.stream.paging;

/** Makes a page from the bytes read. */
public interface IPageCreator<T> {

    T createPage(byte[] buffer, int length);
}
