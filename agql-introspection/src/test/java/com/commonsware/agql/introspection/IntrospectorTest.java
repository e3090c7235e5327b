/*
 * Tests Introspector against an in-process graphql-java schema holding an interface Pet, objects
 * Dog and Cat, a union Animal, an input Filter with enum Kind, and a deprecated field. One test
 * checks which types and Query fields introspection returns under the request flags and that a
 * cache file gets written. The other rebuilds a schema from the introspected types and runs a
 * query across interface, union and enum against it.
 */
package com.commonsware.agql.introspection;

import com.commonsware.agql.client.local.LocalRequest;
import com.commonsware.agql.client.local.LocalResolver;
import com.commonsware.agql.introspection.dto.FullTypeDef;
import com.commonsware.agql.introspection.dto.OutputFieldDef;
import com.commonsware.agql.introspection.dto.SchemaTypes;

import graphql.GraphQL;
import graphql.Scalars;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLEnumType;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLInputObjectField;
import graphql.schema.GraphQLInputObjectType;
import graphql.schema.GraphQLInterfaceType;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;
import graphql.schema.GraphQLUnionType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

public class IntrospectorTest {
  private static final GraphQLFieldDefinition NAME=GraphQLFieldDefinition.newFieldDefinition()
    .name("name").type(Scalars.GraphQLString).build();
  /**
   * The source schema's resolvers return null; SCHEMA only answers introspection here, and queries
   * run on the rebuilt schema.
   */
  private static final GraphQLInterfaceType PET=GraphQLInterfaceType.newInterface().name("Pet")
    .field(NAME).typeResolver(object -> null).build();
  private static final GraphQLObjectType DOG=GraphQLObjectType.newObject().name("Dog").field(NAME)
    .withInterface(PET).build();
  private static final GraphQLObjectType CAT=GraphQLObjectType.newObject().name("Cat").field(NAME)
    .withInterface(PET).build();
  private static final GraphQLInputObjectType FILTER=GraphQLInputObjectType.newInputObject().name("Filter")
    .field(GraphQLInputObjectField.newInputObjectField().name("kind")
      .type(GraphQLEnumType.newEnum().name("Kind").value("DOG").value("CAT").build()))
    .build();
  private static final GraphQLSchema SCHEMA=GraphQLSchema.newSchema()
    .query(GraphQLObjectType.newObject().name("Query")
      .field(GraphQLFieldDefinition.newFieldDefinition().name("pets").type(new GraphQLList(PET))
        .argument(GraphQLArgument.newArgument().name("filter").type(FILTER)))
      .field(GraphQLFieldDefinition.newFieldDefinition().name("animals").type(new GraphQLList(
        GraphQLUnionType.newUnionType().name("Animal").possibleTypes(DOG, CAT).typeResolver(object -> null).build())))
      .field(GraphQLFieldDefinition.newFieldDefinition().name("oldPets").type(new GraphQLList(PET))
        .deprecate("use pets")))
    .build();

  /**
   * LocalResolver runs requests against SCHEMA in process, so no server is involved.
   */
  private final Introspector introspector=new Introspector(new LocalResolver(new GraphQL(SCHEMA)));

  private SchemaTypes introspect(SchemaRequest.Builder builder) throws Exception {
    return(introspector.getSchemaTypes(builder.reqBuilder(new LocalRequest.Builder()).build()));
  }

  /**
   * Lists every type name plus typeName.field for each field of the named type, e.g. Query.pets,
   * so one list answers both kinds of check.
   */
  private static List<String> names(SchemaTypes types, String typeName) {
    ArrayList<String> result=new ArrayList<>();

    for (FullTypeDef type : types.types) {
      result.add(type.name);

      if (type.name.equals(typeName)) {
        for (OutputFieldDef field : type.fields) {
          result.add(typeName+"."+field.name);
        }
      }
    }

    return(result);
  }

  @Test
  public void fetchesSchemaTypes() throws Exception {
    List<String> plain=names(introspect(new SchemaRequest.Builder()), "Query");
    // createTempFile gives a unique name; deleting the file first means the length check later
    // passes only if the cache write created it.
    File cache=File.createTempFile("schema", ".json");

    cache.deleteOnExit();
    cache.delete();

    // Turns on deprecated fields and built-in types, which the assertions on full then expect.
    List<String> full=names(introspect(new SchemaRequest.Builder().includeDeprecated(true)
      .includeBuiltInTypes(true).cacheTo(cache)), "Query");

    Assert.assertTrue(plain.containsAll(List.of("Pet", "Dog", "Cat", "Animal", "Kind", "Filter", "Query.pets")));
    // oldPets is deprecated, so it appears only in the full listing.
    Assert.assertFalse(plain.contains("Query.oldPets"));
    // Without includeBuiltInTypes no type name starts with __.
    Assert.assertTrue(plain.stream().noneMatch(name -> name.startsWith("__")));
    Assert.assertTrue(full.containsAll(List.of("Query.oldPets", "__Schema")));
    Assert.assertTrue(cache.length() > 0);
  }

  @Test
  public void buildsSchema() throws Exception {
    // Rebuilt from the plain introspection, which has no __ types.
    GraphQLSchema built=introspector.buildSchema(introspect(new SchemaRequest.Builder()));
    GraphQLObjectType dog=(GraphQLObjectType)built.getType("Dog");

    // The union's members must be the very Dog and Cat instances in the schema, which depends on
    // buildType registering each object with the union's resolver before the union is built.
    Assert.assertEquals(Set.of(dog, built.getType("Cat")),
      new HashSet<>(((GraphQLUnionType)built.getType("Animal")).getTypes()));
    // The interface's resolver maps the name Dog to the built Dog instance.
    Assert.assertSame(dog, ((GraphQLInterfaceType)built.getType("Pet")).getTypeResolver().getType("Dog"));
    // An enum literal in an input object plus fragments on union members must validate and execute
    // without errors on the rebuilt schema.
    Assert.assertEquals(List.of(), new GraphQL(built).execute("{ pets(filter: {kind: DOG}) { name } "
      +"animals { ... on Dog { name } ... on Cat { name } } }").getErrors());
  }
}
