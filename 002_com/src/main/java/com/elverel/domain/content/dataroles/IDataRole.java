/*
 * A data role is a content item that also exposes its field concept, its list of values and a
 * value count returned separately from that list.
 */
package com.elverel.domain.content.dataroles;

import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataroles.model.FieldConcept;
import com.elverel.domain.content.dataroles.model.Value;

import java.util.List;

public interface IDataRole extends IContentItem {

    public FieldConcept getFieldConcept();
	public List<Value> getValues();
    public long getValueCount();

}
