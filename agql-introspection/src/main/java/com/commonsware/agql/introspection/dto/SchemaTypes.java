/*
 * Top-level schema contents: the full types, the root operation types by name, and the directives.
 */
package com.commonsware.agql.introspection.dto;

import java.util.List;

public class SchemaTypes {
  public final List<FullTypeDef> types=null;
  public final NameRef queryType=null;
  public final NameRef mutationType=null;
  public final NameRef subscriptionType=null;
  public final List<DirectiveDef> directives=null;
}
