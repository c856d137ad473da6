/*
 * Mutable bean of three string properties, each null until its setter runs.
 */
package com.fenvevia.entity;

public class Myzj {
	private String rq;
	private String qd;
	private String zd;

	public String getRq() {
		return rq;
	}

	public void setRq(String rq) {
		this.rq = rq;
	}

	public String getQd() {
		return qd;
	}

	public void setQd(String qd) {
		this.qd = qd;
	}

	public String getZd() {
		return zd;
	}

	public void setZd(String zd) {
		this.zd = zd;
	}
}
