/*
 * Describes an argument: its type reference and its default value as a string.
 */
package com.commonsware.agql.introspection.dto;

public class InputValueDef extends DefBase {
  public final TypeDef type=null;
  public final String defaultValue=null;
}
