package chat.json;

/**
 * One message of a chat. byMe is true for a message sent by the shop's side, whichever side shows
 * it. offline marks the client-only notice row that the shop is offline; IsFake a loading row.
 */
public class ChatMessageJson {
    public long id;
    public boolean byMe;
    public String text;
    public String image;
    public String date;
    public boolean seen;
    public boolean offline;
    public boolean IsFake;

    public ChatMessageJson() {

    }

    public ChatMessageJson(boolean IsFake) {
        this.IsFake = IsFake;
    }
}
