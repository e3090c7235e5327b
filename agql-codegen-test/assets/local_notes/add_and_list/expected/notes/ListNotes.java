/*
 * Generated request helper that puts the same two-operation document on a builder and selects the
 * ListNotes query, which takes no variables.
 */
package notes;

import com.commonsware.agql.client.Request;

public class ListNotes {
  public static final String DOCUMENT="query ListNotes { notes { text } }\n\nmutation AddNote(\u0024text: String!) { addNote(text: \u0024text) { text } }\n";

  public static Request.Builder request(Request.Builder builder) {
    return(builder.document(DOCUMENT)
      .operationName("ListNotes"));
  }
}
