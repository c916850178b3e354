/*
 * Value type for one access server address; identity is host plus port, and the operator is
 * carried only as a label.
 */
package com.tencent.wns.config;

/**
 * One access server address: host (normally a dotted IPv4 address), port and the operator code it
 * serves (see {@link Operator}).
 */
public class IpInfo {

    public String ip;
    public int port;
    public int operator;

    public IpInfo(String ip, int port, int operator) {
        this.ip = ip;
        this.port = port;
        this.operator = operator;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IpInfo)) {
            return false;
        }
        IpInfo other = (IpInfo) o;
        // Operator is deliberately left out, so "h:80" listed under two operators counts as one
        // server, and de-duplication keeps whichever came first.
        return port == other.port && (ip == null ? other.ip == null : ip.equals(other.ip));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so LinkedHashSet and contains() de-duplicate
        // consistently.
        return (ip == null ? 0 : ip.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        return ip + ":" + port + "(" + Operator.fromCode(operator) + ")";
    }
}
