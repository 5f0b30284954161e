/*
 * Gathers an aggregate's measures, group-by bindings and logical operator, either through the
 * chained setters or through addChild, and turns them into an Aggregate. addChild sorts children
 * by type, and tells the two ListOfBindings apart by kind because they may arrive in either order.
 * build hashes the class with the three fields and returns whatever InstanceCache.get yields for
 * the new Aggregate.
 */
package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.builder.utility.InstanceCache;
import com.elverel.maestro.logicalQuery.instance.Aggregate;
import com.elverel.maestro.logicalQuery.instance.ListOfBindings;

import java.util.Objects;

public class AggregateBuilder extends Builder {

  private ListOfBindings m_measures;
  private ListOfBindings m_groupbys;
  private LogicalOperator m_logicalOp;

  public AggregateBuilder setMeasures(ListOfBindings listOfBindings) {
    m_measures = listOfBindings;
    return this;
  }

  public AggregateBuilder setGroupbys(ListOfBindings listOfBindings) {
    m_groupbys = listOfBindings;
    return this;
  }

  public AggregateBuilder setLogicalOp(LogicalOperator logicalOperator) {
    m_logicalOp = logicalOperator;
    return this;
  }

  @Override
  public void addChild(Element child) {
    if (child instanceof LogicalOperator) {
      setLogicalOp((LogicalOperator) child);
    } else if (child instanceof ListOfBindings) {
      ListOfBindings listOfBindings = (ListOfBindings) child;
      // We could get two ListOfBindings here. So split.
      // We don't know which order so need to check the kind.
      if (listOfBindings.getKind().equals("measures")) {
        setMeasures(listOfBindings); } else {
        setGroupbys(listOfBindings);
      }
    } else {
      throw new RuntimeException("Unknown child of type " + child.getClass().getCanonicalName());
    }
  }

  @Override
  public Aggregate build() {
    // Unset fields are null and Objects.hash counts them as 0, so a partly filled builder still
    // gets a hash.
    int hashCode = Objects.hash(Aggregate.class, m_measures, m_groupbys, m_logicalOp);
    return InstanceCache.get(new Aggregate(hashCode, m_measures, m_groupbys, m_logicalOp));
  }
}
