package com.commonsware.agql.codegen.client;

import java.io.File;

/**
 * Where generated code goes: the output folder, and the Java package of the generated classes.
 */
public class GeneratorContext {
  public final File outputDir;
  public final String packageName;

  public GeneratorContext(File outputDir, String packageName) {
    this.outputDir=outputDir;
    this.packageName=packageName;
  }
}
