/*
 * Answers GraphQL requests in-process with a supplied GraphQL engine. execute passes the request's
 * query, operation name and variables to the engine and wraps the result's data and errors in a
 * SimpleResponse. When the request has a cache file, execute also overwrites that file with the
 * response as JSON. loadFromCache parses such a file back with plain Gson.
 */
package com.commonsware.agql.client.local;

import com.commonsware.agql.client.Request;
import com.commonsware.agql.client.RequestResolver;
import com.commonsware.agql.client.SimpleResponse;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSerializer;

import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphQLError;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class LocalResolver implements RequestResolver {
  private final GraphQL graphql;

  public LocalResolver(GraphQL graphql) {
    this.graphql=graphql;
  }

  @Override
  public <T> T execute(Request request, Class<T> type) throws IOException {

    // Rejecting every other type is what lets the unchecked cast at the end hold.
    if (type != SimpleResponse.class) {
      throw new IllegalArgumentException("LocalResolver only works with SimpleResponse");
    }

    // The context argument is passed as null.
    ExecutionResult result=graphql.execute(request.getQuery(), request.getOperationName(), null, request.getVariables());
    SimpleResponse response=new SimpleResponse(result.getData(), result.getErrors());

    // With a cache file set, the response is also saved as Gson JSON that loadFromCache can read
    // back; each error is saved as its message.
    if (request.cache != null) {
      FileWriter w=new FileWriter(request.cache);
      new GsonBuilder().registerTypeHierarchyAdapter(GraphQLError.class, (JsonSerializer<GraphQLError>)
        (error, t, context) -> context.serialize(Map.of("message", error.getMessage())))
        .create().toJson(response, w);
      w.flush();
      w.close();
    }

    return((T) response);
  }

  public <T> T loadFromCache(File cache, Class<T> type) throws IOException {
    try (FileReader r=new FileReader(cache)) {
      return(new GsonBuilder().create().fromJson(r, type));
    }
  }
}
