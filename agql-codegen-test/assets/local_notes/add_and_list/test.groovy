import com.commonsware.agql.client.local.LocalRequest
import com.google.gson.Gson
import notes.AddNote
import notes.ListNotes

def post(builder) {
  def connection=new URL(serverUrl).openConnection()
  connection.doOutput=true
  connection.outputStream.withWriter('UTF-8') { builder.build().buildPayload(it) }
  new Gson().fromJson(connection.inputStream.getText('UTF-8'), Map)
}

assert post(ListNotes.request(new LocalRequest.Builder())).data.notes == []
assert post(AddNote.request(new LocalRequest.Builder(), 'Buy milk')).data.addNote == [text: 'Buy milk']
assert post(ListNotes.request(new LocalRequest.Builder())).data.notes == [[text: 'Buy milk']]
