/*
 * Maps the integer codes 0 to 2 to the CSM constants and gives each an English or Russian label.
 * The static block indexes every constant by id at class load; fromInt reads that index, and fill
 * builds a fresh id-to-label map for one language.
 */
package ru.p5277.cip.bus5277.enums;

import c5277_interfaces.enums.ELang;

import java.util.HashMap;
import java.util.Map;

public enum E5277_CSM {
	CSM_NONE(0, "None","Не используется"),
	CSM_AC20A(1, "AC 20A","20А(переменный ток)"),
	CSM_DC20A(2, "DC 20A","20А(постоянный ток)");

	/**
	 * Filled by the static block below; a repeated id would replace the earlier constant, so ids
	 * must stay distinct.
	 */
	private static final Map<Integer , E5277_CSM> ids = new HashMap<Integer, E5277_CSM>();
	static {
		for (E5277_CSM type : E5277_CSM.values()) {
             ids.put(type.getId(), type);
		}
	}
	
	private int id;

	public int getId() {
		return id;
	}

	private String enText = null;
	private String ruText = null;


	E5277_CSM(int _id, String _text) {
     id = _id;
     enText = _text;
	}
	
	E5277_CSM(int _id, String _enText, String _ruText) {
     id = _id;
     enText = _enText;
     ruText = _ruText;
	}


	public String getText(ELang _lang)
	{
		// Russian text is returned only for RUS when it exists; any other language, null included,
		// gets the English text.
		if(ELang.RUS == _lang && null != ruText) { return ruText; }
		return enText;
	}
	
	public String toString() {
       return  enText;
	}
	
	static public HashMap<Integer, String> fill(ELang _lang) 
	{
	  HashMap<Integer, String> result = new HashMap<Integer, String>();
	  
	  result.put(E5277_CSM.CSM_NONE.getId(),E5277_CSM.CSM_NONE.getText(_lang));
	  result.put(E5277_CSM.CSM_AC20A.getId(),E5277_CSM.CSM_AC20A.getText(_lang));
	  result.put(E5277_CSM.CSM_DC20A.getId(),E5277_CSM.CSM_DC20A.getText(_lang));

	  return result;
	}
	
	public static E5277_CSM fromInt(int _id)
	{
	   E5277_CSM result = ids.get(_id);
	   // An unknown code resolves to CSM_NONE, so fromInt(9) returns CSM_NONE and never null.
	   if(null == result)
	   {
		   result = CSM_NONE;
	   }
	   
	   return result;
	}
}
