/*
 * One chart point: a float y value and a string x label.
 */
package json;

public class tblchartval {
    public float yval;
    public String xval;
}
