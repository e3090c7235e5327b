/*
 * Runs the standard introspection query through a RequestResolver and maps the __schema part of
 * the answer onto the dto classes, and can rebuild a graphql-java schema from those dto types.
 * buildSchema first makes one type resolver per interface and union, then builds types kind by
 * kind in the order of KINDS. That order lets objects look up their already built interfaces, and
 * registers each built object with every resolver that lists it before any union reads its
 * possible types. Field, argument and input types name non-built-in types through type references,
 * which graphql-java resolves when the schema is built.
 */
package com.commonsware.agql.introspection;

import com.commonsware.agql.client.RequestResolver;
import com.commonsware.agql.client.SimpleResponse;
import com.commonsware.agql.introspection.dto.EnumValueDef;
import com.commonsware.agql.introspection.dto.FullTypeDef;
import com.commonsware.agql.introspection.dto.InputFieldDef;
import com.commonsware.agql.introspection.dto.InputValueDef;
import com.commonsware.agql.introspection.dto.OutputFieldDef;
import com.commonsware.agql.introspection.dto.SchemaTypes;
import com.commonsware.agql.introspection.dto.TypeDef;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import graphql.Scalars;
import graphql.introspection.IntrospectionQuery;
import graphql.schema.Coercing;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLEnumType;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLInputObjectField;
import graphql.schema.GraphQLInputObjectType;
import graphql.schema.GraphQLInputType;
import graphql.schema.GraphQLInterfaceType;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLOutputType;
import graphql.schema.GraphQLScalarType;
import graphql.schema.GraphQLSchema;
import graphql.schema.GraphQLType;
import graphql.schema.GraphQLTypeReference;
import graphql.schema.GraphQLUnionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Fetches a schema by introspection through a RequestResolver, and builds a graphql-java schema
 * from the answer.
 */
public class Introspector {
  /**
   * Built-in scalars reuse graphql-java's own instances and are skipped when building types.
   */
  private static final Map<String, GraphQLScalarType> BUILT_IN_SCALARS=Map.of("String", Scalars.GraphQLString,
    "Int", Scalars.GraphQLInt, "Float", Scalars.GraphQLFloat, "Boolean", Scalars.GraphQLBoolean,
    "ID", Scalars.GraphQLID);
  // interfaces come before the objects that implement them, objects before the unions of them
  private static final List<String> KINDS=List.of("SCALAR", "ENUM", "INPUT_OBJECT", "INTERFACE", "OBJECT", "UNION");
  /**
   * Custom scalars get this coercing, which passes every value through unchanged in all three
   * directions.
   */
  private static final Coercing PASS_THROUGH=new Coercing() {
    @Override
    public Object serialize(Object input) {
      return(input);
    }

    @Override
    public Object parseValue(Object input) {
      return(input);
    }

    @Override
    public Object parseLiteral(Object input) {
      return(input);
    }
  };
  private final RequestResolver resolver;

  public Introspector(RequestResolver resolver) {
    this.resolver=resolver;
  }

  public SchemaTypes getSchemaTypes(SchemaRequest request) throws IOException {
    // The standard query asks for deprecated fields and enum values; replacing its flag with the
    // request's, e.g. false, leaves deprecated members out, as the test's oldPets check shows.
    String query=IntrospectionQuery.INTROSPECTION_QUERY.replace("includeDeprecated: true",
      "includeDeprecated: "+request.includeDeprecated);
    // Setting the document replaces any document already on the request's builder; the cache file
    // is handed to the resolver with the request.
    SimpleResponse response=resolver.execute(request.reqBuilder.document(query).cache(request.cacheTo).build(),
      SimpleResponse.class);
    Gson gson=new GsonBuilder().create();
    // Round-tripping through a Gson tree turns the untyped data map into typed dto objects; a
    // response without data makes this line throw a NullPointerException.
    SchemaTypes result=gson.fromJson(gson.toJsonTree(response.getData().get("__schema")), SchemaTypes.class);

    if (!request.includeBuiltInTypes) {
      // Only names starting with __ are dropped, such as __Schema; built-in scalars such as String
      // stay in the list.
      result.types.removeIf(type -> type.name.startsWith("__"));
    }

    return(result);
  }

  public GraphQLSchema buildSchema(SchemaTypes schemaTypes) {
    // Built types are looked up here while building, e.g. an OBJECT finds its interfaces, which is
    // why the loop follows KINDS.
    HashMap<String, GraphQLType> types=new HashMap<>();
    HashMap<String, MappedTypeResolver> resolvers=new HashMap<>();

    // Resolvers exist before any type is built, so an interface or union and the objects built
    // later share one instance.
    for (FullTypeDef type : schemaTypes.types) {
      if ("INTERFACE".equals(type.kind) || "UNION".equals(type.kind)) {
        resolvers.put(type.name, new MappedTypeResolver(type));
      }
    }

    for (String kind : KINDS) {
      for (FullTypeDef type : schemaTypes.types) {
        // The five built-in scalars are left out because typeOf supplies graphql-java's own
        // instances for them.
        if (kind.equals(type.kind) && !type.name.startsWith("__") && !BUILT_IN_SCALARS.containsKey(type.name)) {
          types.put(type.name, buildType(type, types, resolvers));
        }
      }
    }

    // The query type is looked up by name among the built objects, and a schema without a mutation
    // type passes null; all built types go in as additional types, so types not reachable from the
    // roots and type references can be resolved.
    return(GraphQLSchema.newSchema()
      .query((GraphQLObjectType)types.get(schemaTypes.queryType.name))
      .mutation(schemaTypes.mutationType == null ? null : (GraphQLObjectType)types.get(schemaTypes.mutationType.name))
      .build(new HashSet<>(types.values())));
  }

  private GraphQLType buildType(FullTypeDef type, Map<String, GraphQLType> types,
                                Map<String, MappedTypeResolver> resolvers) {
    // Dispatches on the introspected kind; SCALAR falls to the default branch.
    switch (type.kind) {
      case "ENUM":
        GraphQLEnumType.Builder enumType=GraphQLEnumType.newEnum().name(type.name).description(type.description);

        for (EnumValueDef value : type.enumValues) {
          // Each enum value takes its own name as its value, e.g. DOG maps to the string DOG.
          enumType.value(value.name, value.name, value.description, value.deprecationReason);
        }

        return(enumType.build());

      case "INPUT_OBJECT":
        GraphQLInputObjectType.Builder inputType=GraphQLInputObjectType.newInputObject()
          .name(type.name).description(type.description);

        for (InputFieldDef field : type.inputFields) {
          // The cast holds for references too, since typeOf gives a GraphQLTypeReference for any
          // non-built-in name.
          inputType.field(GraphQLInputObjectField.newInputObjectField().name(field.name)
            .description(field.description).type((GraphQLInputType)typeOf(field.type)));
        }

        return(inputType.build());

      case "INTERFACE":
        // The resolver may still be empty here; objects fill it in as they are built.
        return(GraphQLInterfaceType.newInterface().name(type.name).description(type.description)
          .fields(fieldsOf(type)).typeResolver(resolvers.get(type.name)).build());

      case "OBJECT":
        GraphQLObjectType.Builder objectType=GraphQLObjectType.newObject().name(type.name)
          .description(type.description).fields(fieldsOf(type));

        // Interfaces were built in an earlier pass over KINDS, so this lookup finds the built
        // interface.
        for (TypeDef iface : type.interfaces) {
          objectType.withInterface((GraphQLInterfaceType)types.get(iface.name));
        }

        GraphQLObjectType result=objectType.build();

        // Registers the object with each interface or union resolver that lists it by name, e.g.
        // Dog with both Pet and Animal in the test schema.
        for (MappedTypeResolver resolver : resolvers.values()) {
          if (resolver.getPossibleTypeNames().contains(type.name)) {
            resolver.setType(type.name, result);
          }
        }

        return(result);

      case "UNION":
        // Unions come last in KINDS, so by now the resolver has received every member object that
        // was built.
        MappedTypeResolver unionResolver=resolvers.get(type.name);

        return(GraphQLUnionType.newUnionType().name(type.name).description(type.description)
          .possibleTypes(unionResolver.getPossibleTypes().toArray(new GraphQLObjectType[0]))
          .typeResolver(unionResolver).build());

      default:
        // Only SCALAR reaches here, since the KINDS loop passes six kinds and the other five have
        // cases.
        return(new GraphQLScalarType(type.name, type.description, PASS_THROUGH));
    }
  }

  private List<GraphQLFieldDefinition> fieldsOf(FullTypeDef type) {
    ArrayList<GraphQLFieldDefinition> result=new ArrayList<>();

    for (OutputFieldDef field : type.fields) {
      // A null deprecation reason leaves the field not deprecated.
      GraphQLFieldDefinition.Builder builder=GraphQLFieldDefinition.newFieldDefinition().name(field.name)
        .description(field.description).type((GraphQLOutputType)typeOf(field.type))
        .deprecate(field.deprecationReason);

      for (InputValueDef arg : field.args) {
        builder.argument(GraphQLArgument.newArgument().name(arg.name).description(arg.description)
          .type((GraphQLInputType)typeOf(arg.type)));
      }

      result.add(builder.build());
    }

    return(result);
  }

  private GraphQLType typeOf(TypeDef type) {
    // Wrappers recurse, e.g. NON_NULL of LIST of Note becomes NonNull(List(reference to Note)).
    if ("LIST".equals(type.kind)) {
      return(new GraphQLList(typeOf(type.ofType)));
    }

    if ("NON_NULL".equals(type.kind)) {
      return(new GraphQLNonNull(typeOf(type.ofType)));
    }

    // Other names, including enums and input objects, become references resolved when the schema
    // is built.
    return(BUILT_IN_SCALARS.containsKey(type.name) ? BUILT_IN_SCALARS.get(type.name) : new GraphQLTypeReference(type.name));
  }
}
