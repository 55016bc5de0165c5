/*
 * Maps the codes 0 and 1 to the two TRM constants and gives each an English or Russian label. The
 * static block indexes both by id; fromInt resolves a code through that index, and fill builds an
 * id-to-label map for one language.
 */
package ru.p5277.cip.bus5277.enums;

import c5277_interfaces.enums.ELang;

import java.util.HashMap;
import java.util.Map;

//Trigger mode
public enum E5277_TRM {
	TRM_NONE(0, "None","Не используется"),
	TRM_ENABLED(1, "Enabled","Используется");

	private static final Map<Integer , E5277_TRM> ids = new HashMap<Integer, E5277_TRM>();
	static {
		for (E5277_TRM type : E5277_TRM.values()) {
             ids.put(type.getId(), type);
		}
	}

	private int id;

	public int getId() {
		return id;
	}

	private String enText = null;
	private String ruText = null;


	E5277_TRM(int _id, String _text) {
     id = _id;
     enText = _text;
	}
	
	E5277_TRM(int _id, String _enText, String _ruText) {
     id = _id;
     enText = _enText;
     ruText = _ruText;
	}


	public String getText(ELang _lang)
	{
		// Returns Russian only for RUS when a Russian text exists, otherwise English.
		if(ELang.RUS == _lang && null != ruText) { return ruText; }
		return enText;
	}
	
	public String toString() {
       return  enText;
	}
	
	static public HashMap<Integer, String> fill(ELang _lang) 
	{
	  HashMap<Integer, String> result = new HashMap<Integer, String>();
	  
	  // Reads the private id field directly, which holds the same value getId returns.
	  result.put(E5277_TRM.TRM_NONE.id,E5277_TRM.TRM_NONE.getText(_lang));
	  result.put(E5277_TRM.TRM_ENABLED.id,E5277_TRM.TRM_ENABLED.getText(_lang));

	  return result;
	}
	
	public static E5277_TRM fromInt(int _id)
	{
	   E5277_TRM result = ids.get(_id);
	   // Any code other than 0 or 1 resolves to TRM_NONE.
	   if(null == result)
	   {
		   result = TRM_NONE;
	   }
	   
	   return result;
	}
	
}
