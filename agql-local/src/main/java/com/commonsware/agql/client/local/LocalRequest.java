/*
 * Builds the JSON body for a GraphQL request run in this module. The constructor is private, so
 * the nested Builder is the only way to create one; it passes its document, operation name,
 * variables and cache file to the base Request, and buildPayload later writes the query, operation
 * name and variables as one JSON object.
 */
package com.commonsware.agql.client.local;

import com.commonsware.agql.client.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;

public class LocalRequest extends Request {

  private LocalRequest(Reader query,
                       String operationName,
                       HashMap<String, Object> variables,
                       File cache) throws IOException {
    super(query, operationName, variables, cache);
  }

  @Override
  public void buildPayload(Writer out) throws IOException {
    HashMap<String, Object> payload = new HashMap<>();

    payload.put("query", getQuery());

    if (getOperationName() != null) {
      payload.put("operationName", getOperationName());
    }

    // Empty variables are left out rather than sent as an empty object.
    if (getVariables().size() > 0) {
      payload.put("variables", getVariables());
    }

    Gson gson = new GsonBuilder().create();
    String json = gson.toJson(payload);
    PrintWriter pw = new PrintWriter(out);

    pw.print(json);
    // The writer is flushed so the JSON reaches out, but out is not closed.
    pw.flush();
  }

  public static class Builder extends Request.Builder {
    @Override
    public Request build() throws IOException {
      return(new LocalRequest(document(),
        operationName,
        variables,
        cache));
    }
  }
}
