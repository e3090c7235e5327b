/*
 * Runs a Request and returns its answer converted to the requested type.
 */
package com.commonsware.agql.client;

import java.io.IOException;

public interface RequestResolver {
  <T> T execute(Request request, Class<T> type) throws IOException;
}
