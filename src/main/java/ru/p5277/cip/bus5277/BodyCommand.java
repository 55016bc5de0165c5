/*
 * Encodes a device command by mapping the generic ECommandType onto the bus ECmd code. It writes
 * that code, a zero-based channel byte and any parameter bytes. The length is 2 plus the parameter
 * length, so a null parameter sends only the two header bytes.
 */
package ru.p5277.cip.bus5277;

import c5277_interfaces.Utils;
import c5277_interfaces.enums.ECommandType;

import java.io.UnsupportedEncodingException;

import ru.p5277.cip.bus5277.enums.ECmd;

public class BodyCommand
extends Body {
    private ECommandType command;
    private int channelNum;
    private byte[] param;

    /**
     * The param array is kept by reference, not copied, so changes the caller makes before
     * buildData show up on the wire.
     */
    public BodyCommand(ECommandType _command, int _channelNum, byte[] _param)
    throws UnsupportedEncodingException {
        this.command = _command;
        this.channelNum = _channelNum;
        this.param = _param;
    }

    public byte getLength() {
        return (byte) (2 + (null == this.param ? 0 : this.param.length));
    }

    void buildData(int _offset, byte[] _data) {
        ECmd ecmd = null;
        // Most names map one to one, but DISABLE and ENABLE map to DEACTIVATE and ACTIVATE. Any
        // ECommandType not listed leaves ecmd null.
        switch(this.command) {
            case SET_VALUE:
                ecmd = ECmd.SET_VALUE;
                break;
            case TURN_ON:
                ecmd = ECmd.TURN_ON;
                break;
            case TURN_OFF:
                ecmd = ECmd.TURN_OFF;
                break;
            case SET_POWER:
                ecmd = ECmd.SET_POWER;
                break;
            case INC_POWER:
                ecmd = ECmd.INC_POWER;
                break;
            case DEC_POWER:
                ecmd = ECmd.DEC_POWER;
                break;
            case SET_MODE:
                ecmd = ECmd.SET_MODE;
                break;
            case SWITCH:
                ecmd = ECmd.SWITCH;
                break;
            case SET_TIMER:
                ecmd = ECmd.SET_TIMER;
                break;
            case EXECUTE:
                ecmd = ECmd.EXECUTE;
                break;
            case CANCEL:
                ecmd = ECmd.CANCEL;
                break;
            case DISABLE:
                ecmd = ECmd.DEACTIVATE;
                break;
            case ENABLE:
                ecmd = ECmd.ACTIVATE;
                break;
            case SET_POWER_SLOW:
                ecmd = ECmd.SET_POWER_SLOW;
        }

        // An unmapped command fails here, when the body is serialized, not when it is constructed.
        if (null == ecmd) {
            throw new UnsupportedOperationException();
        }
        // Only the low 8 bits of the ECmd id are sent. With this mapping, a channelNum of 0 is
        // written as 0xFF.
        _data[(_offset + 0)] = ((byte)ecmd.getId());
        // Channels are numbered from 1, the wire format from 0
        _data[(_offset + 1)] = ((byte) (this.channelNum - 1));
        if (null != this.param)
            System.arraycopy(this.param, 0, _data, _offset + 2, this.param.length);
    }

    public ECommandType getCommand() {
        return this.command;
    }

    public int getChannelNum()
    {
        return this.channelNum;
    }

    /**
     * Returns the parameter bytes as a hex string, or null when there are none.
     */
    public String getParam()
    throws UnsupportedEncodingException {
        return null == this.param ? null : Utils.Bytes2Hex(this.param);
    }

    public String toString() {
        return this.command + (null == this.param ? "" : new StringBuilder().append("[").append(Utils.Bytes2Hex(this.param)).append("]").toString());
    }
}
