/*
 * Encodes a trigger-read body as one byte: the trigger number cut to its low eight bits.
 */
package ru.p5277.cip.bus5277;

public class BodyTriggerRead extends Body
{
	private int triggerNum;

	public BodyTriggerRead (int _triggerNum)
			throws Exception
	{
		triggerNum = _triggerNum;
	}

	@Override
	public byte getLength ()
	{
		return 1;
	}

	@Override
	void buildData (int _offset, byte[] _data)
	{
		_data[_offset] = (byte) triggerNum;
	}
}
