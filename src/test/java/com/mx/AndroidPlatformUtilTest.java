/*
 * Checks the platform helper's device and app details, its request signature and its AES helpers.
 * The signature must be 40 lowercase hex digits, the length of a SHA-1 digest. It must be the same
 * for the same inputs and different when the secret changes.
 */
package com.mx;

import android.os.Build;

import com.lormetec.ctb.gen.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformUtilTest {
    private final AndroidPlatformUtil platform = new AndroidPlatformUtil();

    @Test
    public void describesDeviceAndApp() {
        DeviceInfo info = platform.getDeviceInfo();
        assertEquals(Build.MODEL, info.model);
        assertEquals("ANDROID", info.os);
        assertEquals("com.lormetec.wrongbook", platform.getAppPkgId());
        assertEquals("1.0", platform.getAppVersionName());
        assertEquals(1, platform.getAppVersionCode());
        assertTrue(platform.createUuid().matches("[0-9a-f-]{36}"));
    }

    @Test
    public void signatureIsHexSha1ThatFollowsTheSecret() {
        String signature = platform.createAppSignature("client", "eighteen-byte-key!");
        assertTrue(signature.matches("[0-9a-f]{40}"));
        assertEquals(signature, platform.createAppSignature("client", "eighteen-byte-key!"));
        assertNotEquals(signature, platform.createAppSignature("client", "another-secret-key"));
    }

    @Test
    public void aesRoundTripsWithAnyKeyLength() {
        byte[] data = "错题 notes".getBytes(StandardCharsets.UTF_8);
        // Keys of 1, 18 and more than 32 bytes must all round-trip, so the helper has to fit any
        // key length to one AES accepts. The sealed bytes must not contain the plain ASCII word.
        for (String key : new String[]{"k", "eighteen-byte-key!", "a key longer than thirty-two bytes..."}) {
            byte[] sealed = platform.aesEncrypt(data, key.getBytes());
            assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("notes"));
            assertArrayEquals(data, platform.aesDecrypt(sealed, key.getBytes()));
        }
        // Three bytes are less than one 16-byte AES block and can't be decrypted; the result must
        // be an empty array, not an exception.
        assertEquals(0, platform.aesDecrypt(new byte[]{1, 2, 3}, "k".getBytes()).length);
    }
}
