/*
 * Checks the text form of NMEA fields and sentences: numeric formatting that ignores the default
 * locale, the NoEntry value, and checksum plus CRLF added to whole sentences.
 */
package no.norvanex.tools.sensors.nmea.sentence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import no.norvanex.tools.sensors.nmea.sentence.custom.UTM2;
import no.norvanex.tools.sensors.nmea.sentence.position.GGA;

class NmeaSentenceTest {

	@Test
	void nummericFormatAndNoEntry() {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // decimal comma locale: the field must still use '.'
		try {
			NmeaNummeric field = new NmeaNummeric();
			field.setDataValue(12.5);
			// Values print zero-padded to four integer digits with two decimals, and string input
			// is parsed the same way: 3.14159 becomes 0003.14.
			assertEquals("0012.50", field.toString());
			field.setDataValue("3.14159");
			assertEquals("0003.14", field.toString());
			field.setDataValue("NoEntry");
			// NoEntry clears the value, so the field prints nothing.
			assertEquals("", field.toString());
			field.setDataValue("7");
			assertEquals("0007.00", field.toString());
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	void sentencesGetChecksumAndCrLf() {
		// A well known GGA line with checksum 47; the old checksum and line end are replaced.
		String gga = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,";
		assertEquals(gga + "*47\r\n", new GGA(gga + "*00\r\n").toString());
		String utm = "$MTUTM,FARSAGA,578640.55,6245554.44,-0.15,-0.36,-1.70,339.71,N,31,";
		// A checksum field that is not hex, with a trailing space, is dropped and recomputed too.
		assertEquals(utm + "*44\r\n", new UTM2(utm + "*hh \r\n").toString());
	}
}
