/*
 * Creates JSON parsers for server replies, reads values from them, decides whether a reply counts
 * as success, and URL-encodes or decodes strings as UTF-8. One isResultOk reads resultCode and the
 * other compares resultMsg with "OK". The encode and decode pair rewrite a few characters around
 * URLEncoder and URLDecoder.
 */
package ixvinex.com.utility;

import android.content.Context;

import java.net.URLDecoder;
import java.net.URLEncoder;

import ixvinex.com.parser.BaseParser;
import ixvinex.com.parser.JsonParserCore;
import ixvinex.com.parser.JsonPostParserCore;

public class ParserUtility {
	/**********************************************************
     * Parser Class Create
    ***********************************************************/
    public static BaseParser getParser() {
        // Each call returns a new parser, so requests never share parsed state.
        return new JsonParserCore();
    }

    /**********************************************************
    * Parser Post Data
    ***********************************************************/
    public static BaseParser getPostParser() {
        return new JsonPostParserCore();
    }

    public static String getParserData(BaseParser parser, int nPosition, String szKey) {
    	return parser != null ? parser.getArrayItemValue(nPosition, szKey) : null;
    }

    /**********************************************************
    * Result Check
    ***********************************************************/
    public static boolean isResultOk(Context context, int nErrCode, BaseParser parser, boolean isErrorToastMsg) {
        boolean isResult = false;

        // A nonzero nErrCode or a null parser is a failure, with no toast.
        if (nErrCode == 0 && parser != null) {
            final String szResultMsg = parser.getItemValue("resultMsg");
            final String szResultCode = parser.getItemValue("resultCode");

            // resultCode "0" is success and "5" is failure; with isErrorToastMsg set, both show
            // resultMsg as a toast, and any other code returns false silently.
            if (szResultCode != null && szResultCode.equals("0") == true) {
                isResult = true;
                if (isErrorToastMsg == true) BaseUtility.showToast(context, szResultMsg);
            } else if (szResultCode != null && szResultCode.equals("5") == true) {
            	if (isErrorToastMsg == true) BaseUtility.showToast(context, szResultMsg);
            }
        }

        return isResult;
    }
   	
    public static boolean isResultOk(int nErrCode, BaseParser parser) {
        boolean isResult = false;

        if (nErrCode == 0 && parser != null) {
			// This overload checks resultMsg, not resultCode, against "OK", case-sensitively.
			final String szRetCode = parser.getItemValue("resultMsg");

            if (szRetCode != null && szRetCode.equals("OK") == true) {
				isResult = true;
			}
		}

        return isResult;
    }

    /**********************************************************
    * URL Encoding And Decoding
    ***********************************************************/
    public static String urlEncodeUTF8(String szOriginal) {
        return urlEncode("UTF-8", szOriginal, false);
    }

    private static String urlEncode(String szType, String szData, boolean isOriginal) {
        String szEncoded = null;

        try {
            szEncoded = URLEncoder.encode(szData, szType);

            if (isOriginal == false) {
                // After form encoding, "*" is escaped and "~", "=" and "&" become literal again,
                // so "a=b&c" stays "a=b&c" while "a b" becomes "a+b"; any exception, such as null
                // input, yields null.
                szEncoded = szEncoded.replace("*", "%2A");
                szEncoded = szEncoded.replace("%7E", "~");
                szEncoded = szEncoded.replace("%3D", "=");
                szEncoded = szEncoded.replace("%26", "&");
                szEncoded = szEncoded.replace("&#160;", " ");
            }
        } catch (Exception e) {
            szEncoded = null;
        }

        return szEncoded;
    }

    public static String urlDecode(String szData) {
        return urlDecode("UTF-8", szData);
    }

    private static String urlDecode(String szType, String szData) {
        String szDecoded = null;
        
        try {
            // urlEncode's replacements are undone on the encoded text, before it is decoded.
            szDecoded = szData.replace("%2A", "*");
            szDecoded = szDecoded.replace("~", "%7E");
            szDecoded = szDecoded.replace("=", "%3D");
            szDecoded = szDecoded.replace("&", "%26");
            // Escaping "=" first keeps it literal, and "+" still decodes to a space: "a+b=c"
            // decodes to "a b=c". Null input or a malformed % sequence yields null.
            szDecoded = URLDecoder.decode(szDecoded, szType);
        } catch  (Exception e) {
            szDecoded = null;
        }

        return szDecoded;
    }	
}
