package com.lx.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Test
	public void givesTheHomeDefaultCityWhileNoCityIsLocated() {
		// The city screens look the name up in the area database and read it without a null check.
		assertEquals("广州市", Location.getInstance(RuntimeEnvironment.getApplication()).getCity());
	}
}
