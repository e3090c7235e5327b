/*
 * Holds one GraphQL request: document text, optional operation name, variables and an optional
 * cache file, with buildPayload left to subclasses to write the request out. The nested Builder
 * collects those settings, and document() gives its subclasses the text as a Reader for the
 * constructor, which reads it in full.
 */
package com.commonsware.agql.client;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

public abstract class Request {
  private final String query;
  private final String operationName;
  private final HashMap<String, Object> variables;
  public final File cache;

  /**
   * The whole query is read here, and the reader closed.
   */
  protected Request(Reader query,
                    String operationName,
                    HashMap<String, Object> variables,
                    File cache) throws IOException {
    // The whole query is read up front, so getQuery returns the same text every time.
    StringWriter buffer=new StringWriter();

    query.transferTo(buffer);
    query.close();
    this.query=buffer.toString();
    this.operationName=operationName;
    this.variables=variables;
    this.cache=cache;
  }

  public String getQuery() {
    return(query);
  }

  public String getOperationName() {
    return(operationName);
  }

  /**
   * Returns the stored map itself, not a copy.
   */
  public HashMap<String, Object> getVariables() {
    return(variables);
  }

  public abstract void buildPayload(Writer out) throws IOException;

  public static abstract class Builder {
    private String document;
    protected String operationName=null;
    /**
     * Calling variable() twice with one name keeps the last value.
     */
    protected HashMap<String, Object> variables=new HashMap<>();
    protected File cache=null;

    public Builder document(String document) {
      this.document=document;

      return(this);
    }

    public Builder operationName(String operationName) {
      this.operationName=operationName;

      return(this);
    }

    public Builder variable(String name, Object value) {
      variables.put(name, value);

      return(this);
    }

    public Builder cache(File cache) {
      this.cache=cache;

      return(this);
    }

    protected Reader document() {
      // A new reader on each call; a document never set is null and makes StringReader throw a
      // NullPointerException.
      return(new StringReader(document));
    }

    public abstract Request build() throws IOException;
  }
}
