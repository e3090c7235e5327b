package com.commonsware.agql.introspection.dto;

import java.util.List;

/**
 * Unlike InputFieldDef, this carries arguments and deprecation data.
 */
public class OutputFieldDef extends DefBase {
  public final TypeDef type=null;
  public final List<InputValueDef> args=null;
  public final boolean isDeprecated;
  public final String deprecationReason=null;

  // assigned here rather than inline, so reads are not folded to a constant
  private OutputFieldDef() {
    isDeprecated=false;
  }
}
