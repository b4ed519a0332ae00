/*
 * Pairs a Wenti with a Chase, both created at construction, so neither field starts null.
 */
package com.hp.phone.answer.entity;

import java.io.Serializable;

public class WentiAndDaan implements Serializable{

	private static final long serialVersionUID = 1L;
	public Wenti wenti = new Wenti();
	public Chase chase = new Chase();

	/**
	 * This object's wenti GUID_ID must be non-null, or the call throws NullPointerException; any
	 * other type falls back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof WentiAndDaan) {
			WentiAndDaan wd = (WentiAndDaan) o;
			Wenti info = wd.wenti;
			// 按问题ID判断是否相同
			 return wenti.getGUID_ID().equals(info.getGUID_ID());
		}
		return super.equals(o);
	}
}
