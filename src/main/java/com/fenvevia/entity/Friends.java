/*
 * Mutable bean with six string properties and one boolean, each behind a plain getter and setter
 * with no checks. The strings stay null and ischeck stays false until a setter runs.
 */
package com.fenvevia.entity;

public class Friends {
	private String name;
	private String dz;
	private String sj;
	private String jd;
	private String wd;
	private String sjh;
	private boolean ischeck;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDz() {
		return dz;
	}

	public void setDz(String dz) {
		this.dz = dz;
	}

	public String getSj() {
		return sj;
	}

	public void setSj(String sj) {
		this.sj = sj;
	}

	public String getJd() {
		return jd;
	}

	public void setJd(String jd) {
		this.jd = jd;
	}

	public String getWd() {
		return wd;
	}

	public void setWd(String wd) {
		this.wd = wd;
	}

	public String getSjh() {
		return sjh;
	}

	public void setSjh(String sjh) {
		this.sjh = sjh;
	}

	/**
	 * The getter is named isIscheck, following the bean rule of prefixing a boolean field called
	 * ischeck with is.
	 */
	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
