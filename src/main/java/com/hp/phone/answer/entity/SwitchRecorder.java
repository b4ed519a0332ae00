package com.hp.phone.answer.entity;

public class SwitchRecorder {

	public String GUID_ID;
	public String Name;
	public int Credit;
	/**
	 * DateTime is kept as an unparsed string; Credit and State start at 0.
	 */
	public String DateTime;
	public String Extends;
	public int State;


}
