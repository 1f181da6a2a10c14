/*
 * Wraps the platform's default SSL socket factory for one HttpsURLConnection. Only the layered
 * createSocket changes anything: it swaps the host name for the connection's Host request
 * property. Every other call passes straight to the default factory.
 */
package net.garrimex.core.net.http.config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 用 IP 直连 HTTPS 时, 以连接的 Host 头作为 TLS 的 SNI 主机名, 服务器才能给出该域名的证书。
 * 证书校验由连接的 HostnameVerifier 按 Host 头完成。
 */
public class TlsSniSocketFactory extends SSLSocketFactory {
    /**
     * This connection's Host request property is read each time a TLS layer is made over a plain
     * socket, so it must be set before the handshake starts.
     */
    private final HttpsURLConnection connection;
    /**
     * The default is taken once, when this instance is built, so later changes to the process-wide
     * default do not reach this instance.
     */
    private final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();

    public TlsSniSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public Socket createSocket(Socket plainSocket, String host, int port, boolean autoClose) throws IOException {
        // The layered socket takes its SNI name from the host given here.
        String peerHost = connection.getRequestProperty("Host");
        // With no Host property, the host the caller passed is used. For example, a request to an
        // IP address with Host set to a domain name sends that domain as SNI, while one without
        // Host sends the IP as given.
        return delegate.createSocket(plainSocket, peerHost != null ? peerHost : host, port, autoClose);
    }

    /**
     * Unconnected sockets and direct connects carry no Host override and behave exactly as the
     * default factory.
     */
    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }
}
