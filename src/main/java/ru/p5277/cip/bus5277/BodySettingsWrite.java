/*
 * Builds a settings-write body: one byte giving the target offset, followed by the data bytes. The
 * body is copied into a caller-supplied buffer at a given position.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;

public class BodySettingsWrite extends BodyRaw
{
	private int dataOffset;
	
	public BodySettingsWrite (int _dataOffset, int _dataLength)
			throws Exception
	{
		data = new byte[_dataLength];
		dataOffset = _dataOffset;
	}

	public BodySettingsWrite (int _dataOffset, byte[] _data)
			throws Exception
	{
		// Accepts only 1 to 31 data bytes; an empty array or one of 32 or more bytes throws.
		if (0 < _data.length && 32 > _data.length)
		{
			dataOffset = _dataOffset;
			data = _data;
		}
		else throw new Exception ("Incorrect data size");
	}

	@Override
	public byte getLength ()
	{
		return (byte) (1 + data.length);
	}

	@Override
	void buildData (int _offset, byte[] _data)
	{
		int offset = 0;

		// The offset takes one byte, so only its low eight bits are sent.
		_data[_offset + (offset++)] = (byte) dataOffset;
		
		System.arraycopy (data, 0, _data, _offset + offset, data.length);
	}

	public String toString ()
	{
		return Utils.Byte2Hex (dataOffset) + "[" + Utils.printHexBinary (data) + "]";
	}
}
