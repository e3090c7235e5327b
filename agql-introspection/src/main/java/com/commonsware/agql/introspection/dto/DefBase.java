/*
 * Holds the name and description that the definition classes inherit.
 */
package com.commonsware.agql.introspection.dto;

abstract class DefBase {
  public final String name=null;
  public final String description=null;
}
