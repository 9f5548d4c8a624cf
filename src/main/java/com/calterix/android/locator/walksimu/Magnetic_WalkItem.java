/*
 * Stores a single magnetic field reading with its timestamp. It converts the reading to and from a
 * self-closing magnetic tag, and parsing decodes escaped brackets before reading the timestamp and
 * value attributes through getParamValue.
 */
package com.calterix.android.locator.walksimu;

public class Magnetic_WalkItem extends SimuWalkItem{

private static final String TIMESTAMP = "timestamp=\"";
private static final String QUOTE_BLANK = "\" ";
private static final String MAGNETIC_VALUE = "value=\"";

private float magneticValue;

	public Magnetic_WalkItem(){
		super();
		magneticValue = 0;
	}
	
	public Magnetic_WalkItem(long timestamp, float magneticValue) {
		super(timestamp);
		this.magneticValue = magneticValue;
	}
	
	public float getMagneticValue(){
		return magneticValue;
	}
	
	public void setMagneticValue(float value){
		magneticValue = value;
	}
	
	/**
	 * converts the magnetic scan to xml
	 * @return XML representation of the magnetic item
	 */
	public String toXML() {

		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("<magnetic");
		strBuilder.append(" ");
		strBuilder.append(TIMESTAMP);
		// Example: timestamp 1000 with value 42.5 gives <magnetic timestamp="1000" value="42.5"
		// />.
		strBuilder.append(timestamp);
		strBuilder.append(QUOTE_BLANK);
		strBuilder.append(MAGNETIC_VALUE);
		strBuilder.append(magneticValue);
		strBuilder.append("\" />");

		return strBuilder.toString();
	}

	/**
	 * converts the item to its xml presentation
	 */
	 public String toString() {
		 return toXML();
	}
	 
	public static Magnetic_WalkItem parseMagneticServerWalkItem(String s) {
		s = s.replace("&gt;", ">").replace("&lt;", "<");
		
		String strTimestamp = getParamValue(s, "timestamp=\"");
		String strMagneticValue = getParamValue(s, "value=\"");
		// Both attributes are required, since an empty string makes parsing throw
		// NumberFormatException. The value is read as a double and then narrowed to float.
		long timestamp = Long.parseLong(strTimestamp);
		float magneticValue = (float) Double.parseDouble(strMagneticValue);

		Magnetic_WalkItem result = new Magnetic_WalkItem(timestamp,
				magneticValue);

		return result;
	}
}
