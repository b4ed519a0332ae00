/*
 * Bare record of six public fields, with no methods and only Java's default values.
 */
package com.hp.phone.answer.entity;

public class SwitchRecorder {

	public String GUID_ID;
	public String Name;
	public int Credit;
	public String DateTime;
	public String Extends;
	public int State;


}
