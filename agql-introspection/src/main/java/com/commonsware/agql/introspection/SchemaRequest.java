/*
 * Gathers the settings for a schema introspection request: a client Request.Builder, whether to
 * include deprecated entries and built-in types, and an optional cache file. Callers set values
 * through the chained methods of the nested Builder, then build() copies them into the final
 * fields of a new SchemaRequest.
 */
package com.commonsware.agql.introspection;

import com.commonsware.agql.client.Request;

import java.io.File;

public class SchemaRequest {
  public final Request.Builder reqBuilder;
  final boolean includeDeprecated;
  final boolean includeBuiltInTypes;
  final File cacheTo;

  private SchemaRequest(Request.Builder reqBuilder,
                        boolean includeDeprecated,
                        boolean includeBuiltInTypes,
                        File cacheTo) {
    this.reqBuilder=reqBuilder;
    this.includeDeprecated=includeDeprecated;
    this.includeBuiltInTypes=includeBuiltInTypes;
    this.cacheTo=cacheTo;
  }

  public static class Builder {
    private Request.Builder reqBuilder;
    /**
     * Both flags stay false and cacheTo stays null unless their setters run before build().
     */
    private boolean includeDeprecated=false;
    private boolean includeBuiltInTypes=false;
    private File cacheTo=null;

    public Builder reqBuilder(Request.Builder reqBuilder) {
      this.reqBuilder=reqBuilder;

      return(this);
    }

    public Builder includeDeprecated(boolean includeDeprecated) {
      this.includeDeprecated=includeDeprecated;

      return(this);
    }

    public Builder includeBuiltInTypes(boolean includeBuiltInTypes) {
      this.includeBuiltInTypes=includeBuiltInTypes;

      return(this);
    }

    public Builder cacheTo(File cacheTo) {
      this.cacheTo=cacheTo;

      return(this);
    }

    /**
     * No checks are made here, so an unset reqBuilder is passed on as null.
     */
    public SchemaRequest build() {
      return(new SchemaRequest(reqBuilder,
        includeDeprecated,
        includeBuiltInTypes,
        cacheTo));
    }
  }
}
