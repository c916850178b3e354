/*
 * Scores candidate access servers by timing a TCP connect, the write of an echo request and the
 * read of the WNS-framed reply. If the fastest server beats the stored recent TCP server for the
 * current network by more than 100 ms, it becomes the stored server. start collects one optimum IP
 * per operator from ConfigManager plus the recent server stored under the getKey key, then hands
 * the list to WnsThreadPool. The pool task runs testServer on each entry with a fresh package from
 * buildEchoPackage, ranks the successful entries, may rewrite RecentlyServerDataBase, and reports
 * one batched record through statistic. start sets mUin, mRecentlyIP and mRencentlyPort, and the
 * pool task reads them later.
 */
package com.tencent.wns.speedtest;

import com.tencent.base.data.Convert;
import com.tencent.base.os.WnsThreadPool;
import com.tencent.base.os.info.NetworkDash;
import com.tencent.base.os.info.WifiDash;
import com.tencent.wns.access.AccessCollector;
import com.tencent.wns.access.Statistic;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.IpInfo;
import com.tencent.wns.data.protocol.EchoRequest;
import com.tencent.wns.debug.WnsLog;
import com.tencent.wns.jce.QMF_SERVICE.WnsReportTestIpInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsSpeedLatencyInfo;
import com.tencent.wns.session.RecentlyServerData;
import com.tencent.wns.session.RecentlyServerDataBase;
import com.tencent.wns.session.ServerProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

// 对指定服务器进行网络性能测试和通路测试

public class ScoreTest{

    private static final String TAG = "ScoreTest";

    /**
     * Result codes stored into retCmd: positive values mark success and negative ones name the
     * step that failed; start ranks only entries left at HSCode_TCP_SUCC.
     */
    private static final short HSCode_UNKNOWN = 0;
    private static final short HSCode_TCP_SUCC = 1;
    private static final short HSCode_HTTP_SUCC = 2;
    private static final short HSCode_WriteError = -1001;
    private static final short HSCode_ReadError = -1002;
    private static final short HSCode_ConnTimeout = -1003;
    private static final short HSCode_NotHttp = -1004;
    private static final short HSCode_ErrContentLen = -1005;
    private static final short HSCode_HandleStreamErr = -1006;
    private static final short HSCode_UrlError = -1007;

    private long mUin = 0;
    /**
     * Connect timeout in ms; added to testSpeedReqTimeOut it also seeds the ranking ceiling, 30000
     * + 20000 = 50000 ms.
     */
    private long testSpeedConnTime = 30 * 1000;
    /**
     * Applied as SO_TIMEOUT after connecting, so each blocking read of the reply may wait up to 20
     * s.
     */
    private long testSpeedReqTimeOut = 20 * 1000;
    /**
     * Upper bound for the length field of a reply, 10 MiB; a larger value fails with
     * HSCode_ErrContentLen before any body buffer is allocated.
     */
    private long maxPacketSize = 10 * 1024 * 1024;
    /**
     * Bytes read before the reply length is known: a four-byte marker checked by isWNSHead, then
     * the length field read at offset WNS_HEAD_LENGTH.
     */
    private int HEADER_LENGTH = 8;
    private int WNS_HEAD_LENGTH = 4;
    /**
     * Caps the number of reads per reply; the header loop and the body loop share the same
     * readCount.
     */
    private int SOCKET_REWRITE_TIMES = 3;

    private int SOCKET_RECV_BUFFER = 100 * 1024;
    private int SOCKET_SEND_BUFFER = 100 * 1024;

    /**
     * Filled by start from the stored recent TCP profile; it stays empty when there is no profile,
     * and statistic reports it as it is.
     */
    private String mRecentlyIP = "";        // 最近连接的最优IP
    private short mRencentlyPort = 80;      // 最近连接的IP的端口

    /**
     * Returns the key under which RecentlyServerDataBase keeps per-network data: the APN name on
     * mobile, the Wi-Fi BSSID, the fixed string "ethernet", or null for any other network type.
     */
    private String getKey()
    {
        String key = null;

        if (NetworkDash.isMobile())
        {
            key = NetworkDash.getApnName();
        }
        else if (NetworkDash.isWifi())
        {
            key = WifiDash.getBSSID();
        }
        else if (NetworkDash.isEthernet())
        {
            key = "ethernet";
        }
        else
        {
            WnsLog.i(TAG, "Network(" + NetworkDash.getType() + ") is unkown,so donot save recently IP");
        }

        // That literal BSSID is mapped to null as well, so no record is read or written under it.
        if(!"00:00:00:00:00:00".equals(key))
        {
            return key;
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns right away, and all socket work runs on the pool thread; when getKey yields null
     * nothing is tested or reported, because the task is only submitted in the else branch.
     */
    public void start(long uin){
        mUin = uin;
        final ArrayList<WnsReportTestIpInfo> listReportTestIpInfo = new ArrayList<WnsReportTestIpInfo>();

        // 每个运营商取一个最优IP
        List<IpInfo> listIpItem = ConfigManager.getInstance().getIpInfoManager().getOptimumIPList();

        // One slot for each operator value 0 to 3; the first IP seen for an operator claims its
        // slot, and later IPs or operators of 4 or more are skipped. Example: operators 1, 1, 2
        // give two entries.
        boolean arrayOperator[] = {false, false, false, false};
        for (IpInfo ipinfo : listIpItem)
        {
            if (ipinfo.operator < arrayOperator.length
                    && arrayOperator[ipinfo.operator] == false) {
                arrayOperator[ipinfo.operator] = true;
                WnsReportTestIpInfo info = new WnsReportTestIpInfo();
                info.setRetCmd(HSCode_UNKNOWN); // 默认测试结果为失败
                info.setIp(Convert.bytesToInt(Convert
                        .strToIPv4(ipinfo.getIp())));
                info.setPort((short) ipinfo.getPort());
                // Latencies start at zero; a failed entry keeps a non-success retCmd, so the
                // ranking loop never picks it.
                info.latencyInfo = new WnsSpeedLatencyInfo(0, 0, 0, 0);
                listReportTestIpInfo.add(info);
            }
        }

        //将最近用到的IP也添加到测速列表中
        String key = getKey();
        if(key == null) {
            WnsLog.e(TAG, "get RecentlyServerProfile key == null!!!");
        } else {
            WnsLog.i(TAG, "get RecentlyServerProfile key = " + key);
            RecentlyServerData recentlyServerData = RecentlyServerDataBase.getInstance().getData(key);

            ServerProfile tcpServerProfile = null;
            if(recentlyServerData != null) {
                tcpServerProfile = recentlyServerData.getRecentlyTcpServerProfile();
            }

            if(tcpServerProfile != null) {
                String ip = tcpServerProfile.getServerIP();
                mRecentlyIP = ip;
                int intIp = Convert.bytesToInt(Convert
                        .strToIPv4(ip));
                mRencentlyPort = (short)tcpServerProfile.getServerPort();
                // Duplicates are matched by IP only; if the recent IP is already one of the
                // per-operator picks, it is tested once with that entry's port, not with
                // mRencentlyPort.
                boolean matched = false;

                for (WnsReportTestIpInfo ele : listReportTestIpInfo) {
                    if(ele != null)
                    {
                        if(ele.ip == intIp) {
                            matched = true;
                            break;
                        }
                    }
                }

                if(!matched) {
                    WnsReportTestIpInfo info = new WnsReportTestIpInfo();
                    info.setRetCmd(HSCode_UNKNOWN); // 默认测试结果为失败
                    info.setIp(intIp);
                    info.setPort(mRencentlyPort);
                    info.latencyInfo = new WnsSpeedLatencyInfo(0, 0, 0, 0);
                    listReportTestIpInfo.add(info);
                }
            }

            WnsThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    WnsLog.w(TAG, "ScoreTest begin size = " + listReportTestIpInfo.size());
                    for(WnsReportTestIpInfo info : listReportTestIpInfo)
                    {
                        try {
                            // A new echo package is built for each server; an exception escaping
                            // testServer is only logged, and that entry keeps its earlier retCmd.
                            testServer(info, buildEchoPackage());
                        } catch (Exception e) {
                            WnsLog.w(TAG, "speed test fail");
                        }
                    }

                    // Ceiling for the search: only successful entries below 50000 ms can become
                    // the pick, otherwise the recent IP and port stay selected.
                    long lowLatency = testSpeedConnTime + testSpeedReqTimeOut;
                    String lowLatencyIP = mRecentlyIP;
                    short lowLatencyPort = mRencentlyPort;
                    int i = 0;
                    long latencyIsTheIP_in_config = 0;
                    String scroeTest = "scrore test result : ";
                    for(WnsReportTestIpInfo info : listReportTestIpInfo)
                    {
                        i++;
                        // Latency is connect + upstream + downstream; accepy is left out because
                        // downstream already spans from the start of the header read.
                        long latency = info.getLatencyInfo().getConect() + info.getLatencyInfo().getUpstream() + info.getLatencyInfo().getDownstram();
                        scroeTest += "NO."+ i +": ip = " + Convert.intToIPv4_Reverse(info.ip) + ",port = " + info.port + ",timecost = " + latency + "ms" + ";";
                        if(info.getRetCmd() == HSCode_TCP_SUCC ){
                            if( latency < lowLatency){
                                lowLatency = latency;
                                lowLatencyIP = Convert.intToIPv4_Reverse(info.ip);
                                lowLatencyPort = info.port;
                            }
                            // Records the recent IP's own latency only when its test succeeded;
                            // otherwise latencyIsTheIP_in_config stays 0.
                            if(mRecentlyIP.equals(Convert.intToIPv4_Reverse(info.ip))){
                                latencyIsTheIP_in_config = latency;
                            }
                        }
                    }

                    boolean setFlag = false;
                    // Example: recent server 250 ms and fastest 120 ms give 130 > 100, so the
                    // fastest is saved. If the recent IP failed, 0 minus the lowest latency is not
                    // positive and nothing changes.
                    if(latencyIsTheIP_in_config - lowLatency > 100) {//最近用到的超过100ms比最快的慢，就使用最快的
                        // The key is computed again here; if it is null now, the task returns
                        // before statistic, so no report is sent.
                        String key = getKey();
                        if (key == null) {
                            WnsLog.e(TAG, "save RecentlyServerProfile key == null!!!");
                            return;
                        } else {
                            WnsLog.i(TAG, "save RecentlyServerProfile key = " + key);
                            RecentlyServerDataBase rsdb = RecentlyServerDataBase.getInstance();
                            RecentlyServerData recentlyServerData = rsdb.getData(key);

                            ServerProfile tcpServerProfile = null;
                            // Only an existing record that holds a TCP profile is updated: the
                            // profile object is edited in place, written back with setData, and
                            // setFlag is raised.
                            if (recentlyServerData != null) {
                                tcpServerProfile = recentlyServerData.getRecentlyTcpServerProfile();

                                if(tcpServerProfile != null) {
                                    tcpServerProfile.setServerIP(lowLatencyIP);                       // 最近用到的IP
                                    tcpServerProfile.setmServerPort(lowLatencyPort);                  // 最近用到的IP的端口
                                    tcpServerProfile.setServerType(8);                                // 记录的是TCP协议的地址

                                    recentlyServerData.setRecentlyTcpServerProfile(tcpServerProfile);
                                    rsdb.setData(key, recentlyServerData);
                                    setFlag = true;
                                }
                            }
                        }
                    }

                    // setFlag tells statistic whether the stored server was replaced.
                    statistic(setFlag, scroeTest);

                    WnsLog.w(TAG, "ScoreTest end and report " + scroeTest);
                }
            });
        }
    }

    // 对单个服务器测试连接、发送、接收的耗时，结果写入info
    private boolean testServer(WnsReportTestIpInfo info, final byte[] data){
        // phase tracks the step in progress, so handleError can map a SocketException or
        // IOException to a connect, write or read failure.
        Socket     socket = new Socket();
        int readCount = 0;
        int off = 0;
        int bulen = 0;
        SpeedTest.TestState phase = SpeedTest.TestState.UNKNOW;
        byte[] buf;
        try
        {
            // Returns false with retCmd untouched, which is still HSCode_UNKNOWN for entries built
            // in start.
            if (data == null) {
                return false;
            }
            String ip = Convert.IPv4ToStr(Convert.intToBytes(info.ip));
            WnsLog.i(TAG, "score test IP = " + ip + " port = " + info.port);
            // A zero IP makes the test resolve info.domain by name instead; a name that cannot be
            // resolved ends in UnknownHostException and HSCode_UrlError.
            if(info.ip != 0){
                // The dotted string from Convert.IPv4ToStr must pass isIpFormat, otherwise the
                // test ends without connecting.
                if(this.isIpFormat(ip)){
                    long begTime = System.currentTimeMillis();
                    InetSocketAddress socketAddr = new InetSocketAddress(
                            InetAddress.getByAddress(Convert.intToBytes(info.ip)), info.port & 0xFFFF);
                    phase = SpeedTest.TestState.CONNECT;
                    socket.connect(socketAddr, (int) testSpeedConnTime);
                    info.latencyInfo.conect = System.currentTimeMillis() - begTime;
                }else{
                    return false;
                }
            }else{
                long begTime = System.currentTimeMillis();
                InetSocketAddress socketAddr =
                        new InetSocketAddress(InetAddress.getByName(info.domain), info.port & 0xFFFF);
                phase = SpeedTest.TestState.CONNECT;
                socket.connect(socketAddr, (int) testSpeedConnTime);
                info.latencyInfo.conect = System.currentTimeMillis() - begTime;
            }

            // Set after connect, so the 20 s limit covers the reads of the reply.
            socket.setSoTimeout((int) testSpeedReqTimeOut);
            OutputStream out = socket.getOutputStream();
            long begTime = System.currentTimeMillis();
            phase = SpeedTest.TestState.WRITE;
            out.write(data);
            out.flush();
            info.latencyInfo.upstream = System.currentTimeMillis() - begTime;

            buf = new byte[HEADER_LENGTH];

            InputStream in = socket.getInputStream();
            begTime = System.currentTimeMillis();
            // Loops until all eight header bytes arrive, because one read may return fewer.
            // readCount is checked after each read and only then incremented, so four reads
            // succeed across header and body together and a fifth read is treated as
            // HSCode_ReadError; a negative return means the peer closed.
            do{
                phase = SpeedTest.TestState.READ;
                bulen = in.read(buf, off, HEADER_LENGTH - off);
                // Overwritten on each chunk, so accepy ends up as the time until the last header
                // bytes arrived.
                info.latencyInfo.accepy = System.currentTimeMillis() - begTime;
                if (bulen < 0 || readCount > SOCKET_REWRITE_TIMES) {
                    WnsLog.e(TAG, "handleRead read package length = " + bulen);
                    info.setRetCmd(HSCode_ReadError);
                    return false;
                } else {
                    readCount++;
                    off += bulen;
                }
            } while (off < HEADER_LENGTH);

            boolean isWnsHead = isWNSHead(buf);
            if(isWnsHead){
                // The length counts the whole reply including the header, since the body goes into
                // the same array after the eight header bytes. Example: a length of 1008 means
                // 1000 more bytes.
                int packageLen = Convert.bytesToInt(buf, WNS_HEAD_LENGTH);
                if(packageLen > maxPacketSize){
                    info.setRetCmd(HSCode_ErrContentLen);
                    return false;
                }
                byte responseData[] = new byte[packageLen];
                // Puts the header at the front of responseData, so off keeps counting from 8 in
                // the body loop.
                System.arraycopy(buf, 0, responseData, 0, off);
                do {
                    bulen = in.read(responseData, off, packageLen - off);
                    if (bulen < 0 || readCount > SOCKET_REWRITE_TIMES) {
                        WnsLog.e(TAG, "handleRead read package length = " + bulen);
                        info.setRetCmd(HSCode_ReadError);
                        return false;
                    } else {
                        readCount++;
                        off += bulen;
                    }
                } while (off < packageLen);
            }else{
                // A reply without the WNS marker is recorded as a read error.
                info.setRetCmd(HSCode_ReadError);
                return false;
            }

            // Measured from the same start as accepy, so it covers both header and body.
            info.latencyInfo.downstram = System.currentTimeMillis() - begTime;
            info.setRetCmd(HSCode_TCP_SUCC);    // 测试成功
            return true;
        }
        catch (UnknownHostException ex) {
            info.setRetCmd(HSCode_UrlError);    // 测试结果为地址错误
            WnsLog.e(TAG,
                    "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip))
                            + " port = " + info.port, ex); // 记录异常
        }
        catch (SocketTimeoutException ex) {  // 数据请求超时
            // SocketTimeoutException is caught before IOException, its supertype, so a timeout
            // during connect or read is recorded as a connect timeout whatever the phase.
            info.setRetCmd(HSCode_ConnTimeout);    // 测试结果为连接超时错误
            WnsLog.e(TAG,
                    "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip))
                            + " port = " + info.port, ex); // 记录异常
        }
        catch (SocketException ex) { // 网络不正常的异常处理
            handleError(info, phase);
            WnsLog.e(TAG,
                    "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip))
                            + " port = " + info.port, ex); // 记录异常
        }
        catch (IOException ex) { // 网络不正常的异常处理
            handleError(info, phase);
            WnsLog.e(TAG,
                    "IP:" + Convert.IPv4ToStr(Convert.intToBytes(info.ip))
                            + " port = " + info.port, ex); // 记录异常

        } catch (Exception ex) {
            // Any other exception resets the result to HSCode_UNKNOWN.
            info.setRetCmd(HSCode_UNKNOWN);
            WnsLog.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip))
                    + " port = " + info.port, ex); // 记录异常
        } catch (OutOfMemoryError ex) { // 内存溢出，可能与网络无关
            // OutOfMemoryError is an Error and not an Exception, so it needs its own clause; the
            // body buffer above may take up to maxPacketSize bytes.
            info.setRetCmd(HSCode_ReadError);
            WnsLog.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip))
                    + " port = " + info.port, ex); // 记录异常
        } finally {
            // 关闭socket
            try {
                if (socket != null){
                    // Closing in finally releases the socket on every path, including the early
                    // returns inside the try.
                    socket.close();
                    socket = null;
                }
            } catch (IOException e) {
                WnsLog.e(TAG, "close socket fail", e);
            }
        }

        // Reached only after a caught throwable; the success path already returned true.
        return false;
    }

    private byte[] buildEchoPackage()
    {
        // The echo payload size comes from the setting IPScoreEchoRequestSize, 1000 when absent,
        // narrowed to int.
        int echoSize = (int) ConfigManager.getInstance().getSetting().getLong("IPScoreEchoRequestSize", 1000L);
        EchoRequest echoReq = new EchoRequest(mUin, echoSize);

        // testServer writes these bytes as they are; a null result makes it return false without
        // connecting.
        byte[] data = echoReq.executeRequest(0, true);

        return data;
    }

    public boolean isIpFormat(String ip){
        String regex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
        return ip.matches(regex);
    }
    private boolean isWNSHead(byte[] head){
        boolean isWnsHead = false;
        if(head != null){
            // Takes the first four header bytes decoded with the default charset and upper-cased,
            // so a lower-case marker also passes; the fourth byte must be zero.
            String headStr = new String(head).substring(0, 4).toUpperCase();
            if(head != null){
                if(headStr.charAt(0) == 'W' && headStr.charAt(1) == 'N'
                        && headStr.charAt(2) == 'S' && headStr.charAt(3) == '\0'){
                    isWnsHead = true;
                }
            }
        }
        return isWnsHead;
    }
    private void handleError(WnsReportTestIpInfo info, SpeedTest.TestState phase) {
        // Maps the phase at the time of a socket or I/O error to a result code; every
        // connect-phase error becomes HSCode_ConnTimeout, and the UNKNOW phase yields
        // HSCode_UNKNOWN.
        switch (phase) {
            case CONNECT:
                info.setRetCmd(HSCode_ConnTimeout);
                break;
            case WRITE:
                info.setRetCmd(HSCode_WriteError);
                break;
            case READ:
                info.setRetCmd(HSCode_ReadError);
                break;
            default:
                info.setRetCmd(HSCode_UNKNOWN);
                break;
        }
    }

    private void statistic(boolean setFlag, String scroeTest){
        //测速结果采用批量上报的形式, 由一个ScoreTest结果同时上报多个IP的测速结果

        int usedByWns = setFlag == true ? 571 : 0;

        // Each setValue pairs a numeric field id with a value. The IP and port sent are the recent
        // ones read in start, not the chosen fastest server, and usedByWns is 571 only when the
        // stored profile was replaced.
        Statistic statistic = AccessCollector.getInstance().create();
        statistic.setValue(10, "wns.internal.iptest");
        statistic.setValue(15, mRecentlyIP);
        statistic.setValue(16, mRencentlyPort);
        statistic.setValue(9, mUin);
        statistic.setValue(11, usedByWns);
        statistic.setValue(17, scroeTest);
        AccessCollector.getInstance().collect(statistic);

        // The collector is told to deliver and flush right after this single record is collected,
        // once per ScoreTest run.
        AccessCollector.getInstance().forceDeliver();
        AccessCollector.getInstance().flush();
    }
}
