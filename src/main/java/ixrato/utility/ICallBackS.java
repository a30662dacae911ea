/*
 * Callback that receives one String result through FB.
 */
package ixrato.utility;

public interface ICallBackS {
	void FB(String s);
}
