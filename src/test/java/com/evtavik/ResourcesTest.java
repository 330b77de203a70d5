package com.evtavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource that res/ holds answers to the id that the committed R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyPresentResourceKeepsItsRJavaId() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				int present = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.evtavik");
				if (present != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), present);
					checked++;
				}
			}
		}
		assertTrue(checked > 100);
	}
}
