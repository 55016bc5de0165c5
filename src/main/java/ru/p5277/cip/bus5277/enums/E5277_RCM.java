/*
 * Maps the integer codes 0 to 7 to the RCM constants and gives each an English or Russian label.
 * The static block indexes every constant by id at class load; fromInt resolves a code through
 * that index, and fill builds an id-to-label map for one language.
 */
package ru.p5277.cip.bus5277.enums;

import c5277_interfaces.enums.ELang;

import java.util.HashMap;
import java.util.Map;

public enum E5277_RCM {
	/**
	 * Id 0 is also the value fromInt returns for any code it does not know.
	 */
	RCM_FULL_LOCK(0, "Full lock","Полностью заборкировано"),
	RCM_MANUAL(1, "Manual","Ручное"),
	RCM_BUS(2, "Bus","Шина"),
	RCM_MANUAL_BUS(3, "Manual, bus","Ручное, шина"),
	RCM_TRIGGER(4, "Trigger","Триггер"),
	RCM_MANUAL_TRIGGER(5, "Manual, trigger","Ручное, триггер"),
	RCM_BUS_TIMER(6, "Bus, trigger","Шина, триггер"),
	RCM_FULL_UNLOCK(7, "Full unlock","Полностью разблокировано");

	/**
	 * Filled by the static block below; a repeated id would silently replace the earlier constant.
	 */
	private static final Map<Integer , E5277_RCM> ids = new HashMap<Integer, E5277_RCM>();
	static {
		for (E5277_RCM type : E5277_RCM.values()) {
             ids.put(type.getId(), type);
		}
	}
	
	private int id;

	public int getId() {
		return id;
	}

	private String enText = null;
	private String ruText = null;


	E5277_RCM(int _id, String _text) {
     id = _id;
     enText = _text;
	}
	
	E5277_RCM(int _id, String _enText, String _ruText) {
     id = _id;
     enText = _enText;
     ruText = _ruText;
	}


	public String getText(ELang _lang)
	{
		// Russian text is used only for RUS and only when present; otherwise the English text is
		// returned.
		if(ELang.RUS == _lang && null != ruText) { return ruText; }
		return enText;
	}
	
	public String toString() {
       return  enText;
	}
	
	/**
	 * Returns a new map holding all eight constants keyed by id, each labelled in the given
	 * language.
	 */
	static public HashMap<Integer, String> fill(ELang _lang) 
	{
	  HashMap<Integer, String> result = new HashMap<Integer, String>();
	  
	  result.put(E5277_RCM.RCM_FULL_LOCK.getId(),E5277_RCM.RCM_FULL_LOCK.getText(_lang));
	  result.put(E5277_RCM.RCM_MANUAL.getId(),E5277_RCM.RCM_MANUAL.getText(_lang));
	  result.put(E5277_RCM.RCM_BUS.getId(),E5277_RCM.RCM_BUS.getText(_lang));
	  result.put(E5277_RCM.RCM_MANUAL_BUS.getId(),E5277_RCM.RCM_MANUAL_BUS.getText(_lang));
	  result.put(E5277_RCM.RCM_TRIGGER.getId(),E5277_RCM.RCM_TRIGGER.getText(_lang));
	  result.put(E5277_RCM.RCM_MANUAL_TRIGGER.getId(),E5277_RCM.RCM_MANUAL_TRIGGER.getText(_lang));
	  result.put(E5277_RCM.RCM_BUS_TIMER.getId(),E5277_RCM.RCM_BUS_TIMER.getText(_lang));
	  result.put(E5277_RCM.RCM_FULL_UNLOCK.getId(),E5277_RCM.RCM_FULL_UNLOCK.getText(_lang));

	  return result;
	}
	
	public static E5277_RCM fromInt(int _id)
	{
	   E5277_RCM result = ids.get(_id);
	   // A code with no constant, such as 8 or -1, resolves to RCM_FULL_LOCK, the constant with id
	   // 0.
	   if(null == result)
	   {
		   result = RCM_FULL_LOCK;
	   }
	   
	   return result;
	}
}
