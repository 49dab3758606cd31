/*
 * Lists the four kinds that ShowInfoListJson rows store in Type.
 */
package json;

public enum EnumShowInfoType {
	//اصلی
	None,
	URL,
	Email,
	Call
	
}
