package com.elverel.domain.content.tags;

/**
 * A tag of one site, shared by every tagging of that name in the site.
 */
public interface ITag extends com.elverel.domain.content.ITag {
}
