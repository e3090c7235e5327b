/*
 * Describes a directive: its allowed locations as strings and its arguments.
 */
package com.commonsware.agql.introspection.dto;

import java.util.List;

public class DirectiveDef extends DefBase {
  public final List<String> locations=null;
  public final List<InputValueDef> args=null;
}
