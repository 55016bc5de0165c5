/*
 * Maps the integer codes 0 to 13 to the PM constants and gives each an English or Russian label. A
 * static block indexes every constant by id once at class load, and fromInt resolves a code
 * through that index, with getText choosing the label by language.
 */
package ru.p5277.cip.bus5277.enums;

import c5277_interfaces.enums.ELang;

import java.util.HashMap;
import java.util.Map;

public enum E5277_PM {
	PM_NONE(0, "None","Не используется"),
	PM_DI(1, "Digital input","Цифровой вход"),
	PM_DIL(2, "Digital input(pulldown)","Цифровой вход(подтяжка к земле"),
	PM_DIH(3, "Digital input(pullup)","Цифровой вход(подтяжка к плюсу)"),
	PM_DO(4, "Digital output","Цифровой выход"),
	PM_PWM(5, "PWM output","ШИМ выход"),
	PM_ADC(6, "ADC","АЦП"),
	PM_BUTTON(7, "Key","Кнопка без фиксации"),
	PM_DS18B20(8, "Temperature sensor(ds18b20)","Датчик температуры(ds18b20)"),
	PM_AM2301(9, "Temperature and humidity sensor(am2301)","Датчик температуры и влажности(am2301)"),
	/**
	 * Built with the two-argument constructor, so ruText stays null and getText returns the
	 * English text even for Russian.
	 */
	PM_DS1990A(10, "iButton"),
	PM_BUTTON_SENSOR(11, "Button - sensor","Кнопка - сенсор"),
	PM_BUTTON_SL(12, "Button - stateless","Кнопка без фиксации(простая)"),
	PM_DS18B20X2(13, "2x temperature sensor(ds18b20)","2x датчик температуры(ds18b20)");

	/**
	 * Filled once by the static block after all constants exist; ids must stay unique or a later
	 * constant replaces an earlier one.
	 */
	private static final Map<Integer , E5277_PM> ids = new HashMap<Integer, E5277_PM>();
	static {
		for (E5277_PM type : E5277_PM.values()) {
             ids.put(type.getId(), type);
		}
	}

	private int id;

	public int getId() {
		return id;
	}

	private String enText = null;
	private String ruText = null;

	E5277_PM(int _id, String _text) {
     id = _id;
     enText = _text;
	}
	
	E5277_PM(int _id, String _enText, String _ruText) {
     id = _id;
     enText = _enText;
     ruText = _ruText;
	}
	public String getText(ELang _lang)
	{
		if(ELang.RUS == _lang && null != ruText) 
		{
		   return ruText;	
		}
		
		return enText;
	}
	
	public String toString() {
       return  enText;
	}
	
	public static E5277_PM fromInt(int _id)
	{
	   E5277_PM result = ids.get(_id);
	   // Any code without a constant, such as -1 or 14, yields PM_NONE rather than null.
	   if(null == result)
	   {
		   result = PM_NONE;
	   }
	   
	   return result;
	}
}
