/*
 * Resolves a runtime object to a GraphQL object type by name, using a map the constructor seeds
 * with every possible type name of a FullTypeDef. Each name maps to null until setType stores the
 * built type, so getPossibleTypes can hold nulls before that.
 */
package com.commonsware.agql.introspection;

import com.commonsware.agql.introspection.dto.FullTypeDef;
import com.commonsware.agql.introspection.dto.TypeDef;

import graphql.schema.GraphQLObjectType;
import graphql.schema.TypeResolver;

import java.util.Collection;
import java.util.HashMap;

public class MappedTypeResolver implements TypeResolver {
  private HashMap<String, GraphQLObjectType> possibleTypes=new HashMap<>();

  MappedTypeResolver(FullTypeDef typeDef) {
    for (TypeDef type : typeDef.possibleTypes) {
      possibleTypes.put(type.name, null);
    }
  }

  @Override
  public GraphQLObjectType getType(Object object) {
    // The lookup keys on toString(), so an unknown or not-yet-set name yields null, and a null
    // object throws NullPointerException.
    return(possibleTypes.get(object.toString()));
  }

  public Collection<String> getPossibleTypeNames() {
    return(possibleTypes.keySet());
  }

  public Collection<GraphQLObjectType> getPossibleTypes() {
    return(possibleTypes.values());
  }

  void setType(String name, GraphQLObjectType type) {
    possibleTypes.put(name, type);
  }
}
