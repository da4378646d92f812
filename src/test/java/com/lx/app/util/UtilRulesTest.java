/*
 * Pins small utility rules that the screens rely on: passwords hashed to lowercase hex MD5, money
 * subtracted without binary rounding error, offline detection through ConnectivityManager, dates
 * formatted as yyyy-MM-dd, ages counted in whole years, and identity card checks where an empty
 * string means valid.
 */
package com.lx.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void passwordsAreSentAsLowerCaseHexMd5() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getMD5("123456"));
	}

	@Test
	public void moneyIsSubtractedInExactCents() {
		// Plain doubles give 0.3 - 0.1 = 0.19999999999999998; the delta of 0 demands exactly 0.2.
		assertEquals(0.2, DoubleUtil.sub(0.3, 0.1), 0);
		assertEquals(0.01, DoubleUtil.sub(100, 99.99), 0);
	}

	@Test
	public void isOfflineIsTrueOnlyWhenNoNetworkIsConnected() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(NetworkUtil.isOffline(context));
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric starts with a connected network; clearing the active network info is what
		// makes isOffline true.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertTrue(NetworkUtil.isOffline(context));
	}

	@Test
	public void birthdaysShowAsDaysAndAgesCountWholeYears() {
		// The birthday screen compares NowDate with the "yyyy-MM-dd" it builds from the picker.
		assertEquals("2000-03-05", DateUtils.NowDate(DateUtils.format("2000-03-05")));

		Calendar birthday = Calendar.getInstance();
		// A birthday 20 years and one day ago gives an age of 20.
		birthday.add(Calendar.YEAR, -20);
		birthday.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(20, DateUtils.getAgeNumYear(birthday.getTime()));
		// Moved two days later, the birthday is one day away from turning 20, so the age is 19.
		birthday.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(19, DateUtils.getAgeNumYear(birthday.getTime()));
	}

	@Test
	public void identityCardNumbersNeedTheirCheckDigit() throws Exception {
		// An empty string means valid. Changing the final character from X to 1 breaks the check
		// digit, and a 13-digit number is refused as well.
		assertEquals("", StringUtils.IDCardValidate("11010519491231002X"));
		assertNotEquals("", StringUtils.IDCardValidate("110105194912310021"));
		assertNotEquals("", StringUtils.IDCardValidate("1101051949123"));
	}
}
