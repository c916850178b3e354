/*
 * Tracks one TLV sequence: its main command name, a 1-based index, a start timestamp and running
 * byte counts. Callers advance the index with addTlvIndex and add bytes with addTlvLength.
 * getCommandName joins the command and the current index into a per-step name, and getTlvDelay
 * gives the milliseconds since construction or the last reset.
 */
package com.tencent.wns.data.protocol;

public class TLV_INFO {
    String mainComamnd = null;
    public int index = 1;
    /**
     * Set at construction; reset() moves it to now, so getTlvDelay counts from the latest reset.
     */
    public long timestamp = System.currentTimeMillis();

    // *************** TLV data
    protected int tlvTotalLength = 0;
    protected int tlvPerLength = 0;

    public TLV_INFO() {

    }

    public TLV_INFO(String name) {
        this.mainComamnd = name;
    }

    public long getTlvDelay() {
        return System.currentTimeMillis() - timestamp;
    }

    public int getTlvIndex() {
        return index;
    }

    public void addTlvIndex() {
        this.index++;
    }

    public void reset() {
        this.timestamp = System.currentTimeMillis();
    }

    public String getCommandName() {
        // For example, main command "a.b" at index 3 gives "a.b_tlvIndex3"; a null command prints
        // as "null".
        return String.format("%s_tlvIndex%d", mainComamnd, index);
    }

    public void addTlvLength(int value) {
        tlvTotalLength += value;
    }

    public int getTlvLength() {
        return tlvTotalLength;
    }

    public int getTlvPerLength() {
        return tlvPerLength;
    }

    public void setTlvPerLength(int tlvPerLength) {
        this.tlvPerLength = tlvPerLength;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append(getCommandName());
        sb.append(" ");
        sb.append("TLV PER LENGTH = ");
        sb.append(tlvPerLength);
        return sb.toString();
    }

    public String getMainComamnd() {
        return mainComamnd;
    }

    public void setMainComamnd(String mainComamnd) {
        this.mainComamnd = mainComamnd;
    }

}
