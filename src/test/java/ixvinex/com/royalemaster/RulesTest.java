/*
 * Checks the shared parsing and formatting helpers. It covers how ParserUtility judges a parsed
 * result, and how a BaseParser fills its rows from an HTTP response and then edits them. It also
 * round-trips URL encoding and number formatting, and checks how ImageTagEditText turns tag markup
 * into image spans. The parsed() helper feeds a JSON string straight into a fresh parser, so those
 * checks need no network.
 */
package ixvinex.com.royalemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Collections;

import ixvinex.com.control.ImageTagEditText;
import ixvinex.com.parser.BaseParser;
import ixvinex.com.utility.ConvertUtility;
import ixvinex.com.utility.ParserUtility;

public class RulesTest extends AppTestBase {
    private static BaseParser parsed(String szJson) {
        BaseParser parser = ParserUtility.getParser();
        parser.requestListDataAtString(szJson);
        return parser;
    }

    @Test
    public void resultChecksReadTheirOwnField() {
        // The two-argument check follows the status code rather than resultCode: status 0 passes
        // even with resultCode "9", and PARSE_IO_EXCEPTION fails even though the body parsed.
        assertTrue(ParserUtility.isResultOk(0, parsed("{\"item\":{\"resultCode\":\"9\",\"resultMsg\":\"OK\"},\"itemArray\":[]}")));
        assertFalse(ParserUtility.isResultOk(BaseParser.PARSE_IO_EXCEPTION, parsed("{\"item\":{\"resultMsg\":\"OK\"},\"itemArray\":[]}")));

        // With a context and true, resultCode "0" passes and "5" fails, and both toast their
        // resultMsg.
        assertTrue(ParserUtility.isResultOk(app, 0, parsed("{\"item\":{\"resultCode\":\"0\",\"resultMsg\":\"등록 완료\"},\"itemArray\":[]}"), true));
        assertEquals("등록 완료", ShadowToast.getTextOfLatestToast());
        assertFalse(ParserUtility.isResultOk(app, 0, parsed("{\"item\":{\"resultCode\":\"5\",\"resultMsg\":\"거절\"},\"itemArray\":[]}"), true));
        assertEquals("거절", ShadowToast.getTextOfLatestToast());
        // The reset makes the null check below cover only code "2", which fails without any toast.
        ShadowToast.reset();
        assertFalse(ParserUtility.isResultOk(app, 0, parsed("{\"item\":{\"resultCode\":\"2\",\"resultMsg\":\"없음\"},\"itemArray\":[]}"), true));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fetchedRowsJoinOnTheUiThreadAndEditsKeepTheirPlace() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = "{\"item\":{},\"itemArray\":[{\"n\":\"a\",\"itemSubArray\":[{\"s\":\"1\"}]},{\"n\":\"c\"}]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String szUrl = "http://localhost:" + http.getAddress().getPort() + "/";
        // the background halves run here at once; the UI thread's halves wait in the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BaseParser[] parsers = {ParserUtility.getParser(), ParserUtility.getPostParser()};
        // The GET parser and the POST parser fetch the same body. Its first row carries a
        // one-entry itemSubArray and its second row has none.
        parsers[0].requestData(szUrl);
        parsers[1].requestData(szUrl, new JSONObject());
        // The server is stopped before the looper runs and both parsers still show zero rows, so
        // the rows only join when the UI-thread step runs.
        http.stop(0);
        for (BaseParser parser : parsers) {
            assertEquals(0, parser.getArrayItemCount());
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (BaseParser parser : parsers) {
            // Inserting at 1 puts "b" between "a" and "c". Renaming row 0 doesn't move it, and its
            // sub-array still counts 1.
            parser.insertArrayItem(1, Collections.singletonMap("n", "b"));
            parser.setArrayItemValue(0, "n", "a2");
            assertEquals("b", parser.getArrayItemValue(1, "n"));
            assertEquals(1, parser.getSubArrayItemCount(0));
            // A later parse of an empty itemArray still reports success.
            assertTrue(parser.requestListDataAtString("{\"item\":{},\"itemArray\":[]}"));
        }
    }

    @Test
    public void encodedTextAndNumbersComeBackWhole() {
        String szText = "a=b&c~d*e 한글";
        // The text mixes URL-reserved characters, a space and Hangul, and all of them must survive
        // encode then decode.
        assertEquals(szText, ParserUtility.urlDecode(ParserUtility.urlEncodeUTF8(szText)));
        // No separator is added below 1000, and a negative sign stays in front of the grouped
        // digits.
        assertEquals("500", ConvertUtility.toNumFormat(500));
        assertEquals("-2,000", ConvertUtility.toNumFormat("-2000"));
    }

    @Test
    public void everyTagInTheTextBecomesOneImage() {
        ImageTagEditText edtText = new ImageTagEditText(app);
        // A tag is TAG_START_HEAD, a short key, TAG_START_TAIL, the full value and TAG_END. The
        // nick tag's value adds a nickname and a source after the id.
        String szCard = ImageTagEditText.TAG_START_HEAD + "card:~:1:~:0001" + ImageTagEditText.TAG_START_TAIL + "card:~:1:~:0001" + ImageTagEditText.TAG_END;
        String szNick = ImageTagEditText.TAG_START_HEAD + "nick:~:m-bob:~:" + ImageTagEditText.TAG_START_TAIL + "nick:~:m-bob:~:밥:~:board" + ImageTagEditText.TAG_END;
        edtText.initImageTag(szCard + " 그리고 " + szNick + " 끝");
        Spanned text = edtText.getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // Exactly two spans are expected, and the second covers the whole nick tag text, markers
        // included.
        assertEquals(szNick, text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
    }
}
