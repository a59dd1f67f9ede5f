/*
 * Wraps the socket factory of a TLS SSLContext built from one given X509TrustManager. It forces
 * every SSL socket it creates to have exactly TLSv1.1 and TLSv1.2 enabled. Each createSocket
 * overload delegates and then passes the result through enableTls, while the cipher-suite queries
 * pass straight through to the delegate.
 */
package com.zenvetia.doctor.app;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Android 5.0 以下默认不开启 TLS 1.1/1.2, 用给定的 TrustManager 建立连接并开启它们
 */
public class AppSslSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public AppSslSocketFactory(X509TrustManager trustManager) throws GeneralSecurityException {
        // The null key managers mean the client presents no certificate, and the null random
        // source selects the default one, so only the given trust manager decides whether a server
        // is trusted.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls(Socket socket) {
        // Non-SSL sockets are returned untouched. setEnabledProtocols replaces the enabled list
        // rather than adding to it, so these two versions are the only ones left on.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }
}
