/*
 * Holds the header fields of one protocol packet (sequence number, version, cryptor id, flag bits,
 * uin, ticket bytes, payload and command) behind plain getters and setters. The four-byte marker,
 * app id and QUA string are static, so every instance shares them, and setAppID and setQUA change
 * them for the whole process.
 */
package com.tencent.wns.data.protocol;

public class Stream {
    private static String TAG = "Stream";

    public static final String BUSI_COMP_CONTROL = "busiCompCtl";
    /**
     * Four-byte marker filled in by the static block below: the letters w, n, s followed by a zero
     * byte.
     */
    public static final byte[] WNS = new byte[4];

    static {
        WNS[0] = (byte) 'w';
        WNS[1] = (byte) 'n';
        WNS[2] = (byte) 's';
        WNS[3] = 0x00;
    }

    protected static String QUA = "V1_AND_QZ_3.5.3_610_YYB_D";

    public static int AppID = 0x00010002;
    protected int seqNo = 0;
    protected char version = 0x00;
    /**
     * Cryptor id defaults to 2 until setCryptor overrides it.
     */
    protected byte cryptor = 0x02;
    protected int flag = 0;
    protected long uin = 0;
    /**
     * ticket and stream stay null until set, and their setters store the caller's array itself, so
     * later changes to that array show through the getters.
     */
    protected byte[] ticket = null;
    protected byte[] stream = null;
    protected String command = "";

    public static final byte OcAgentVersion = (byte) 0x88;

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public char getVersion() {
        return version;
    }

    public void setVersion(char ver) {
        this.version = ver;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public static int getAppID() {
        return AppID;
    }

    public static void setAppID(int aid) {
        AppID = aid;
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public static String getQUA() {
        return QUA;
    }

    public static void setQUA(String QUA) {
        Stream.QUA = QUA;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String cmd) {
        this.command = cmd;
    }

    public byte[] getStream() {
        return stream;
    }

    public void setStream(byte[] stream) {
        this.stream = stream;
    }

    public byte[] getTicket() {
        return ticket;
    }

    public void setTicket(byte[] ticket) {
        this.ticket = ticket;
    }

    public byte getCryptor() {
        return cryptor;
    }

    public void setCryptor(byte cryptor) {
        this.cryptor = cryptor;
    }

}
