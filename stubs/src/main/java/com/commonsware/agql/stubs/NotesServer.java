package com.commonsware.agql.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;

import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphQLError;
import graphql.Scalars;
import graphql.schema.GraphQLArgument;
import graphql.schema.GraphQLFieldDefinition;
import graphql.schema.GraphQLList;
import graphql.schema.GraphQLNonNull;
import graphql.schema.GraphQLObjectType;
import graphql.schema.GraphQLSchema;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the local GraphQL server that LocalTestBase is pointed at: GraphQL over HTTP on
 * localhost, where a POST of {query, operationName, variables} to /notes answers {data, errors}.
 * The notes schema keeps a list of notes, which the mutation reset empties.
 */
public class NotesServer {
  private final List<Map<String, Object>> notes=new ArrayList<>();
  private final GraphQL graphql;

  private NotesServer() {
    GraphQLObjectType note=GraphQLObjectType.newObject().name("Note")
      .field(GraphQLFieldDefinition.newFieldDefinition().name("text").type(Scalars.GraphQLString))
      .build();

    graphql=new GraphQL(GraphQLSchema.newSchema()
      .query(GraphQLObjectType.newObject().name("Query")
        .field(GraphQLFieldDefinition.newFieldDefinition().name("notes").type(new GraphQLList(note))
          .dataFetcher(env -> notes)))
      .mutation(GraphQLObjectType.newObject().name("Mutation")
        .field(GraphQLFieldDefinition.newFieldDefinition().name("addNote").type(note)
          .argument(GraphQLArgument.newArgument().name("text").type(new GraphQLNonNull(Scalars.GraphQLString)))
          .dataFetcher(env -> {
            Map<String, Object> added=Map.of("text", env.getArgument("text"));

            notes.add(added);

            return(added);
          }))
        .field(GraphQLFieldDefinition.newFieldDefinition().name("reset").type(Scalars.GraphQLBoolean)
          .dataFetcher(env -> {
            notes.clear();

            return(true);
          })))
      .build());
  }

  public static HttpServer start(int port) throws IOException {
    NotesServer notes=new NotesServer();
    Gson gson=new GsonBuilder().serializeNulls().create();
    HttpServer server=HttpServer.create(new InetSocketAddress("localhost", port), 0);

    server.createContext("/notes", exchange -> {
      Map payload=gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
      ExecutionResult result=notes.graphql.execute((String)payload.get("query"), (String)payload.get("operationName"),
        null, (Map)payload.getOrDefault("variables", new HashMap<>()));

      List<Map<String, String>> errors=new ArrayList<>();

      for (GraphQLError error : result.getErrors()) {
        errors.add(Map.of("message", error.getMessage()));
      }

      HashMap<String, Object> answer=new HashMap<>();

      answer.put("data", result.getData());
      answer.put("errors", errors);

      byte[] body=gson.toJson(answer).getBytes(StandardCharsets.UTF_8);

      exchange.sendResponseHeaders(200, body.length);

      try (OutputStream out=exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();

    return(server);
  }
}
