/*
 * Callback that receives one InputStream result through FB.
 */
package ixrato.utility;

import java.io.InputStream;

public interface ICallBackIS {
	void FB(InputStream obj);
}
