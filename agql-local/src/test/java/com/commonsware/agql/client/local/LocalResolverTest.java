/*
 * Tests LocalResolver against a one-field in-process schema. A query runs, its response goes to a
 * cache file and comes back through loadFromCache, and errors appear both in the response and in
 * the cache. A Map result type is rejected, and LocalRequest's payload JSON holds query,
 * operationName and variables.
 */
package com.commonsware.agql.client.local;

import com.commonsware.agql.client.Request;
import com.commonsware.agql.client.SimpleResponse;

import graphql.GraphQL;
import graphql.Scalars;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;

import java.io.File;
import java.io.StringWriter;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class LocalResolverTest {
  private static final String QUERY="query Greet($who: String) { hello(name: $who) }";

  /**
   * The fetcher joins Hello, with the name argument, so who=World gives Hello, World.
   */
  private final LocalResolver resolver=new LocalResolver(new GraphQL(GraphQLSchema.newSchema()
    .query(GraphQLObjectType.newObject().name("Query")
      .field(GraphQLFieldDefinition.newFieldDefinition().name("hello").type(Scalars.GraphQLString)
        .argument(GraphQLArgument.newArgument().name("name").type(Scalars.GraphQLString))
        .dataFetcher(env -> "Hello, "+env.getArgument("name"))))
    .build()));

  private Request greet(File cache) throws Exception {
    return(new LocalRequest.Builder().document(QUERY).operationName("Greet")
      .variable("who", "World").cache(cache).build());
  }

  @Test
  public void executesAndCaches() throws Exception {
    File cache=File.createTempFile("local", ".json");

    cache.deleteOnExit();

    Map data=resolver.execute(greet(cache), SimpleResponse.class).getData();

    Assert.assertEquals("Hello, World", data.get("hello"));
    // Equal maps show the cache file holds the same data the call returned.
    Assert.assertEquals(data, resolver.loadFromCache(cache, SimpleResponse.class).getData());
  }

  @Test
  public void reportsErrors() throws Exception {
    File cache=File.createTempFile("local", ".json");

    cache.deleteOnExit();

    // The query names a field Query lacks, so it fails with one error, and that failed response is
    // still cached.
    SimpleResponse response=resolver.execute(new LocalRequest.Builder().document("{ nope }").cache(cache).build(),
      SimpleResponse.class);

    Assert.assertEquals(1, response.getErrors().size());
    Assert.assertEquals(1, resolver.loadFromCache(cache, SimpleResponse.class).getErrors().size());
  }

  @Test(expected=IllegalArgumentException.class)
  public void rejectsOtherTypes() throws Exception {
    // Asking for Map.class ends in IllegalArgumentException.
    resolver.execute(greet(null), Map.class);
  }

  @Test
  public void buildsPayload() throws Exception {
    StringWriter full=new StringWriter();
    StringWriter bare=new StringWriter();

    greet(null).buildPayload(full);
    new LocalRequest.Builder().document("{ hello }").build().buildPayload(bare);

    // Without operation name or variables the payload holds only query; absent fields are left out
    // rather than written as null.
    Assert.assertEquals("{\"query\":\"{ hello }\"}", bare.toString());
    // The full payload is checked piece by piece, so the test does not depend on key order.
    Assert.assertTrue(full.toString().contains("\"operationName\":\"Greet\""));
    Assert.assertTrue(full.toString().contains("\"variables\":{\"who\":\"World\"}"));
    Assert.assertTrue(full.toString().contains("\"query\":\"query Greet($who: String) { hello(name: $who) }\""));
  }
}
