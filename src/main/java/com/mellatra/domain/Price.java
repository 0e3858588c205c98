package com.mellatra.domain;

/**
 * One price tier: the price that applies from min upwards. Tiers sort by min.
 */
public class Price implements Comparable<Price> {
	private int min;
	private float price;

	public int getMin() {
		return min;
	}

	public float getPrice() {
		return price;
	}

	@Override
	public int compareTo(Price other) {
		return Integer.compare(min, other.min);
	}
}
