package settings;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import unnamed.KeyValidator;

/** The key check refuses every key that is not valid, whichever branch of the check it reaches. */
public class LicenceRulesTest {

	@Test
	public void keysThatAreNotValidAreRefused() {
		// Empty, not a number, not a multiple of 499, and "994" (499 reversed: a start in 1970).
		for (String key : new String[] {"", "abc", "12345", "994", "0000994"}) {
			assertFalse("key \"" + key + "\"", KeyValidator.isValidKey(key));
			assertFalse("renew key \"" + key + "\"", KeyValidator.checkKey(key));
		}
	}
}
