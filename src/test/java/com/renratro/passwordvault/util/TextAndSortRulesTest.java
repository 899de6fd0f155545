/*
 * Pins how StringUtils.countWords splits text, and how Comparators.LOGIN_NAME_COMPARATOR orders
 * logins whose display name is null.
 */
package com.renratro.passwordvault.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renratro.passwordvault.applogin.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextAndSortRulesTest {

    @Test
    public void digitsBelongToTheWordTheyFollow() {
        // Digits right after letters do not start a new word, so "abc123" counts as one; "2fa"
        // after a space counts as its own word, giving 3.
        assertEquals(1, StringUtils.countWords("abc123", 6));
        assertEquals(3, StringUtils.countWords("user name 2fa", 6));
    }

    @Test
    public void loginsWithoutANameSortFirstAndCompareEqual() {
        List<LoginInfo> logins = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            LoginInfo login = new LoginInfo();
            // Every third index (0, 3, …, 63) gets null, which makes 22 nulls. Since 37 is odd,
            // i*37%64 gives each login a different number.
            login.displayName = i % 3 == 0 ? null : "name" + (i * 37 % 64);
            logins.add(login);
        }
        assertEquals(0, Comparators.LOGIN_NAME_COMPARATOR.compare(logins.get(0), logins.get(3)));

        logins.sort(Comparators.LOGIN_NAME_COMPARATOR);
        // The 22 nulls fill indexes 0 to 21. "name0" (i=0) and "name1" (i=45) fall on null slots,
        // so "name10" (i=2) is the first name in string order.
        assertNull(logins.get(21).displayName);
        assertEquals("name10", logins.get(22).displayName);
    }
}
