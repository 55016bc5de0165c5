/*
 * Extends the interface-open body with UART line settings. The parent's bytes come first, then
 * four bytes for baud rate, data bits, stop bits and parity.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.enums.EInterfaceType;
import c5277_interfaces.enums.ESerialParity;

public class BodyUartOpen extends BodyIfaceOpen
{
	private int          baudrate;
	private int          databits;
	private int          stopbits;
	private ESerialParity parity;

	public BodyUartOpen (EInterfaceType _ifaceType, byte _ifaceNum, int _baudrate, int _databits, int _stopbits,
			ESerialParity _parity)
	{
		super (_ifaceType, _ifaceNum);
		baudrate = _baudrate;
		databits = _databits;
		stopbits = _stopbits;
		parity   = _parity;
	}

	@Override
	public byte getLength ()
	{
		return (byte) (super.getLength () + 4);
	}

	@Override
	void buildData (int _offset, byte[] _data)
	{
		int offset = _offset;

		super.buildData (offset + 0, _data);
		// Advancing by the parent's own length places the UART fields right after what the parent
		// wrote.
		offset += super.getLength ();

		// The baud rate is sent in units of 2400; for example, 115200 becomes 48.
		_data[offset++] = (byte) (baudrate / 2400);
		_data[offset++] = (byte) databits;
		_data[offset++] = (byte) stopbits;
		_data[offset++] = (byte) parity.getId ();
	}

	public String toString ()
	{
		return type.toString () + " " + Integer.toString (baudrate) + " " + Integer.toString (databits) +
				parity.getLetter () + Integer.toString (stopbits);
	}
}
