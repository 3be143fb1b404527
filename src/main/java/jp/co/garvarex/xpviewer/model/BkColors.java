/*
 * Holder of four ARGB channel values, each set separately; it offers no getters.
 */
package jp.co.garvarex.xpviewer.model;

/**
 * Background colour of a slide image, one int per channel.
 */
public class BkColors {
	private int a;
	private int r;
	private int g;
	private int b;

	public BkColors() {
	}

	public void setA(int a) {
		this.a = a;
	}

	public void setR(int r) {
		this.r = r;
	}

	public void setG(int g) {
		this.g = g;
	}

	public void setB(int b) {
		this.b = b;
	}
}
