/*
 * Keeps one orientation reading and its timestamp. toXML emits a self-closing orientation tag with
 * timestamp and value attributes, and the static parser reverses that after turning "&lt;" and
 * "&gt;" back into angle brackets.
 */
package com.calterix.android.locator.walksimu;

public class Orientation_WalkItem extends SimuWalkItem {

private static final String TIMESTAMP = "timestamp=\"";
private static final String QUOTE_BLANK = "\" ";
private static final String ORIENTATION_VALUE = "value=\"";

private float orientationValue;

	public Orientation_WalkItem(){
		super();
		orientationValue = 0;
	}
	
	public Orientation_WalkItem(long timestamp, float orientationValue) {
		super(timestamp);
		this.orientationValue = orientationValue;
	}
	
	public float getOrientationValue(){
		return orientationValue;
	}
	
	public void setOrientationValue(float value){
		orientationValue = value;
	}
	
	/**
	 * converts the orientation scan to xml
	 * @return XML representation of the orientation item
	 */
	public String toXML() {

		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("<orientation");
		strBuilder.append(" ");
		strBuilder.append(TIMESTAMP);
		// Example: timestamp 250 and value 90.0 produce <orientation timestamp="250" value="90.0"
		// />.
		strBuilder.append(timestamp);
		strBuilder.append(QUOTE_BLANK);
		strBuilder.append(ORIENTATION_VALUE);
		strBuilder.append(orientationValue);
		strBuilder.append("\" />");

		return strBuilder.toString();
	}

	/**
	 * converts the item to its xml presentation
	 */
	 public String toString() {
		 return toXML();
	}
	 
	
	public static Orientation_WalkItem parseOrientationServerWalkItem(String s) {
		s = s.replace("&gt;", ">").replace("&lt;", "<");

		String strTimestamp = getParamValue(s, "timestamp=\"");
		String strOrientationValue = getParamValue(s, "value=\"");
		// Neither attribute may be missing, because Long.parseLong and Double.parseDouble throw
		// NumberFormatException on the empty string that getParamValue returns. The double is then
		// cast to float.
		long timestamp = Long.parseLong(strTimestamp);
		float orientationValue = (float) Double.parseDouble(strOrientationValue);

		Orientation_WalkItem result = new Orientation_WalkItem(timestamp,
				orientationValue);

		return result;
	}
}
