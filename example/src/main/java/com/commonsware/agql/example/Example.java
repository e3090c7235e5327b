/*
 * Builds a one-field hello schema in process and uses it three ways in turn. A LocalResolver query
 * has its response cached and then reloaded from that file, an Introspector lists the schema's
 * type names through the same resolver, and ClientCodeSet writes classes in package hello.
 */
package com.commonsware.agql.example;

import com.commonsware.agql.client.SimpleResponse;
import com.commonsware.agql.client.local.LocalRequest;
import com.commonsware.agql.client.local.LocalResolver;
import com.commonsware.agql.codegen.client.ClientCodeSet;
import com.commonsware.agql.codegen.client.GeneratorContext;
import com.commonsware.agql.introspection.Introspector;
import com.commonsware.agql.introspection.SchemaRequest;
import com.commonsware.agql.introspection.dto.FullTypeDef;

import graphql.GraphQL;
import graphql.Scalars;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;

import java.io.File;
import java.nio.file.Files;

/**
 * Runs a query in process with a cache file, introspects the same schema, and generates client
 * code for hello.graphql. Run from the example folder.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    LocalResolver resolver=new LocalResolver(new GraphQL(GraphQLSchema.newSchema()
      .query(GraphQLObjectType.newObject().name("Query")
        .field(GraphQLFieldDefinition.newFieldDefinition().name("hello").type(Scalars.GraphQLString)
          .argument(GraphQLArgument.newArgument().name("name").type(Scalars.GraphQLString))
          .dataFetcher(env -> "Hello, "+env.getArgument("name")+"!")))
      .build()));
    // These paths are relative to the working directory, so hello.graphql must be found there.
    File cache=new File("target/hello.json");
    File graphql=new File("hello.graphql");
    File output=new File("target/generated");

    // The file's document is sent whole with name=World; if it passes $name to hello's name
    // argument, data shows Hello, World!
    System.out.println("executed: "+resolver.execute(new LocalRequest.Builder().document(Files.readString(graphql.toPath()))
      .variable("name", "World").cache(cache).build(), SimpleResponse.class).getData());
    // Reads back the file execute just wrote, showing the same data without running the query
    // again.
    System.out.println("from cache: "+resolver.loadFromCache(cache, SimpleResponse.class).getData());

    // Default SchemaRequest settings; the same resolver answers the introspection query.
    for (FullTypeDef type : new Introspector(resolver).getSchemaTypes(new SchemaRequest.Builder()
      .reqBuilder(new LocalRequest.Builder()).build()).types) {
      System.out.println("type: "+type.name);
    }

    // Package hello becomes target/generated/hello, with one class per operation in hello.graphql.
    new ClientCodeSet.Builder().forContext(new GeneratorContext(output, "hello")).from(graphql).build().generate();
    // Walks the whole output tree, so files from earlier runs are listed too.
    Files.walk(output.toPath()).filter(Files::isRegularFile).forEach(path -> System.out.println("generated: "+path));
  }
}
