package chat.json;

/**
 * The shop's header for a user's chat: its name, logo and work hours, and whether an admin of it
 * is online. Success false means the shop takes no chat; Message then says why.
 */
public class StartChatApiJson {
    public boolean Success;
    public String Message;
    public String Logo;
    public String Name;
    public String WorkHours;
    public String LastSeen;
    public boolean IsOffline;
}
