/*
 * Runs the shared tests against a local server. data() makes one parameter per test folder inside
 * batch folders named local_*, and before each test the server address is read from
 * ../local.properties and the server is reset. The class-level cleanup wipes the whole tmp/agql
 * output root.
 */
package com.commonsware.agql.codegen.client.test;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runners.Parameterized;

public abstract class LocalTestBase extends ClientCodeSetTestBase {
  private String baseUrl;

  protected abstract void executeQuery(String endpointUrl, String query) throws IOException;

  @BeforeClass
  public static void clean() {
    // Calls the static helper because a @BeforeClass method can't reach the instance override.
    deleteDir(_buildTestOutputRoot(TMP));
  }

  @Before
  public void reset() throws IOException {
    // load local.properties from the parent directory
    FileReader reader=new FileReader("../local.properties");
    Properties props=new Properties();
    props.load(reader);
    reader.close();

    baseUrl=props.getProperty("server.url");

    // The trailing slash lets getEndpointURL append the batch suffix as its own path segment.
    if (!baseUrl.endsWith("/")) {
      baseUrl+="/";
    }

    // reset the server state before each test
    executeQuery(getEndpointURL(), "mutation Reset { reset }");
  }

  @Parameterized.Parameters(name="{0}/{1}")
  public static Collection<Object[]> data() throws IOException {
    File assetRoot=new File("../agql-codegen-test/assets");
    ArrayList<Object[]> result=new ArrayList<Object[]>();

    File[] batchDirs=assetRoot.listFiles();
    // Sorted so that test order and names are stable between runs.
    Arrays.sort(batchDirs, new FileComparator());

    for (File batchDir : batchDirs) {
      if (batchDir.isDirectory() && batchDir.getName().startsWith("local_")) {
        File[] testDirs=batchDir.listFiles();
        Arrays.sort(testDirs, new FileComparator());

        for (File testDir : testDirs) {
          // Skips hidden dot-folders inside a batch.
          if (testDir.isDirectory() && !testDir.getName().startsWith(".")) {
            result.add(new Object[] { batchDir.getName(), testDir });
          }
        }
      }
    }

    return result;
  }

  @Override
  protected String getEndpointURL() {
    // substring(6) drops the "local_" prefix, e.g. batch local_books gives baseUrl + "books".
    return baseUrl + batchName.substring(6);
  }

  @Override
  protected Collection<String> getWhitelist() {
    return new ArrayList<String>();
  }

  @Override
  protected String getAuthValue() {
    return null;
  }

  @Override
  protected File buildTestOutputRoot(File tmp) {
    return _buildTestOutputRoot(tmp);
  }

  private static File _buildTestOutputRoot(File tmp) {
    return new File(tmp, "agql");
  }
}
