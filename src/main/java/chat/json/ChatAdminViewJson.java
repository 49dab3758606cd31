package chat.json;

import java.util.List;

/**
 * A shop's chats as its admin sees them. userId is the admin's id in the chat system and webId
 * the shop's.
 */
public class ChatAdminViewJson {
    public boolean success;
    public String errorMessage;
    public long userId;
    public long webId;
    public List<ChatListShowJson> chats;
    public String shopName;
}
