/*
 * Parses each collected GraphQL document with graphql-java and writes one source file per
 * operation definition into the package folder under the output directory. Each generated class
 * embeds the whole escaped document, not just its own operation, so classes made from one document
 * share the same DOCUMENT, as AddNote and ListNotes show. The operation's variables become typed
 * parameters after the builder, plus one chained variable() call each. Instances come only from
 * the nested Builder, which reads the files when from() is called; generate() then does all
 * parsing and writing.
 */
package com.commonsware.agql.codegen.client;

import graphql.language.Definition;
import graphql.language.NonNullType;
import graphql.language.OperationDefinition;
import graphql.language.Type;
import graphql.language.TypeName;
import graphql.language.VariableDefinition;
import graphql.parser.Parser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Generates one class per operation of the documents: its DOCUMENT and a static method that sets
 * the document, operation name and variables on a Request.Builder. The source is valid Java and
 * valid Groovy alike.
 */
public class ClientCodeSet {
  /**
   * Built-in GraphQL scalar names mapped to boxed Java types; any other name, such as an enum or
   * input object, falls back to Object in javaType.
   */
  private static final Map<String, String> JAVA_TYPES=Map.of("String", "String", "ID", "String",
    "Int", "Integer", "Float", "Double", "Boolean", "Boolean");
  private final GeneratorContext context;
  private final List<String> documents;

  private ClientCodeSet(GeneratorContext context, List<String> documents) {
    this.context=context;
    this.documents=documents;
  }

  public void generate() throws IOException {
    // Package dots become path separators, so package a.b under out gives out/a/b; a folder that
    // cannot be made surfaces as an IOException from the later write.
    File dir=new File(context.outputDir, context.packageName.replace('.', File.separatorChar));

    dir.mkdirs();

    for (String document : documents) {
      // Definitions that are not operations, such as fragments, produce no class.
      for (Definition definition : new Parser().parseDocument(document).getDefinitions()) {
        if (definition instanceof OperationDefinition) {
          OperationDefinition op=(OperationDefinition)definition;
          StringBuilder params=new StringBuilder("Request.Builder builder");
          StringBuilder calls=new StringBuilder();

          for (VariableDefinition var : op.getVariableDefinitions()) {
            // Example: $text: String! unwraps the NonNull to String, giving the parameter String
            // text and the call .variable("text", text).
            params.append(", ").append(javaType(var.getType())).append(' ').append(var.getName());
            calls.append("\n      .variable(\"").append(var.getName()).append("\", ").append(var.getName()).append(')');
          }

          // File and class are both named after the operation; a later operation with the same
          // name, in any document, truncates and replaces the earlier file.
          Files.writeString(new File(dir, op.getName()+".java").toPath(), "package "+context.packageName+";\n\n"
            +"import com.commonsware.agql.client.Request;\n\n"
            +"public class "+op.getName()+" {\n"
            +"  public static final String DOCUMENT=\""+escape(document)+"\";\n\n"
            +"  public static Request.Builder request("+params+") {\n"
            +"    return(builder.document(DOCUMENT)\n"
            +"      .operationName(\""+op.getName()+"\")"+calls+");\n"
            +"  }\n"
            +"}\n");
        }
      }
    }
  }

  private static String javaType(Type type) {
    if (type instanceof NonNullType) {
      return(javaType(((NonNullType)type).getType()));
    }

    // Lists and unknown names both give Object, e.g. [String] gives Object while Int! gives
    // Integer.
    return(type instanceof TypeName ? JAVA_TYPES.getOrDefault(((TypeName)type).getName(), "Object") : "Object");
  }

  /**
   * $ becomes a Unicode escape, so Groovy does not read it as the start of an interpolation.
   */
  private static String escape(String text) {
    // Backslashes are doubled first so the backslashes added by the later replacements are not
    // doubled again; a newline becomes the two characters \n inside the generated literal.
    return(text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n")
      .replace("$", "\\u0024"));
  }

  /**
   * Documents keep the order of from() calls, and build() hands over this same list rather than a
   * copy.
   */
  public static class Builder {
    private GeneratorContext context;
    private final ArrayList<String> documents=new ArrayList<>();

    public Builder forContext(GeneratorContext context) {
      this.context=context;

      return(this);
    }

    /**
     * The whole file is read at once, so a missing file fails here rather than in generate().
     */
    public Builder from(File document) throws IOException {
      documents.add(Files.readString(document.toPath()));

      return(this);
    }

    /**
     * generate() reads the context's fields, so forContext must be called before build.
     */
    public ClientCodeSet build() {
      return(new ClientCodeSet(context, documents));
    }
  }
}
