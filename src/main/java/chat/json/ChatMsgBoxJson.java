package chat.json;

/**
 * The reply of a chat action: success, or the text to show.
 */
public class ChatMsgBoxJson {
    public boolean success;
    public String text;
}
