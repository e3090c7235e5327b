/*
 * Describes a full type by kind plus its related definitions; MappedTypeResolver takes its
 * possible type names from possibleTypes.
 */
package com.commonsware.agql.introspection.dto;

import java.util.List;

public class FullTypeDef extends DefBase {
  public final String kind=null;
  public final List<OutputFieldDef> fields=null;
  public final List<InputFieldDef> inputFields=null;
  public final List<TypeDef> interfaces=null;
  public final List<EnumValueDef> enumValues=null;
  public final List<TypeDef> possibleTypes=null;
}
