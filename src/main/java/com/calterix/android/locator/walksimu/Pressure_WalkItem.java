package com.calterix.android.locator.walksimu;

public class Pressure_WalkItem extends SimuWalkItem {

	private static final String TIMESTAMP = "timestamp=\"";
	private static final String QUOTE_BLANK = "\" ";
	private static final String PRESSURE_VALUE = "value=\"";

	private float pressureValue;

	/**
	 * initialized a new instance of the class, where the parameters are set to
	 * default values timestamp 0 and a pressure value of 0
	 */
	public Pressure_WalkItem() {
		super();
		pressureValue = 0;
	}

	/**
	 * initialized a new instance of the class, where the parameters are set
	 * according to the values of the params
	 * 
	 * @param timestamp
	 *            time of the scan
	 * @param pressureValue
	 *            pressure value of the scan
	 */
	public Pressure_WalkItem(long timestamp, float pressureValue) {
		super(timestamp);
		this.pressureValue = pressureValue;
	}

	/**
	 * returns the pressure value of the scan
	 * 
	 * @return pressure value of the scan
	 */
	public float getPressureValue() {
		return pressureValue;
	}

	/**
	 * sets the pressure value of the scan
	 * 
	 * @param value
	 *            new pressure value
	 */
	public void setPressureValue(float value) {
		pressureValue = value;
	}

	/**
	 * converts the pressure scan to xml
	 * @return XML representation of the pressure item
	 */
	public String toXML() {

		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("<pressure");
		strBuilder.append(" ");
		strBuilder.append(TIMESTAMP);
		strBuilder.append(timestamp);
		strBuilder.append(QUOTE_BLANK);
		strBuilder.append(PRESSURE_VALUE);
		// Float text reads back the same: 1013.25f is written as "1013.25" and parsed as 1013.25f.
		strBuilder.append(pressureValue);
		strBuilder.append("\" />");

		return strBuilder.toString();
	}

	/**
	 * converts the item to its xml presentation
	 */
	 public String toString() {
		 return toXML();
	}
	 
	/**
	 * parses the passed string to construct a new pressure item
	 * @param s string representation of the pressure item
	 * @return the constructed {@link Pressure_WalkItem}
	 */
	 public static Pressure_WalkItem parsePressureServerWalkItem(String s) {
		// Escaped input is decoded first, so "&lt;pressure ..." parses like "<pressure ...".
		s = s.replace("&gt;", ">").replace("&lt;", "<");

		String strTimestamp = getParamValue(s, "timestamp=\"");
		// Uses the first value=" found. Both attributes are required; a missing one makes the
		// parse throw NumberFormatException.
		String strPressureValue = getParamValue(s, "value=\"");
		long timestamp = Long.parseLong(strTimestamp);
		float pressureValue = (float) Double.parseDouble(strPressureValue);

		Pressure_WalkItem result = new Pressure_WalkItem(timestamp,
				pressureValue);

		return result;
	}
}
