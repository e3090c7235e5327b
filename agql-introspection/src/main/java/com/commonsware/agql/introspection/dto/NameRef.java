/*
 * Names a type, as SchemaTypes uses for its query, mutation and subscription roots.
 */
package com.commonsware.agql.introspection.dto;

public class NameRef {
  public final String name=null;
}
