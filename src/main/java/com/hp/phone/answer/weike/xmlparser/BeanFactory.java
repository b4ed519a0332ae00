/*
 * Maps bean names to class names read from the beanfactory XML resource, then creates instances by
 * reflection. load must run before getBean, because the map is null until then; each load starts a
 * fresh map.
 */
package com.hp.phone.answer.weike.xmlparser;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.hp.phone.wenba.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 工厂类, 通过工厂类生成实现
 */
public final class BeanFactory  {
	private static Map<String, String> map = null;
	
	public static Object getBean(String beanName) throws Exception{
		// Looks up the class name and calls its no-argument constructor. PullParserXml passes XML
		// element names here, which are simple class names, so the resource must list each saved
		// class under that name.
		return Class.forName(map.get(beanName)).newInstance();
	}
	
	public static void load(Context context) {
		System.out.println("load");
		map = new HashMap<String, String>();
		try {
			XmlResourceParser parser = context.getResources().getXml(R.xml.beanfactory);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG:
						if("bean".equals(parser.getName())) {
							// A later bean with the same name replaces the earlier one. A parse
							// error stops loading but keeps the entries read so far.
							map.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "class"));
						}
						break;
					default:
						break;
				}
				event = parser.next();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
