package com.commonsware.agql.client;

import java.util.List;
import java.util.Map;

/**
 * Plain fields, so Gson writes and reads a response as they stand.
 */
public class SimpleResponse {
  private final Map data;
  private final List errors;

  public SimpleResponse(Map data, List errors) {
    this.data=data;
    this.errors=errors;
  }

  public Map getData() {
    return(data);
  }

  public List getErrors() {
    return(errors);
  }
}
