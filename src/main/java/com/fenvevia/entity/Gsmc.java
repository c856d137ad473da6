/*
 * Mutable bean of two strings and two doubles with plain accessors; jd and wd are primitive
 * doubles, so unset values read as 0.0, not null.
 */
package com.fenvevia.entity;

public class Gsmc {
	private String gsmc;
	private String address;
	private double jd;
	private double wd;

	public String getGsmc() {
		return gsmc;
	}

	public void setGsmc(String gsmc) {
		this.gsmc = gsmc;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getJd() {
		return jd;
	}

	public void setJd(double jd) {
		this.jd = jd;
	}

	public double getWd() {
		return wd;
	}

	public void setWd(double wd) {
		this.wd = wd;
	}
}
