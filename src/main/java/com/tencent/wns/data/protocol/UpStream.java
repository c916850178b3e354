package com.tencent.wns.data.protocol;

import QMF_PROTOCAL.FreeProxyReq;
import QMF_PROTOCAL.QmfBusiControl;

import com.qq.jce.wup.OldUniAttribute;
import com.qq.jce.wup.UniAttribute;
import com.tencent.base.data.Convert;
import com.tencent.base.util.Utils;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.data.WnsCmdMap;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfClientIpInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfTokenInfo;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfUpstream;
import com.tencent.wns.jce.QMF_PROTOCAL.RetryInfo;
import com.tencent.wns.session.SessionManager;
import com.tencent.wns.util.WupTool;
import com.tencent.wns.util.compress.CompressionFactory;
import com.tencent.wns.util.compress.ICompression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UpStream extends Stream
{
	private static String TAG = "UpStream";
    private int SUPPORT_COMPRESS = 1;
	private int mWnsHeadOffset = 0;

	byte[] toByteArray()
    {		
    	byte[] upStreamBuf = null;
    	if (stream == null)
    	{
    		WnsLog.i(TAG, "null == upstream || null == crt");
    	}
    	else
    	{
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				if (SessionManager.Instance().needOCAgentProtocolHead() ) {
					// agent header, all fields zeroed, followed by the proxy request
					bos.write(OcAgentVersion); //version  1
					bos.write(new byte[]{0, 0, 0, 0}); // 4
					bos.write(new byte[]{0, 0, 0, 0}); // 4
					bos.write(new byte[]{0, 0, 0, 0}); // 4
					bos.write(new byte[]{0, 0}); // 2
					bos.write(new byte[]{0, 0, 0, 0}); // 4
					bos.write(new byte[]{0, 0}); // 2
					writeProxyData(bos);
					mWnsHeadOffset = bos.size();
				}

				bos.write(WNS);
				bos.write(new byte[] {0, 0, 0, 0});//len 4
				bos.write(version); //version 1
				bos.write(cryptor); //enc 1

				if(mWnsHeadOffset>0){
					flag = Utils.Bit.add(flag, 0x80000);
				}
				bos.write(Convert.intToBytes(flag)); // flag
				bos.write(Convert.intToBytes(AppID)); // appid
				bos.write(Convert.longToBytes(uin)); // uin
				if (ticket != null) {
					bos.write(Convert.shortToBytes((short)ticket.length));
					bos.write(ticket); // ticket
				} else {
					bos.write(Convert.shortToBytes((short)0));
				}
				writeExtraData(version, bos);
				if (stream != null) {
					bos.write(stream);
				}
				upStreamBuf = bos.toByteArray();

				byte[] len = Convert.intToBytes(upStreamBuf.length - mWnsHeadOffset);
				upStreamBuf[4 + mWnsHeadOffset] = len[0];
				upStreamBuf[5 + mWnsHeadOffset] = len[1];
				upStreamBuf[6 + mWnsHeadOffset] = len[2];
				upStreamBuf[7 + mWnsHeadOffset] = len[3];

				if(mWnsHeadOffset>0) {
					// WNS head offset in bytes 1-4
					byte[] wnsHeadOffset = Convert.intToBytes(mWnsHeadOffset);
					upStreamBuf[1] = wnsHeadOffset[0];
					upStreamBuf[2] = wnsHeadOffset[1];
					upStreamBuf[3] = wnsHeadOffset[2];
					upStreamBuf[4] = wnsHeadOffset[3];
					//0x88 总长度
					byte[] oCLen = Convert.intToBytes(upStreamBuf.length);
					upStreamBuf[5] = oCLen[0];
					upStreamBuf[6] = oCLen[1];
					upStreamBuf[7] = oCLen[2];
					upStreamBuf[8] = oCLen[3];
				}
			} catch (IOException e) {
				WnsLog.e(TAG, "pack : pack failed", e);
				upStreamBuf = null;
				return upStreamBuf;
			}
    	}
        return upStreamBuf;
    }

	private void writeProxyData(ByteArrayOutputStream bos) throws IOException {
		FreeProxyReq proxyReqJp = new FreeProxyReq();

		proxyReqJp.a = Request.getAppID();
		proxyReqJp.d = command;
		proxyReqJp.e = 0;
		proxyReqJp.g = null;
		proxyReqJp.c = "" + uin;
		proxyReqJp.b = uin;
		CustomizeServer customServer = SessionManager.Instance().getCustomServer();
		if (customServer != null) {
			proxyReqJp.e = customServer.getOperator().operatorCode();
			proxyReqJp.g = customServer.getBizBuf();
		}

		byte[] proxyRequest = WupTool.encodeWup(proxyReqJp);
		bos.write(proxyRequest);
	}

    private void writeExtraData(char version, ByteArrayOutputStream bos) throws IOException {
    	switch(version) {
    	case '\u0002':
    		bos.write(Convert.intToBytes(0));
    		break;
    	case '\u0003':
        case '\u0004':
    		bos.write(Convert.intToBytes(0));
    		bos.write(Convert.intToBytes(getSeqNo()));
    		break;
    	}
    }
    
	public byte[] createUpStream(byte[] buf,boolean isNeedCompress,
                                 UniAttribute wupAttribute, RetryInfo retryinfo,String push, long pushId,boolean isNewDeviceInfo,QmfTokenInfo tokenInfo,
                                 String passKey, String passData)
	{
		byte[] data = null;

        if (buf == null)
        {
        	WnsLog.e(TAG, "NO BUSI DATA BYE!");
            return null;
        }

        QmfBusiControl busiCompCtl = createBusiControl(isNeedCompress,
                                                       buf.length,
                                                       SUPPORT_COMPRESS,
                                                       false);

        //set encoding for wup data
        ((OldUniAttribute)wupAttribute).a("UTF-8");
        
        String callingQUA = Request.getQUA();
        String pushStr = push;
        if(isNewDeviceInfo == false)   // send empty QUA and device info, and a blank token key
        {
        	 callingQUA = ""; 
        	 pushStr = "";
        	 tokenInfo.setKey(new byte[] {0});
        }
        else
        {
        	WnsLog.w(TAG,"sessionIdChanged=" + isNewDeviceInfo + ", sessionId=" + pushId + ",deviceInfo="+push);
        }

        String cmd = command;
        if(WnsCmdMap.instance().enableShortCommand())
        {
            cmd = WnsCmdMap.instance().getShortCommand(command);
        }


        
        if(isNeedCompress)
        {
            ICompression compression = CompressionFactory.createCompression(CompressionFactory.METHOD.ZIP);
            if (compression == null) {
            	WnsLog.e(TAG, "NO COMPRESS METHOD!");
            	return null;
            }
            byte[] compBuf = compression.compress(buf);
            
            if(compBuf == null)
            {
            	WnsLog.e(TAG, "I AM SO SORRY,MAY BE NO MEMORY!");
            	return null;
            }
            
            QmfUpstream up = new QmfUpstream(seqNo, Request.getAppID(),
                    uin, callingQUA, cmd,
                    pushStr, tokenInfo, new QmfClientIpInfo((byte)0, (short)0, 0, null),
                    compBuf, wupAttribute.d(), 0, pushId,
                    retryinfo, busiCompCtl,passKey,passData);
            try {
            	data = WupTool.encodeWup(up);
			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				up.display(sb, 1);
				WnsLog.e(TAG, "encode wup fail = " + sb.toString(), e);
				return null;
			}
        }
        else
        {
            QmfUpstream up = new QmfUpstream(seqNo, Request.getAppID(),
                    uin, callingQUA, cmd,
                    pushStr, tokenInfo, new QmfClientIpInfo((byte)0, (short)0, 0, null),
                    buf, wupAttribute.d(), 0, pushId,
                    retryinfo,busiCompCtl,passKey,passData);
            try {
            	data = WupTool.encodeWup(up);
			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				up.display(sb, 1);
				WnsLog.e(TAG, "encode wup fail = " + sb.toString(), e);
				return null;
			}
        }
		return data;
	}
    
	private QmfBusiControl createBusiControl(boolean isNeedCompress, int busiDataLen, int compMethod, boolean freightChar)
	{
		QmfBusiControl busiCompCtl = new QmfBusiControl();
		busiCompCtl.a = isNeedCompress ? 1 : 0;
		busiCompCtl.b = busiDataLen;
		busiCompCtl.c = compMethod;
		busiCompCtl.d = freightChar;

		return busiCompCtl;
	}
}
