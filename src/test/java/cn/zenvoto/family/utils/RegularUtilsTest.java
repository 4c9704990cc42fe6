/*
 * Checks RegularUtils.phoneVerify and passwordVerify with one or two accepted inputs and a set of
 * rejected ones, null among them; each failure message names the input.
 */
package cn.zenvoto.family.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegularUtilsTest {

    @Test
    public void phoneIsElevenDigitsStartingWithOne() {
        assertTrue(RegularUtils.phoneVerify("13800138000"));
        // The rejected phones are ten digits, twelve digits, a leading 2, a letter, empty, and
        // null.
        for (String phone : new String[]{"1380013800", "138001380001", "23800138000", "1380013800a", "", null}) {
            assertFalse(phone, RegularUtils.phoneVerify(phone));
        }
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        assertTrue(RegularUtils.passwordVerify("abc123"));
        assertTrue(RegularUtils.passwordVerify("ABCdef1234567890"));
        // The rejected passwords are five characters, seventeen, a space, non-Latin letters, and
        // null.
        for (String password : new String[]{"abc12", "ABCdef12345678901", "abc 123", "密码abc123", null}) {
            assertFalse(password, RegularUtils.passwordVerify(password));
        }
    }
}
