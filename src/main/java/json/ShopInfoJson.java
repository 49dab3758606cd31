/*
 * Shop profile record: contact details, trust badge, delivery and payment methods, and a rating
 * breakdown.
 */
package json;

public class ShopInfoJson {
    public String title;
    public String fullname;
    public String address;
    public String loc;
    public String velsania_work_date;
    public String tell;
    public boolean enamad;
    public byte enamadStar;
    public String enamadExpireAt;
    /**
     * Five separate float fields numbered 1 to 5 rather than an array, so readers must address
     * each by name.
     */
    public float ratesAt1;
    public float ratesAt2;
    public float ratesAt3;
    public float ratesAt4;
    public float ratesAt5;
    public String method_delivery;
    public String method_payment;
    public String method_testtime;
    /**
     * prdcount and ratesCount are held as String, not numbers.
     */
    public String prdcount;
    public double ratesStars;
    public String ratesCount;
    public String email;
    public String website;
    public String logo;
    public boolean active;
    public String active_text;
    public boolean allow_chat;


}
