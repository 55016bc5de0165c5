/*
 * Maps the integer codes 0 to 2 to the RSM constants and gives each an English or Russian label.
 * The static block indexes every constant by id; fromInt looks codes up there, and fill builds an
 * id-to-label map for one language.
 */
package ru.p5277.cip.bus5277.enums;

import c5277_interfaces.enums.ELang;

import java.util.HashMap;
import java.util.Map;

public enum E5277_RSM {
    RSM_OFF(0, "Off","Выкл"),
    RSM_ON(1, "On","Вкл"),
    RSM_LAST_STATE(2, "Last state","Последнее состояние");

	/**
	 * Filled at class load by the static block; ids must stay unique for lookups to be exact.
	 */
	private static final Map<Integer , E5277_RSM> ids = new HashMap<Integer, E5277_RSM>();
	static {
		for (E5277_RSM type : E5277_RSM.values()) {
             ids.put(type.getId(), type);
		}
	}

	private int id;

	public int getId() {
		return id;
	}

	private String enText = null;
	private String ruText = null;


	E5277_RSM(int _id, String _text) {
     id = _id;
     enText = _text;
	}
	
	E5277_RSM(int _id, String _enText, String _ruText) {
     id = _id;
     enText = _enText;
     ruText = _ruText;
	}


	public String getText(ELang _lang)
	{
		if(ELang.RUS == _lang && null != ruText) { return ruText; }
		return enText;
	}
	
	public String toString() {
       return  enText;
	}
	
	/**
	 * Each call returns a new map of all three constants keyed by id.
	 */
	static public HashMap<Integer, String> fill(ELang _lang) 
	{
	  HashMap<Integer, String> result = new HashMap<Integer, String>();
	  
	  result.put(E5277_RSM.RSM_OFF.getId(),E5277_RSM.RSM_OFF.getText(_lang));
	  result.put(E5277_RSM.RSM_ON.getId(),E5277_RSM.RSM_ON.getText(_lang));
	  result.put(E5277_RSM.RSM_LAST_STATE.getId(),E5277_RSM.RSM_LAST_STATE.getText(_lang));

	  return result;
	}

	public static E5277_RSM fromInt(int _id)
	{
	   E5277_RSM result = ids.get(_id);
	   // An unknown code such as 3 resolves to RSM_OFF.
	   if(null == result)
	   {
		   result = RSM_OFF;
	   }
	   
	   return result;
	}
	
}
