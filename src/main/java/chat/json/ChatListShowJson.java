package chat.json;

/**
 * One row of a chat list: for a user the shop it talks to, for a shop's admin the visitor.
 * chatId and shopId are long because they are handed on as long extras.
 */
public class ChatListShowJson {
    public long chatId;
    public long shopId;
    public String name;
    public String text;
    public String logo;
    public String image;
    public String currentPageUrl;
    public String time;
    public boolean IsFake;

    public ChatListShowJson() {

    }

    public ChatListShowJson(boolean IsFake) {
        this.IsFake = IsFake;
    }
}
