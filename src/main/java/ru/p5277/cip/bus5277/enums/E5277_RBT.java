/*
 * Maps the integer codes 0 to 4 to the RBT constants and gives each an English or Russian label.
 * The static block indexes every constant by id at class load; fromInt resolves a code through
 * that index, and fill builds an id-to-label map for one language.
 */
package ru.p5277.cip.bus5277.enums;

import c5277_interfaces.enums.ELang;

import java.util.HashMap;
import java.util.Map;

public enum E5277_RBT {
	RBT_NONE(0, "None","Не используется"),
	RBT_KEY(1, "Key","Кнопка без фиксации"),//Unfixed button
	RBT_SENSOR(2, "Sensor","Сенсор"),//Sensor
	RBT_SWITCH(3, "Switch","Кнопка с фиксацией"),//Button with fixation
	RBT_KEY_SL(4, "Stateless","Кнопка без фиксации(простая)");//Unfixed button
	
	
	/**
	 * Keyed by getId; the static block below must run before fromInt can find anything, which
	 * class initialization guarantees.
	 */
	private static final Map<Integer , E5277_RBT> ids = new HashMap<Integer, E5277_RBT>();
	static {
		for (E5277_RBT type : E5277_RBT.values()) {
             ids.put(type.getId(), type);
		}
	}

	private int id;

	public int getId() {
		return id;
	}

	private String enText = null;
	private String ruText = null;


	E5277_RBT(int _id, String _text) {
     id = _id;
     enText = _text;
	}
	
	E5277_RBT(int _id, String _enText, String _ruText) {
     id = _id;
     enText = _enText;
     ruText = _ruText;
	}


	public String getText(ELang _lang)
	{
		// Falls back to the English text when the language is not RUS or no Russian text was
		// given.
		if(ELang.RUS == _lang && null != ruText) { return ruText; }
		return enText;
	}
	
	public String toString() {
       return  enText;
	}

	/**
	 * Builds a new map on each call with all five constants keyed by id and labelled in the given
	 * language, so a caller may change it without affecting later calls.
	 */
	static public HashMap<Integer, String> fill(ELang _lang) 
	{
	  HashMap<Integer, String> result = new HashMap<Integer, String>();
	  
	  result.put(E5277_RBT.RBT_NONE.getId(),E5277_RBT.RBT_NONE.getText(_lang));
	  result.put(E5277_RBT.RBT_KEY.getId(),E5277_RBT.RBT_KEY.getText(_lang));
	  result.put(E5277_RBT.RBT_SENSOR.getId(),E5277_RBT.RBT_SENSOR.getText(_lang));
	  result.put(E5277_RBT.RBT_SWITCH.getId(),E5277_RBT.RBT_SWITCH.getText(_lang));
	  result.put(E5277_RBT.RBT_KEY_SL.getId(),E5277_RBT.RBT_KEY_SL.getText(_lang));

	  return result;
	}
	
	public static E5277_RBT fromInt(int _id)
	{
	   E5277_RBT result = ids.get(_id);
	   // An unknown code such as 5 resolves to RBT_NONE.
	   if(null == result)
	   {
		   result = RBT_NONE;
	   }
	   
	   return result;
	}
}
