/*
 * A possibly nested type reference, where ofType points to the inner TypeDef and so forms a chain.
 */
package com.commonsware.agql.introspection.dto;

public class TypeDef extends DefBase {
  public final String kind=null;
  public final TypeDef ofType=null;
}
