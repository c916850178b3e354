/*
 * Round-trips JCE structs through WupTool: a response with a list of nested structs holding edge
 * values, a heartbeat with a nested struct, and a downstream whose Extra map carries a
 * UniAttribute blob read back with unpackAttribute. The second test decodes one struct's encoding
 * as another struct whose required tag 0 is absent: WupTool.decodeWup gives null, while readFrom
 * throws.
 */
package com.tencent.wns.jce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceDecodeException;
import com.qq.taf.jce.JceInputStream;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.SdkConnMgrInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHeartBeat;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdLoginRsp;
import com.tencent.wns.jce.QMF_SERVICE.WnsIpInfo;
import com.tencent.wns.util.WupTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JceModelTest {

    @Test
    public void structsWithListsNestedStructsAndMapsSurviveWup() {
        ArrayList<WnsIpInfo> redirect = new ArrayList<WnsIpInfo>();
        redirect.add(new WnsIpInfo(0x7F000001, (short) 8080, (byte) 1, "loopback"));
        // Negative int and short values and a non-ASCII string check that sign and charset survive
        // the round trip.
        redirect.add(new WnsIpInfo(-2, (short) -15536, (byte) 0, "\u6d4b\u8bd5"));
        WnsCmdHandShakeRsp rsp = new WnsCmdHandShakeRsp(3, redirect, (byte) 2, "client", (byte) 1);
        // The comparison uses the struct's equals, so the whole redirect list must come back
        // equal.
        assertEquals(rsp, WupTool.decodeWup(WnsCmdHandShakeRsp.class, WupTool.encodeWup(rsp)));

        WnsCmdHeartBeat hb = new WnsCmdHeartBeat(new byte[] {1, 2, 3}, 1700000000,
                new SdkConnMgrInfo((byte) 1, (byte) 2, (byte) 0), "uid", (byte) 1, (byte) 5);
        assertEquals(hb, WupTool.decodeWup(WnsCmdHeartBeat.class, WupTool.encodeWup(hb)));

        // A downstream carrying a UniAttribute-encoded value in its Extra map.
        UniAttribute attr = new UniAttribute();
        attr.a("sdk", "1.0");
        attr.a("rsp", rsp);
        HashMap<String, byte[]> extra = new HashMap<String, byte[]>();
        extra.put("conf_info_rsp", attr.d());
        QmfDownstream down = new QmfDownstream(7, 0, -1, "msg", new byte[] {9}, extra, "wns.cmd",
                10001L, "u1");
        QmfDownstream read = WupTool.decodeWup(QmfDownstream.class, WupTool.encodeWup(down));
        // Compared field by field, with BusiBuff compared by content since it is an array.
        assertEquals(down.Seq, read.Seq);
        assertEquals(down.WnsCode, read.WnsCode);
        assertEquals(down.Uin, read.Uin);
        assertArrayEquals(down.BusiBuff, read.BusiBuff);
        // The struct stored inside the Extra blob comes back equal to the original.
        assertEquals(rsp, WupTool.unpackAttribute("rsp", read.Extra.get("conf_info_rsp")));
        assertEquals("1.0", WupTool.unpackAttribute("sdk", read.Extra.get("conf_info_rsp")));
    }

    @Test
    public void missingRequiredFieldIsReported() {
        // A login response leaves out tag 0 when GTKEY_B2 is null; the handshake response
        // requires its type at tag 0.
        byte[] data = WupTool.encodeWup(new WnsCmdLoginRsp(null, new byte[] {1}, null, "s"));
        // decodeWup gives null on this decode failure rather than passing the exception on.
        assertNull(WupTool.decodeWup(WnsCmdHandShakeRsp.class, data));
        try {
            new WnsCmdHandShakeRsp().readFrom(new JceInputStream(data));
            fail("read without the required tag 0");
        } catch (JceDecodeException e) {
            assertEquals("required field 0 missing", e.getMessage());
        }
    }
}
