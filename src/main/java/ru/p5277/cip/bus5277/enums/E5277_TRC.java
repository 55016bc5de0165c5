/*
 * Maps integer codes to comparison constants, each with one symbol or short label that does not
 * depend on language. The static block indexes every constant by id; fromInt resolves a code
 * through it, and fill builds an id-to-label map.
 */
package ru.p5277.cip.bus5277.enums;

import c5277_interfaces.enums.ELang;

import java.util.HashMap;
import java.util.Map;

//Trigger condition
public enum E5277_TRC {
	/**
	 * Ids do not follow declaration order and 0 and 4 have no constant, so lookups must go by id
	 * and not by ordinal.
	 */
	TRC_EQUAL(1, "="),
	TRC_NOT_EQUAL(5, "" + (char)8800),//ne ravno
	TRC_MORE(2, ">"),
	TRC_LESS(7, "<"),
	TRC_MORE_EQUAL(3, "" + (char)8805),//bol'she ili ravno
	TRC_LESS_EQULA(6, "" + (char)8804),//men'she ili ravno
	TRC_IS_NULL(8, "is NULL");

	private static final Map<Integer , E5277_TRC> ids = new HashMap<Integer, E5277_TRC>();
	static {
		for (E5277_TRC type : E5277_TRC.values()) {
             ids.put(type.getId(), type);
		}
	}

	private int id;

	public int getId() {
		return id;
	}

	/**
	 * A single label shared by every language.
	 */
	private String text = null;

	E5277_TRC(int _id, String _text) {
     id = _id;
     text = _text;
	}

	/**
	 * The language argument is ignored; it is kept so the signature matches the other enums'
	 * getText.
	 */
	public String getText(ELang _lang)
	{
		return text;
	}
	
	public String toString() {
       return  text;
	}
	
	/**
	 * Returns a new map of all seven constants keyed by id; the label is the same for any
	 * language.
	 */
	static public HashMap<Integer, String> fill(ELang _lang) 
	{
	  HashMap<Integer, String> result = new HashMap<Integer, String>();
	  
	  result.put(E5277_TRC.TRC_EQUAL.getId(),E5277_TRC.TRC_EQUAL.getText(_lang));
	  result.put(E5277_TRC.TRC_NOT_EQUAL.getId(),E5277_TRC.TRC_NOT_EQUAL.getText(_lang));
	  result.put(E5277_TRC.TRC_MORE.getId(),E5277_TRC.TRC_MORE.getText(_lang));
	  result.put(E5277_TRC.TRC_LESS.getId(),E5277_TRC.TRC_LESS.getText(_lang));
	  result.put(E5277_TRC.TRC_MORE_EQUAL.getId(),E5277_TRC.TRC_MORE_EQUAL.getText(_lang));
	  result.put(E5277_TRC.TRC_LESS_EQULA.getId(),E5277_TRC.TRC_LESS_EQULA.getText(_lang));
	  result.put(E5277_TRC.TRC_IS_NULL.getId(),E5277_TRC.TRC_IS_NULL.getText(_lang));

	  return result;
	}
	
	public static E5277_TRC fromInt(int _id)
	{
	   E5277_TRC result = ids.get(_id);
	   // Codes with no constant, such as 0 or 4, resolve to TRC_EQUAL.
	   if(null == result)
	   {
		   result = TRC_EQUAL;
	   }
	   
	   return result;
	}
}
