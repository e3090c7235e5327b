/*
 * Describes one input field by name, description and type reference.
 */
package com.commonsware.agql.introspection.dto;

public class InputFieldDef extends DefBase {
  public final TypeDef type=null;
}
