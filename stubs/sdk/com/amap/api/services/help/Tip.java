package com.amap.api.services.help;

/** Stand-in for the AMap search SDK's Tip: one suggested place name. */
public class Tip {

	/**
	 * The SDK's Tip also carries district, adcode and point; this stub keeps only the name.
	 */
	private final String name;

	Tip(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
