/*
 * Describes one enum value, with its deprecation flag and reason.
 */
package com.commonsware.agql.introspection.dto;

public class EnumValueDef extends DefBase {
  public boolean isDeprecated;
  public String deprecationReason=null;

  private EnumValueDef() {
    isDeprecated=false;
  }
}
