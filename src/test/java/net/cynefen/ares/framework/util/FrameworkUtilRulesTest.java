package net.cynefen.ares.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FrameworkUtilRulesTest {

    @Test
    public void jwtSignatureIsLowerHexHmacSha256() throws Exception {
        // RFC 4231, test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                HMACSHA256.sha256_HMAC("what do ya want for nothing?", "Jefe"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.getMd5(""));
    }

    @Test
    public void indexLetterFallsBackToHashOutsideAtoZ() {
        assertEquals("Z", PinyinUtils.getLetter("张三"));
        assertEquals("A", PinyinUtils.getLetter("alice@umail.test"));
        assertEquals("#", PinyinUtils.getLetter("3com@umail.test"));
        assertEquals("#", PinyinUtils.getLetter(null));
    }

    @Test
    public void stampInSecondsOrMillisGivesTheSameDate() {
        assertEquals(DateUtils.stampToDate("1700000000000"), DateUtils.stampToDate("1700000000"));
    }

    @Test
    public void sizeSwitchesUnitAt1024() {
        assertEquals("1023B", FileUtil.getFormatSize(1023));
        assertEquals("1.00KB", FileUtil.getFormatSize(1024));
        assertEquals("1.50MB", FileUtil.getFormatSize(1572864));
    }

    @Test
    public void nestedJsonValueParsesAgain() {
        Map<String, String> outer = JSONUtils.parseKeyAndValueToMap("{\"a@umail.test\":{\"can_recall\":\"1\"}}");
        assertEquals("1", JSONUtils.parseKeyAndValueToMap(outer.get("a@umail.test")).get("can_recall"));
    }

    @Test
    public void onlyConfiguredDomainsAreLanMail() {
        assertTrue(MailIsLanutils.isLanMail("bob@umail.test"));
        assertFalse(MailIsLanutils.isLanMail("bob@elsewhere.test"));
        assertEquals("x@35.cn", StringUtils.replaceChinaChannelto35cn("x@china-channel.com"));
        assertEquals("x@china-channel.com", StringUtils.replace35cnToChinaChannel("x@35.cn"));
    }
}
