/*
 * Holds one trigger record and converts it between text and a packed binary form. The checking
 * constructor turns user strings into bytes, with a layout chosen by the measure type, or by its
 * var type. parse decodes a 13-byte record whose size and channel share single bytes. getMeasValue
 * turns the stored bytes back into text for a given var type.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;
import c5277_interfaces.enums.EMeasureType;
import c5277_interfaces.enums.EVarType;

import java.io.UnsupportedEncodingException;

/*
 * Class that holds packet trigger
 */
public class Trigger
{
	/**
	 * Each mask is a distinct single bit, so several can be combined with bitwise OR without
	 * overlapping.
	 */
	public static final int TRHB_E = 0x01;
	public static final int TRHB_M = 0x02;
	public static final int TRHB_I = 0x04;
	public static final int TRHB_N = 0x08;
	public static final int TRHB_T = 0x10;
	public static final int TRHB_D = 0x40;

	private int header;
	private int measChannel;
	private int varTypeId;
	private int measTypeId;
	private int cmdTypeId;
	private int cmdChannel;
	private byte[] measValue;
	private byte[] cmdParam;

	/*
	 * Create an empty Trigger
	 */
	public Trigger()
	{
	}

	/*
	 * Create builded Trigger
	 * 
	 */
	public Trigger(int _header, EMeasureType _emt, int _measChannel, String _measValue, int _commandTypeId, int _cmdChannel, String _cmdParam) throws Exception
	{
		/*Check pkt header*/
		if(_header < 0 || _header >= 256)
			throw new Exception("Incorrect header");
		/*Check meas channel*/
		if(_measChannel < 0 || _measChannel >= 32)
			throw new Exception("Incorrect meas channel");
		/*Check meas type*/
		if(null == _emt || _emt.getId() < 100 || _emt.getId() > 163)
			throw new Exception("Incorrect meas type");
		/*Check cmd channel*/
		if(_cmdChannel < 0 || _cmdChannel >= 32)
			throw new Exception("Incorrect cmd channel");
		/*Parse measValue*/
		if(EMeasureType.CNTR_PORT == _emt || EMeasureType.DATA_PORT == _emt)
		{
			/*Parse as PORT iota*/
			int tmp=Integer.parseInt(_measValue);
			// Big-endian, most significant byte first; for example 258 becomes 00 00 01 02.
			measValue = new byte[4];
			measValue[0]=(byte)((tmp>>24) & 0xFF);
			measValue[1]=(byte)((tmp>>16) & 0xFF);
			measValue[2]=(byte)((tmp>>8) & 0xFF);
			measValue[3]=(byte)((tmp>>0) & 0xFF);
			varTypeId=1;
		}else
		switch(_emt.getVarType())
		{
			case BOOLEAN:
			{
				/*In boolean case just compare */
				int btmp=(_measValue.equalsIgnoreCase("yes") || _measValue.equalsIgnoreCase("1") ? 1 : 0);
				measValue = new byte[1];
				measValue[0]=(byte)(btmp & 0xFF);
				varTypeId=1;
			}break;
			case FLOAT:
			{
				/*Parse float, range +-255.99*/
				float ftmp=Float.parseFloat(_measValue);
				if(ftmp < -255.99 || ftmp > 255.99F)
					throw new Exception("Incorrect float value: "+_measValue);
				// A two-byte scratch body receives the value. getMeasValue reads it back with byte
				// 0 as the whole part, bit 7 of byte 1 as the sign and its low seven bits as
				// hundredths.
				BodyRaw sdnf = new BodyRaw(new byte[2], 0, 2);
				sdnf.putSdnf(ftmp);
				measValue = sdnf.getData();
				varTypeId=2;
			}break;
			case HEXBYTES:
			{
				measValue=Utils.parseHexBinary(_measValue);
				// The hex text must decode to 1 to 4 bytes; for example "0A0B" gives two bytes.
				if(0 == measValue.length || measValue.length > 4)
					throw new Exception("Incorrect hexbytes value: "+_measValue);
			}break;
			case INTEGER:
			{
				int tmp=Integer.parseInt(_measValue);
				measValue = new byte[4];
				measValue[0]=(byte)((tmp>>24) & 0xFF);
				measValue[1]=(byte)((tmp>>16) & 0xFF);
				measValue[2]=(byte)((tmp>>8) & 0xFF);
				measValue[3]=(byte)((tmp>>0) & 0xFF);
			}break;
			case TIME:
			{
				/*Parse spliited string*/
				String[] parts = _measValue.split(":");
				// "HH:MM" becomes total minutes; for example "07:30" gives 450, stored as 0x01
				// 0xC2. Text without a colon fails at parts[1] with an index exception.
				int ttmp=Integer.parseInt(parts[0])*60+Integer.parseInt(parts[1]);
				measValue = new byte[2];
				measValue[0]=(byte)((ttmp>>8) & 0xFF);
				measValue[1]=(byte)(ttmp & 0xFF);
			}break;
			case STRING:
			{
				// The 1 to 4 limit counts encoded KOI8-R bytes, not characters.
				measValue = _measValue.getBytes("KOI8-R");
				if(0 == measValue.length || measValue.length > 4)
					throw new Exception("Incorrect sring value: "+_measValue);
				varTypeId=0;
			}break;
			default:
				throw new Exception("Incorrect var type: "+_emt.getVarType());
		}
		header = _header;
		measChannel = _measChannel;
		// Ids 100 to 163 passed the earlier check, so the stored value lies between 0 and 63.
		measTypeId = _emt.getId()-100;
		cmdTypeId = _commandTypeId;
		cmdChannel = _cmdChannel;
		// A null or empty string leaves cmdParam null.
		if(null != _cmdParam && !_cmdParam.isEmpty()) {
			cmdParam = Utils.parseHexBinary(_cmdParam);
			if(cmdParam.length > 4)
				throw new Exception("Incorrect cmd param: "+_cmdParam);
		}
	}

	/**
	 * Decodes a 13-byte trigger record: header, size/channel byte, var/measure type byte, command
	 * type, size/channel byte, measValue from byte 5 and cmdParam from byte 9.
	 */
	public void parse(byte[] _data, int _offset, int _length) throws Exception
	{
		/*Check data size*/
		if(13 != _length)
			throw new Exception("Incorrect trigger data size");
		// offset walks only the five leading bytes; the value fields are copied from the fixed
		// positions 5 and 9.
		int offset=0;
		header=_data[_offset+offset++]&0xFF;
		/*Unused trigger have header==0xFF-
		 * don't parse it*/
		if(0xFF != header)
		{
			/*First octet - size of measValue and measChannel*/
			int tmp=_data[_offset+offset++]&0xFF;
			// The top three bits give the value size (0 to 7) and the low five bits the channel;
			// for example 0x45 gives size 2 and channel 5.
			int measValueSize=(tmp & 0xE0)>>5;
			measValue = (0 == measValueSize ? null : new byte[measValueSize]);
			measChannel=tmp & 0x1F;
			/*Second octet - var type & measure type*/
			tmp=_data[_offset+offset++]&0xFF;
			// The top two bits give the var type and the low six bits the measure type plus 100;
			// for example 0x83 gives var type 2 and measure type 103.
			varTypeId=tmp>>6;
			measTypeId=(tmp & 0x3F)+100;
			/*Third octet - command type*/
			cmdTypeId=_data[_offset+offset++]&0xFF;
			/*Fourth octet - size of cmdParam and command channel*/
			tmp=_data[_offset+offset++]&0xFF;
			// Same packing as the measValue byte, applied to cmdParam and the command channel.
			int cmdParamSize=(tmp & 0xE0)>>5;
			cmdParam = (0 == cmdParamSize ? null : new byte[cmdParamSize]);
			cmdChannel=tmp & 0x1F;
			/*From fifth octet - write measValue*/
			if(null != measValue)
				System.arraycopy(_data,_offset+5,measValue,0,measValueSize);
			/*From ninth octet - write cmdParam*/
			if(null != cmdParam)
				System.arraycopy(_data,_offset+9,cmdParam,0,cmdParamSize);
		}
	}

	/**
	 * measValue must be non-null and long enough for the chosen type, or an index or null
	 * exception results.
	 */
	public String getMeasValue(EVarType _evt) throws UnsupportedEncodingException
	{
		String result="";
		switch(_evt)
		{
			case BOOLEAN:
				result=(0 == measValue[0] ? "0" : "1");
				break;
			case FLOAT:
			{
				// For example, bytes 0x0C 0x99 give 12 + 25/100 = 12.25, and the set high bit
				// makes it -12.25.
				float ftmp=((measValue[0]&0xFF)+(measValue[1]&0x7F)/100F);
					ftmp*=(0 != (measValue[1]&0x80) ? -1 : 1);
				result=Float.toString(ftmp);
			}break;
			case HEXBYTES:
				result=Utils.printHexBinary(measValue);
				break;
			case INTEGER:
			{
				// A long keeps the four bytes unsigned, so FF FF FF FF reads as 4294967295 rather
				// than -1.
				long itmp;
					itmp=((measValue[0]&0xFFL)<<24)+
						((measValue[1]&0xFFL)<<16)+
						((measValue[2]&0xFFL)<<8)+
						(measValue[3]&0xFFL);
				result=Long.toString(itmp);
			}break;
			case TIME:
			{
				// Minutes are split back into zero-padded hours and minutes; for example 450 gives
				// "07:30".
				int ttmp=((measValue[0]&0xFF)<<8)+(measValue[1]&0xFF);
				int hours = ttmp/60;
				int minutes = ttmp%60;
				result=(hours < 10 ? "0" : "")+Integer.toString(hours)+":"+(minutes < 10 ? "0" : "")+Integer.toString(minutes);
			}break;
			case STRING:
				result = new String(measValue,"KOI8-R");
				break;
			// Any var type not handled above returns the empty string.
			default:
				break;
		}
		return result;
	}

	public int getHeader()
	{
		return header;
	}
	
	public int getMeasChannel()
	{
		return measChannel;
	}
	
	public int getVarTypeId()
	{
		return varTypeId;
	}
	
	public int getMeasTypeId()
	{
		return measTypeId;
	}
	
	public int getCmdTypeId()
	{
		return cmdTypeId;
	}
	
	public int getCmdChannel()
	{
		return cmdChannel;
	}

	public byte[] getMeasValue()
	{
		return measValue;
	}
	
	public byte[] getCmdParam()
	{
		return cmdParam;
	}
}
