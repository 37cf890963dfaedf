/*
 * Checks Encrypt.encryptData: a short input gives one unbroken Base64 line of a 256-byte block,
 * and an input that cannot be encrypted gives "".
 */
package mx.garveVo.bonnuslabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

import mx.garveVo.bonnuslabs.utils.Encrypt;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EncryptTest {

    @Test
    public void encryptDataGivesOneLineOfBase64OfTheRsaBlock() {
        // The basic decoder rejects line breaks.
        assertEquals(256, Base64.getDecoder().decode(Encrypt.encryptData("ana@example.com")).length);
    }

    @Test
    public void encryptDataGivesEmptyWhenItFails() {
        // Both a 246-character input and null are expected to give "" instead of throwing.
        assertEquals("", Encrypt.encryptData(new String(new char[246]).replace('\0', 'x')));
        assertEquals("", Encrypt.encryptData(null));
    }
}
