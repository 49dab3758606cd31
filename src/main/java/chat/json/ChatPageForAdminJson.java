package chat.json;

import java.util.List;

/**
 * One chat as a shop's admin opens it: its messages and what is known of the visitor.
 */
public class ChatPageForAdminJson {
    public boolean success;
    public String errorMessage;
    public List<ChatMessageJson> chats;
    public String userFullName;
    public String userMobile;
    public String userIP;
}
