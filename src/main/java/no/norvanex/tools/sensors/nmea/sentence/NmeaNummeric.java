package no.norvanex.tools.sensors.nmea.sentence;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * The Class NmeaNummeric.
 */
public class NmeaNummeric extends NmeaDataType {
	
	/** The data value. */
	private double dataValue;
	
	/** The numeric format. */
	private final String numericFormat = "0000.00";
	
	/** The num format. */
	private final DecimalFormat numFormat = new DecimalFormat(numericFormat);
	
	/** The decimal symbol. */
	private final DecimalFormatSymbols decimalSymbol = new DecimalFormatSymbols();
	

	/**
	 * Gets the data value.
	 * 
	 * @return the data value
	 */
	public double getDataValue() {
		return dataValue;
	}

	/**
	 * Sets the data value.
	 * 
	 * @param dataValue
	 *            the new data value
	 */
	public void setDataValue(double dataValue) {
		this.dataValue = dataValue;
	}

	/**
	 * Sets the data value. Unparsable values are ignored.
	 * 
	 * @param dataValue
	 *            the new data value
	 */
	public void setDataValue(String dataValue) {
		try {
			// The marker "NoEntry" only clears validity; the previously stored number is kept and
			// is not printed while invalid.
			if ("NoEntry".equals(dataValue)) {
				this.notValid = true;
			} else {
				// A null or unparsable string throws here and is swallowed below, leaving both the
				// value and the validity flag as they were.
				this.dataValue = Double.valueOf(dataValue).doubleValue();
				this.notValid = false;
			}
		} catch (Exception e) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String retVal;
		// The default symbols follow the platform locale, so the separator is forced to '.' each
		// time; with "0000.00", 12.5 prints as "0012.50".
		decimalSymbol.setDecimalSeparator('.');
		numFormat.setDecimalFormatSymbols(decimalSymbol);
		// An invalid value prints as an empty string, not as zero.
		if (notValid) {
			retVal="";
		} else {
			retVal = numFormat.format(this.dataValue);
		}
		return retVal;
	}



}
