package ru.p5277.cip.bus5277;

import c5277_interfaces.Packet;
import c5277_interfaces.Utils;

import ru.p5277.cip.bus5277.enums.EFunc;
import ru.p5277.cip.bus5277.enums.EResp;

/*
 * 5277 bus packet realization
 */
public class Bus5277Packet extends Packet
{
	/**
	 * A null address marks the UID form; buildData, getDstAddr and toString branch on it.
	 */
	private Byte addr; //optional addr
	private byte[] uid; //optional UID
	/**
	 * A received packet sets exactly one of ef and er; buildData and toString read er whenever ef
	 * is null.
	 */
	private EFunc ef=null;
	private EResp er=null;
	private boolean history=false;
	private Body body = null;
	
	public Bus5277Packet() { }

	/*
	 * Receiving packer ctor
	 * 
	 * @param _packet basic packet object, payload should be frame-stripped
	 */
	public Bus5277Packet(Packet _packet) throws Exception
	{
		super(_packet);
		/*Check packet length*/
		if(length < 2 || length > 40)
			throw new Exception("Incorrect packet data length:"+Integer.toString(_packet.getLength()));
		/*Check packet CRC*/
		byte crc8 = Utils.CRC81w(rawData,_packet.getOffset(),length-1);
		// The last byte carries the CRC over all bytes before it; for length 5, bytes 0..3 are
		// checked against byte 4.
		if(crc8 != rawData[_packet.getOffset()+length-1])
			throw new Exception("Invalid CRC");
		/*Check declared size*/
		byte size = rawData[_packet.getOffset()+1];
		if(size < 4 || size > 40)
			throw new Exception("Incorrect packet size:"+Byte.toString(size));
		/*Extract address*/
		addr = rawData[_packet.getOffset()+0];
		/*Check exstrascan bit*/
		if(0!=(addr & 0x80))
			throw new Exception("Got exstrascan bit");
		/*Extract function enumerator / response enumerator*/
		int code = rawData[_packet.getOffset()+2] & 0xFF;
		// Codes with both top bits clear are functions, all others responses; bit 0x40 also
		// selects the UID layout below, so 0x45 is a response in UID form.
		if(0 == (code & 0xC0)){
			/*Function*/
			ef = EFunc.fromInt(code);
			/*Check for _UNSUPPORTED*/
			if(EFunc._UNSUPPORTED == ef)
				throw new UnsupportedOperationException("Unsupported function, id:"+Integer.toHexString(code));
		}else{
			/*Response*/
			er = EResp.fromInt(code);
			if(EResp._UNSUPPORTED == er)
				throw new UnsupportedOperationException("Unsupported response, id:"+Integer.toHexString(code));
		}
		/*Check UID mark*/
		if(0 == (code & 0x40))
		{
			// Address layout is addr, size, code, body, CRC, so the body spans length-4 bytes from
			// offset 3; a 7-byte frame carries 3 body bytes.
			if(size > 4)
				body = new BodyRaw(rawData,_packet.getOffset()+3,length-4);
		}else{
			/*Reset address to NULL*/
			addr = null;
			/*Extract UID*/
			uid = new byte[8];
			// UID layout puts 8 UID bytes at offset 3, so the body starts at 11 and spans
			// length-12 bytes.
			System.arraycopy(rawData,_packet.getOffset()+3,uid,0,8);
			if(size > 12)
				body = new BodyRaw(rawData,_packet.getOffset()+11,length-12);
		}

	}

	/*
	 * Sending packet ctor with EFunc and address, without body
	 * 
	 * @param _ef enumerated protocol function
	 * @param _dstAddr 5277 destination address
	 */
	public Bus5277Packet(EFunc _ef, int _dstAddr) throws Exception
	{
		ef = _ef;
		/*Check addr*/
		if(_dstAddr < 0 || _dstAddr > 127)
			throw new Exception("Incorrect addr");
		addr = (byte)_dstAddr;
		// The sequence number is taken from the destination address here and from the first UID
		// byte in the UID constructors.
		seqNum = _dstAddr;
		/*Calculate packet size*/
		buildData();
	}

	/*
	 * Sending packet ctor with EFunc and UID, without body
	 * 
	 * @param _ef enumerated protocol function
	 * @param _UId 5277 destination UID address
	 */
	public Bus5277Packet(EFunc _ef, byte[] _UId) throws Exception
	{
		ef = _ef;
		/*Check UID*/
		if(null == _UId || 8 != _UId.length)
			throw new Exception("Incorrect UID");
		/*Reset address to NULL*/
		addr = null;
		/*Extract UID*/
		uid = _UId;
		// The caller's array is kept as is, so later changes to it show up in this packet.
		seqNum = uid[0];
		/*Calculate packet size*/
		buildData();
	}

	/*
	 * Sending packet ctor with EFunc and Body, with address
	 * 
	 * @param _ef enumerated protocol function
	 * @param _dstAddr 5277 destination address
	 * @param _body packet body
	 */
	public Bus5277Packet(EFunc _ef, int _dstAddr, Body _body) throws Exception
	{
		ef = _ef;
		/*Check addr*/
		if(_dstAddr < 0 || _dstAddr > 127)
			throw new Exception("Incorrect addr");
		addr = (byte)_dstAddr;
		seqNum = _dstAddr;
		body = _body;
		/*Calculate packet size*/
		buildData();
	}

	/*
	 * Sending packet ctor with EFunc, with UID and body
	 * 
	 * @param _ef enumerated protocol function
	 * @param _UId 5277 destination UID address
	 * @param _body packet body
	 */
	public Bus5277Packet(EFunc _ef, byte[] _UId, Body _body) throws Exception
	{
		ef = _ef;
		/*Check UID*/
		if(null == _UId || 8 != _UId.length)
			throw new Exception("Incorrect UID");
		/*Reset address to NULL*/
		addr = null;
		/*Extract UID*/
		uid = _UId;
		seqNum = uid[0];
		body = _body;
		/*Calculate packet size*/
		buildData();
	}

	/*
	 * Create builded data
	 */
	void buildData()
	{
		int offset=0;
		/*Full packet size*/
		if(null != addr)
		{
			/*Normal packet with address*/
			length = 3+(null == body ? 0 : body.getLength())+1;
			// Three header bytes, the body and one CRC byte; a 2-byte body gives length 6.
			rawData = new byte[length];
			/*Write addr to packet*/
			rawData[offset++]=addr;
			/*Write packet size to packet*/
			rawData[offset++]=length.byteValue();
			/*Write function code*/
			rawData[offset++]=(null != ef ? (byte)ef.getId() : (byte)er.getId());
			/*Write data to packet*/
			if(null != body)
				body.buildData(offset,rawData);
		}else{
			/*UID packet*/
			length = 1+1+1+8+(null == body ? 0 : body.getLength())+1;
			// Three header bytes, 8 UID bytes, the body and one CRC byte; an empty body gives 12.
			rawData = new byte[length];
			/*Write UID code*/
			rawData[offset++]=(byte)0x7F;
			/*Write packet size to packet*/
			rawData[offset++]=length.byteValue();
			/*Write function code*/
			rawData[offset++]=(null != ef ? (byte)(ef.getId()+0x40) : (byte)(er.getId()+0x40));
			/*Write UID*/
			System.arraycopy(uid,0,rawData,offset,8);
			offset+=8;
			/*Write data to packet*/
			if(null != body)
				body.buildData(offset,rawData);
		}
		/*Calculate CRC*/
		byte crc8 = Utils.CRC81w(rawData,0,length-1);
		// CRC is written last because it covers every byte before it.
		rawData[length-1] = crc8;
	}
	
	/*
	 * Get enumerated function code (only for raw function packet)
	 * 
	 * @return _ef this enumerated protocol function
	 */
	public EFunc getFunction()
	{
		return ef;
	}
	/*
	 * Get enumerated responce code (only for raw responce packet)
	 * 
	 * @return _er this enumerated protocol responce
	 */
	public EResp getResp()
	{
		return er;
	}
	/*
	 * Get history bit
	 * 
	 * @return history bit state.
	 */
	public boolean haveHistory()
	{
		return history;
	}
	/*
	 * Get destination address
	 * 
	 * @return _dstAddr 5277 destination address
	 */
	public int getDstAddr()
	{
		// -1 stands for a UID packet that has no address.
		return (null == addr ? -1 : (int)addr);
	}
	/*
	 * Get packet body
	 * 
	 * @return packet body object
	 */
	public Body getBody()
	{
		return body;
	}
	/*
	 * Get destination UId address
	 * 
	 * @return byte[] of destination UId address
	 */
	public byte[] getUId()
	{
		return uid;
	}
	/*
	 * String object representation
	 * 
	 * @return packet like B5P[addr function body]
	 */
	public String toString()
	{
		return "B5P["+(null == addr ? Utils.printHexBinary(uid) : addr)+" "+(null != ef ? ef.toString() : er.toString())+(null == body ? "" : (" "+body))+"]";
	}
}
