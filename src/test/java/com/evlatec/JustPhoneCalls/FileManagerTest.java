/*
 * Checks how FileManager writes phone numbers, one per line in angle brackets, and reads them
 * back. Each number keeps only its digits and then its last eight. The block list takes only
 * checked contacts, while the all-contacts list takes every contact.
 */
package com.evlatec.JustPhoneCalls;

import static com.evlatec.JustPhoneCalls.JobSupport.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	private static Contacto contact(int estado, String... numbers) {
		Contacto c = new Contacto("C", estado);
		c.getTelefonos().addAll(Arrays.asList(numbers));
		return c;
	}

	@Test
	public void numbersAreNormalisedToTheLastEightAndReadBackFromTheirLines() throws Exception {
		FileManager fm = files();
		// "+34 600-123-456" keeps 34600123456 and then its last eight, 00123456. "91 23" has four
		// digits and stays 9123. The null adds no line, and the estado 0 contact adds nothing.
		fm.setBlockNumbers(Arrays.asList(contact(1, "+34 600-123-456", null, "91 23"), contact(0, "611222333")));
		assertEquals("<00123456>\n<9123>\n", read("confNumJPC.dat"));
		assertEquals(Arrays.asList("00123456", "9123"), fm.getBlockNumbers());

		fm.setAllContactsNumbers(Arrays.asList(contact(1, "600-123-456"), contact(0, "611 222 333")));
		assertEquals(Arrays.asList("00123456", "11222333"), fm.getAllContactsNumbers());

		// Mode 0 overwrites the file, so reading it back must trim spaces and skip blank lines and
		// the carriage return.
		try (FileOutputStream out = app().openFileOutput("confNumJPC.dat", 0)) {
			out.write("\n  <123> \n\n<456>\r\n".getBytes("UTF-8"));
		}
		assertEquals(Arrays.asList("123", "456"), fm.getBlockNumbers());
	}
}
