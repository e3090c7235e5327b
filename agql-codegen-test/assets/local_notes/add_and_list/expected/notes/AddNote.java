/*
 * Generated request helper that puts the shared two-operation document on a builder, selects the
 * AddNote mutation and binds its text variable.
 */
package notes;

import com.commonsware.agql.client.Request;

public class AddNote {
  public static final String DOCUMENT="query ListNotes { notes { text } }\n\nmutation AddNote(\u0024text: String!) { addNote(text: \u0024text) { text } }\n";

  public static Request.Builder request(Request.Builder builder, String text) {
    return(builder.document(DOCUMENT)
      .operationName("AddNote")
      .variable("text", text));
  }
}
