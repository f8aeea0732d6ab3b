package de.eq3.cbcs.devicedescription.channelspecification;

import java.util.Arrays;

/**
 * Colors of simple RGB outputs.
 */
public enum SimpleRGBColor {

	BLACK, BLUE, GREEN, TURQUOISE, RED, PURPLE, YELLOW, WHITE, OLD_VALUE, DO_NOT_CARE;

	/**
	 * @param withSpecialValues whether OLD_VALUE and DO_NOT_CARE are included
	 * @return the names of the colors
	 */
	public static String[] getNames(boolean withSpecialValues) {
		return Arrays.stream(values()).limit(withSpecialValues ? values().length : OLD_VALUE.ordinal()).map(Enum::name)
				.toArray(String[]::new);
	}
}
