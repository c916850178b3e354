/*
 * Parses one downstream packet held in a byte array. It reads a fixed binary header (magic,
 * version, encryption type, flag word, account number, ticket blob) and picks a Cryptor from the
 * encryption type and locally stored tickets. It then decrypts, optionally decompresses and
 * decodes the remaining bytes into a QmfDownstream. Header fields are kept in instance state, so
 * getters such as getUin, getSeqNo, isPing and isOverload describe the most recent parse() and
 * must be read after it. The flag word also switches the shared WnsCmdMap short-command setting,
 * not just this parser's state.
 */
package com.tencent.wns.util;

import com.tencent.base.data.Convert;
import com.tencent.base.util.Utils;
import com.tencent.wns.account.TicketDB;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.WnsCmdMap;
import com.tencent.wns.data.protocol.Stream;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.crypt.Cryptor;
import com.tencent.wns.util.crypt.EmptyCryptor;
import com.tencent.wns.util.crypt.NoneCryptor;
import com.tencent.wns.util.crypt.WNSCryptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * One instance can be reused across packets via setDatas; fields a parse does not rewrite (seqNo
 * below version 3, every flag field on a ping) keep the previous packet's values.
 */
public class Parser {
    private static final String TAG = Parser.class.getName();

    /**
     * Bits of the flag word tested in parse(); when the ping bit is set none of the others are
     * read.
     */
    private static final int PING_MASK = 0x100;

    private static final int PUSHACK_MASK = 0x80;

    private static final int OVERLOAD_MASK = 0x40;

    private static final int SEESION_ID_MASK = 0x20;

    private static final int TLV_MASK = 0x10;

    private static final int SUPPORT_SHORT_CMD = 0x200;

    private boolean needPushAck;

    /**
     * Only headers of version 3 or 4 write this, so older versions leave the value from an earlier
     * packet.
     */
    int seqNo = 0;

    long mUin = 0;

    boolean mIsTlvPack = false;

    /**
     * Defaults to 1, so createCryptor() before any parse takes the B2 ticket path.
     */
    byte mEnc = 1;

    boolean mIsSessionIdSupported = false;

    private boolean mIsOverLoad = false;

    private boolean mIsPing = false;

    /**
     * Ticket bytes copied from the header; createCryptor compares them with the stored tickets to
     * choose a key.
     */
    byte[] b2 = null;

    private byte[] datas;

    public Parser() {

    }

    public Parser(byte[] b) {
        this.datas = b;
    }

    public long getUin() {
        return mUin;
    }

    public boolean isTlvPack() {
        return mIsTlvPack;
    }

    public int getSeqNo() {
        return this.seqNo;
    }

    public boolean IsSessionIdSupported() {
        return mIsSessionIdSupported;
    }

    public boolean isOverload() {
        return mIsOverLoad;
    }

    public boolean isPing() {
        return this.mIsPing;
    }

    /**
     * Returns null when no data is set, when the first four bytes do not match Stream.WNS, for a
     * ping, when no cryptor can be built, or when decryption or decoding fails. offset counts
     * consumed bytes so the payload start in datas is known.
     */
    public QmfDownstream parse() throws IOException {
        // Cleared first so a non-ping packet is not reported as a ping because of an earlier call.
        mIsPing = false;
        QmfDownstream downStream = null;
        if (datas == null) {
            return null;
        }
        int offset = 0;
        int headerLen = 4;
        ByteArrayInputStream bi = new ByteArrayInputStream(datas);
        byte stream[] = Convert.readByte(bi, 4);
        offset += 4;
        if (Convert.compare(stream, Stream.WNS)) {
            // skip the next 4 header bytes
            Convert.readByte(bi, 4);
            offset += 4;
            int version = bi.read();
            offset++;
            // bi.read() gives -1 at end of stream; cast to byte that is -1, which createCryptor
            // maps to a NoneCryptor.
            mEnc = (byte) bi.read();
            offset++;
            byte[]flags = Convert.readByte(bi, 4);
            offset += 4;
            int flag = Convert.bytesToInt(flags);
            // On a ping the rest of the header is not read and downStream stays null.
            if ((flag & PING_MASK) == PING_MASK) {
                WnsLog.i(TAG, "this is ping request");
                mIsPing = true;
            } else {
                if ((flag & TLV_MASK) == TLV_MASK) {
                    mIsTlvPack = true;
                } else {
                    mIsTlvPack = false;
                }
                if ((flag & SEESION_ID_MASK) == SEESION_ID_MASK) {
                    mIsSessionIdSupported = true;
                } else {
                    mIsSessionIdSupported = false;
                }
                if ((flag & OVERLOAD_MASK) == OVERLOAD_MASK) {
                    mIsOverLoad = true;
                } else {
                    mIsOverLoad = false;
                }
                // Changes the shared WnsCmdMap instance on every non-ping packet.
                if (Utils.Bit.has(flag, SUPPORT_SHORT_CMD)) {
                    WnsCmdMap.instance().setEnableShortCommand(true);
                } else {
                    WnsCmdMap.instance().setEnableShortCommand(false);
                }
                if (Utils.Bit.has(flag, PUSHACK_MASK)) {
                    needPushAck = true;
                } else {
                    needPushAck = false;
                }
                // skip the next 4 header bytes
                Convert.readByte(bi, 4);
                offset += 4;
                byte[] temp = new byte[8];
                Convert.readBytes(bi, temp, 0, 8);
                long uin = Convert.bytesToLong(temp);
                offset += 8;
                mUin = uin;
                temp = new byte[2];
                Convert.readBytes(bi, temp, 0, 2);

                // Unsigned 16-bit length, so b2 holds 0 to 65535 bytes; a zero length gives an
                // empty array, not null.
                int l = Convert.bytesToUshort(temp);
                offset += 2;

                b2 = new byte[l];

                Convert.readBytes(bi, b2, 0, l);
                offset += l;

                // Must follow reading b2, because the type-1 path compares the stored tickets
                // against it.
                Cryptor cryptor = createCryptor(mEnc, uin);
                if (cryptor == null) {
                    WnsLog.e(TAG, "createCryptor fail");
                    return null;
                }
                // With a 16-byte b2, offset here is 4+4+1+1+4+4+8+2+16 = 44; a version 3 header
                // then adds 8, so the payload starts at 52.
                headerLen = offset;

                headerLen = readExtraData(bi, headerLen, version);
                // Works on the whole datas array from headerLen onward, so headerLen must count
                // every header byte read from bi.
                downStream = extraDownStream(datas, headerLen, cryptor, uin, flag);

                if (downStream == null) {
                    WnsLog.e(TAG,
                            "[C:" + seqNo + "]downstream is null, headerLen =" + headerLen + ", flag = "
                                    + flag + "enc = " + mEnc + " , datas=" + Convert.bytesToHexStr(datas));
                } else if (version > 2) {
                    // The header's seqNo is substituted only when the body's Seq is below 1; a
                    // positive body Seq is kept even if it differs.
                    if (downStream.Seq != this.seqNo && downStream.Seq < 1) {
                        downStream.Seq = this.seqNo;
                    }
                }
            }
        }
        return downStream;
    }

    /**
     * Consumes the version-specific bytes after the ticket and returns the new header length:
     * versions 0 and 1 add nothing, 2 skips 4 bytes, and 3 and 4 skip 4 bytes then read a 4-byte
     * sequence number into seqNo. Any other version adds nothing, so its payload is taken to start
     * right after b2.
     */
    private int readExtraData(ByteArrayInputStream bi, int headerLen, int version) throws IOException {
        byte stream[] = null;
        switch (version) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                stream = Convert.readByte(bi, 4);
                headerLen += 4;
                break;
            case 3: {
                stream = Convert.readByte(bi, 4);
                headerLen += 4;
                stream = Convert.readByte(bi, 4);
                seqNo = Convert.bytesToInt(stream);
                headerLen += 4;
                break;
            }
            case 4:
                stream = Convert.readByte(bi, 4);
                headerLen += 4;
                stream = Convert.readByte(bi, 4);
                seqNo = Convert.bytesToInt(stream);
                headerLen += 4;
                break;
        }
        return headerLen;
    }

    /**
     * Copies bytes from headerLen to the end of datas, decrypts them and decodes the result as a
     * QmfDownstream. headerLen must not exceed datas.length, or the array allocation throws
     * NegativeArraySizeException. Returns null when decryption or decoding yields nothing.
     */
    private QmfDownstream extraDownStream(byte[] datas, int headerLen, Cryptor cryptor,
            long uin, int flag) {
        QmfDownstream downStream = null;
        if (cryptor != null && datas != null) {
            byte[] temp = new byte[datas.length - headerLen];
            System.arraycopy(datas, headerLen, temp, 0, datas.length - headerLen);
            byte[] plain = cryptor.decrypt(temp);
            if (plain != null) {
                // bit 2 marks a compressed payload; bit 8 selects zip, bit 4 snappy
                if (Utils.Bit.has(flag, 2)) {
                    byte[] deData = null;
                    // Zip is checked first, so it wins when bits 8 and 4 are both set.
                    if (Utils.Bit.has(flag, 8)) {
                        deData = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP).decompress(plain);
                    } else if (Utils.Bit.has(flag, 4)) {
                        deData = CompressionFactory.createCompression(CompressionFactory.METHOD.SNAPPY).decompress(plain);
                    } else {
                        deData = CompressionFactory.createCompression(CompressionFactory.METHOD.NONE).decompress(plain);
                    }
                    downStream = WupTool.decodeWup(QmfDownstream.class, deData);
                } else {
                    downStream = WupTool.decodeWup(QmfDownstream.class, plain);
                }
            } else {
                WnsLog.e(TAG, "decrypt failed , data.len = "
                        + (datas != null ? datas.length : 0));
            }
        }
        return downStream;
    }

    /**
     * Replaces only the input for the next parse; every other field keeps its value until parse
     * overwrites it.
     */
    public void setDatas(byte[] datas) {
        this.datas = datas;
    }

    /**
     * Maps the encryption type to a Cryptor: 1 takes the key from a stored B2 ticket, 2 an
     * EmptyCryptor, 3 the A2 ticket key, and any other value a NoneCryptor. Returns null when the
     * needed ticket or key is missing, which parse treats as failure.
     */
    public Cryptor createCryptor(byte enc, long uin) {
        Cryptor cryptor = null;
        // 1: B2 ticket key
        if (enc == 1) {
            // b2 is only set by a non-ping parse, so before one, type 1 always yields null.
            if (b2 == null) {
                WnsLog.e(TAG, "create Cryptor fail B2 is NULL");
            } else {
                B2Ticket wnsB2Ticket = TicketDB.getLocalB2Ticket(uin);
                B2Ticket lastWnsB2Ticket = TicketDB.get_Last_LocalB2Ticket(uin);
                // Preference order: current ticket if its bytes equal b2, else the previous ticket
                // if that matches, else the current ticket anyway.
                if (wnsB2Ticket != null && Arrays.equals(b2, wnsB2Ticket.getB2())) {
                    if (wnsB2Ticket.getB2Gt() != null) {
                        cryptor = new WNSCryptor(enc, wnsB2Ticket.getB2Gt());
                    }

                } else if (lastWnsB2Ticket != null
                        && Arrays.equals(b2, lastWnsB2Ticket.getB2())) {
                    WnsLog.e(TAG, "B2 change, use old B2 ticket!");
                    if (lastWnsB2Ticket.getB2Gt() != null) {
                        cryptor = new WNSCryptor(enc, lastWnsB2Ticket.getB2Gt());
                    }
                } else {
                    WnsLog.e(TAG, "B2 not match use new B2 ticket!");
                    if (wnsB2Ticket != null && wnsB2Ticket.getB2Gt() != null) {
                        cryptor = new WNSCryptor(enc, wnsB2Ticket.getB2Gt());
                    }
                }
            }

        } else if (enc == 2) {
            // 2: no key
            cryptor = new EmptyCryptor();
        } else if (enc == 3) {
            // 3: A2 ticket key
            A2Ticket a2Ticket = TicketDB.getLocalA2Ticket(uin);
            if (a2Ticket != null && a2Ticket.getStKey() != null) {
                cryptor = new WNSCryptor(enc, a2Ticket.getStKey());
            }
        } else {
            cryptor = new NoneCryptor();
        }
        return cryptor;
    }

    /**
     * Uses the type and account from the last parse; before any parse that is type 1 with uin 0.
     */
    public Cryptor createCryptor() {
        return createCryptor(mEnc, mUin);
    }

    public boolean isNeedPushAck() {
        return needPushAck;
    }

    public void setNeedPushAck(boolean needPushAck) {
        this.needPushAck = needPushAck;
    }
}
