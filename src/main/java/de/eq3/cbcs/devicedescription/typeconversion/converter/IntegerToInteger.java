package de.eq3.cbcs.devicedescription.typeconversion.converter;

/**
 * Integer: as DoubleToInteger, with the logical value rounded to an int; factor 1 and offset 0 by default.
 */
public class IntegerToInteger extends DoubleToInteger {

	public IntegerToInteger() {
		this(1.0, 0.0);
	}

	public IntegerToInteger(double factor, double offset) {
		super(factor, offset);
	}

	@Override
	public Object toLogical(long raw) {
		return (int) Math.round((Double) super.toLogical(raw));
	}
}
