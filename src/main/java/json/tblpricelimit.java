/*
 * Minimum and maximum price pair as longs; no ordering is enforced.
 */
package json;

public class tblpricelimit {
    public long minprice;
    public long maxprice;
}
