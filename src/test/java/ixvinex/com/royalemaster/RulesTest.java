package ixvinex.com.royalemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ixvinex.com.control.ImageTagEditText;
import ixvinex.com.parser.BaseParser;
import ixvinex.com.utility.ParserUtility;

public class RulesTest extends AppTestBase {
    private static BaseParser parsed(String szJson) {
        BaseParser parser = ParserUtility.getParser();
        parser.requestListDataAtString(szJson);
        return parser;
    }

    @Test
    public void resultChecksReadTheirOwnField() {
        assertTrue(ParserUtility.isResultOk(0, parsed("{\"item\":{\"resultCode\":\"9\",\"resultMsg\":\"OK\"},\"itemArray\":[]}")));
        assertFalse(ParserUtility.isResultOk(BaseParser.PARSE_IO_EXCEPTION, parsed("{\"item\":{\"resultMsg\":\"OK\"},\"itemArray\":[]}")));

        assertTrue(ParserUtility.isResultOk(app, 0, parsed("{\"item\":{\"resultCode\":\"0\",\"resultMsg\":\"등록 완료\"},\"itemArray\":[]}"), true));
        assertEquals("등록 완료", ShadowToast.getTextOfLatestToast());
        assertFalse(ParserUtility.isResultOk(app, 0, parsed("{\"item\":{\"resultCode\":\"5\",\"resultMsg\":\"거절\"},\"itemArray\":[]}"), true));
        assertEquals("거절", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertFalse(ParserUtility.isResultOk(app, 0, parsed("{\"item\":{\"resultCode\":\"2\",\"resultMsg\":\"없음\"},\"itemArray\":[]}"), true));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyTagInTheTextBecomesOneImage() {
        ImageTagEditText edtText = new ImageTagEditText(app);
        String szCard = ImageTagEditText.TAG_START_HEAD + "card:~:1:~:0001" + ImageTagEditText.TAG_START_TAIL + "card:~:1:~:0001" + ImageTagEditText.TAG_END;
        String szNick = ImageTagEditText.TAG_START_HEAD + "nick:~:m-bob:~:" + ImageTagEditText.TAG_START_TAIL + "nick:~:m-bob:~:밥:~:board" + ImageTagEditText.TAG_END;
        edtText.initImageTag(szCard + " 그리고 " + szNick + " 끝");
        Spanned text = edtText.getText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(szNick, text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
    }
}
