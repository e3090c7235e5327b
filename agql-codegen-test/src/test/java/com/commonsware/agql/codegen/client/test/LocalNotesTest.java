/*
 * Parameterized JUnit test that fills in the base class's hooks for the notes batches. It starts
 * one in-process NotesServer for the whole class, names the generated package notes, points the
 * base at each batch's expected folder, and sends queries as JSON POST requests.
 */
package com.commonsware.agql.codegen.client.test;

import com.commonsware.agql.client.local.LocalRequest;
import com.commonsware.agql.codegen.client.GeneratorContext;
import com.commonsware.agql.stubs.NotesServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * Runs the local_ asset batches through the generator, against the stand-in server that it starts
 * at local.properties' server.url.
 */
@RunWith(Parameterized.class)
public class LocalNotesTest extends LocalTestBase {
  private static HttpServer server;

  @BeforeClass
  public static void startServer() throws IOException {
    Properties props=new Properties();

    // The path is relative to the working directory, so the test must run one folder below
    // local.properties.
    try (FileReader reader=new FileReader("../local.properties")) {
      props.load(reader);
    }

    server=NotesServer.start(new URL(props.getProperty("server.url")).getPort());
  }

  @AfterClass
  public static void stopServer() {
    // A delay of 0 stops at once, without waiting for exchanges in progress.
    server.stop(0);
  }

  @Override
  protected GeneratorContext createContext(File localTestDir, File outputDir, String endpointUrl, boolean fullTest) {
    // The package must match the expected files, which declare package notes; the other arguments
    // are not used.
    return(new GeneratorContext(outputDir, "notes"));
  }

  @Override
  protected File getLocalTestDir(File testDir) {
    return(new File(testDir, "expected"));
  }

  @Override
  protected void executeQuery(String endpointUrl, String query) throws IOException {
    HttpURLConnection connection=(HttpURLConnection)new URL(endpointUrl).openConnection();

    // Needed before getOutputStream, which turns the request into a POST.
    connection.setDoOutput(true);

    try (Writer out=new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
      // The body is LocalRequest's payload JSON, the query field that NotesServer reads.
      new LocalRequest.Builder().document(query).build().buildPayload(out);
    }

    // Reading the whole body waits for the server to finish the request; the answer itself is
    // discarded.
    connection.getInputStream().readAllBytes();
  }
}
