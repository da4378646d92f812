/*
 * Queries AreaSelector against the area database once the application has started. An exact city
 * name maps to its code, a province code lists its cities in a fixed order, and six-digit codes
 * resolve to district names.
 */
package com.lx.app.util.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lx.app.testsupport.StubServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs against the areaCode.db the build makes from src/main/db/areaCode.sql. */
@RunWith(RobolectricTestRunner.class)
public class AreaSelectorTest {

	@Test
	public void findsCitiesByNameAndCodeAndListsAProvincesCities() throws InterruptedException {
		// The selector is created only after the app has started, which this call waits for.
		StubServerRule.awaitAppStart();
		AreaSelector selector = new AreaSelector(RuntimeEnvironment.getApplication());

		assertEquals("4401", selector.getCityByName("广州市").getCode());
		// A lookup needs the full name, with its final character; the shorter form finds nothing.
		assertNull(selector.getCityByName("广州"));

		Province guangdong = new Province();
		guangdong.setCode("44");
		List<String> names = new ArrayList<String>();
		for (City city : selector.getCities(guangdong)) {
			names.add(city.getName());
		}
		// The cities are expected in exactly this order, not just as a set.
		assertEquals(Arrays.asList("广州市", "深圳市", "珠海市"), names);

		// A municipality's six-digit code is a city, elsewhere a district.
		assertEquals("朝阳区", selector.getCityNameByCode("110105"));
		// A six-digit code outside a municipality also resolves to a district through
		// getCityNameByCode.
		assertEquals("天河区", selector.getCityNameByCode("440106"));
		assertEquals("广东省", selector.getProvinceNameByCode("44"));
	}
}
