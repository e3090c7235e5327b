/*
 * Runs one parameterized code-generation test. It feeds each .graphql file in a test folder to a
 * ClientCodeSet builder and generates code into a temporary output folder. It then checks that the
 * output and expected folders match file-for-file in both directions. Generated .java files are
 * renamed to .groovy so a GroovyScriptEngine rooted at the output folder can load them while it
 * runs the folder's test.groovy with serverUrl and authValue bound. The outputDir field, set in
 * test(), is shared with the rule that deletes it after a passing test.
 */
package com.commonsware.agql.codegen.client.test;

import com.commonsware.agql.codegen.client.ClientCodeSet;
import com.commonsware.agql.codegen.client.GeneratorContext;

import groovy.lang.Binding;
import groovy.util.GroovyScriptEngine;
import groovy.util.ResourceException;
import groovy.util.ScriptException;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.junit.runners.Parameterized;

public abstract class ClientCodeSetTestBase {
  protected static File TMP=new File(System.getProperty("java.io.tmpdir"));

  protected abstract GeneratorContext createContext(File localTestDir, File outputDir, String endpointUrl, boolean fullTest);
  protected abstract File getLocalTestDir(File testDir);
  protected abstract String getEndpointURL();
  protected abstract Collection<String> getWhitelist();
  protected abstract String getAuthValue();
  protected abstract File buildTestOutputRoot(File tmp);

  @Parameterized.Parameter(0)
  public String batchName;  // folder name of a holder of test folders
  @Parameterized.Parameter(1)
  public File testDir;      // folder of test to run

  private File outputDir;

  @Rule
  public DeleteOutputOnSuccessRule saveDirRule=new DeleteOutputOnSuccessRule();

  @Test
  public void test() throws IOException, ResourceException, ScriptException, IllegalAccessException, InstantiationException {
    File expectedDir=getLocalTestDir(testDir);
    Assert.assertTrue(expectedDir.exists());

    // Output path is root/class name/batch/test, e.g. a root of tmp/agql, class a.B, batch local_x
    // and test t give tmp/agql/a.B/local_x/t, so parallel classes and batches don't collide.
    outputDir=new File(new File(new File(buildTestOutputRoot(TMP), getClass().getCanonicalName()), batchName), testDir.getName());

    ClientCodeSet.Builder builder=new ClientCodeSet.Builder();

    // A test folder whose name ends in "_full" sets the context's fullTest flag; all others pass
    // false.
    builder.forContext(createContext(expectedDir, outputDir, getEndpointURL(), testDir.getName().endsWith("_full")));

    // list the *.graphql files in the test-directory, then read them
    // one-by-one into the builder
    for (File f : testDir.listFiles()) {
      if (f.getName().endsWith(".graphql")) {
        builder.from(f);
      }
    }

    ClientCodeSet ccs=builder.build();
    ccs.generate();

    // Validate that we got what we expected.

    assertDirEquals(expectedDir.toPath(), outputDir.toPath(), getWhitelist());
    // The reverse pass catches extra generated files, since the first pass only catches files that
    // are missing or differ.
    assertDirEquals(outputDir.toPath(), expectedDir.toPath(), getWhitelist());

    // Find all the java files in the out directory, rename them groovy, and execute
    JavaFinder javaFinder=new JavaFinder();
    Files.walkFileTree(outputDir.toPath(), javaFinder);
    for (Path javaFile : javaFinder.getJavaFiles()) {
      File f=javaFile.toFile();
      String absolutePath=f.getAbsolutePath();
      // Change the .java extension to .groovy
      String newPath=absolutePath.substring(0, absolutePath.length() - 4) + "groovy";

      f.renameTo(new File(newPath));
    }
    // With the output folder as the script root, test.groovy can resolve the generated classes by
    // their package paths.
    GroovyScriptEngine engine=new GroovyScriptEngine(outputDir.getAbsolutePath(), getClass().getClassLoader());
    Binding binding=new Binding();
    binding.setVariable("serverUrl", getEndpointURL());
    binding.setVariable("authValue", getAuthValue());
    engine.run(new File(testDir, "test.groovy").getAbsolutePath(), binding);
  }

  /**
   * Deletes depth-first, because File.delete fails on a non-empty directory; listFiles gives null
   * for a plain file, which ends the recursion.
   */
  protected static void deleteDir(File file) {
    File[] contents=file.listFiles();
    if (contents != null) {
      for (File f : contents) {
        deleteDir(f);
      }
    }
    file.delete();
  }

  /**
   * Orders by bare name only, which LocalTestBase uses to give parameterized tests a stable order.
   */
  static public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File o1, File o2) {
      return o1.getName().compareTo(o2.getName());
    }
  }

  /*
    Asserts that every file under one exists at the same relative path under
    other with identical contents, skipping files whose names are whitelisted.
  */
  private void assertDirEquals(Path one, Path other, Collection<String> whitelist) throws IOException {
    // Checks one direction only: each file under one must exist under other with equal bytes, and
    // extra files in other go unnoticed.
    Files.walkFileTree(one, new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        FileVisitResult result=super.visitFile(file, attrs);

        Path relativePath=one.relativize(file);

        Path fileInOther=other.resolve(relativePath);

        // The whitelist is matched against the bare file name, so a listed name is skipped at any
        // depth.
        if (whitelist.contains(fileInOther.toFile().getName())) {
          // whitelisted files are not compared
        }
        else {
          Assert.assertTrue("file existence for " + relativePath.toString(), fileInOther.toFile().exists());

          byte[] oneBytes=Files.readAllBytes(file);
          byte[] otherBytes=Files.readAllBytes(fileInOther);

          Assert.assertTrue("file equality for " + relativePath.toString(), Arrays.equals(oneBytes, otherBytes));
        }

        return result;
      }
    });
  }

  /**
   * Paths are collected first and renamed only after the walk, so the tree isn't changed while it
   * is being traversed.
   */
  private class JavaFinder extends SimpleFileVisitor<Path> {
    private ArrayList<Path> javaFiles=new ArrayList<>();

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
      if (file.toFile().getName().endsWith(".java")) {
        javaFiles.add(file);
      }
      return FileVisitResult.CONTINUE;
    }

    ArrayList<Path> getJavaFiles() {
      return javaFiles;
    }
  }

  /**
   * TestWatcher calls succeeded only for a passing test, so output from a failed test stays on
   * disk for inspection.
   */
  private class DeleteOutputOnSuccessRule extends TestWatcher {
    @Override
    protected void succeeded(Description description) {
      super.succeeded(description);

      deleteDir(outputDir);
    }
  }
}
