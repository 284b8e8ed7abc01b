package com.zenvonor.showlink.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvonor.showlink.scannerUtils.ScannerSettingsApplication;
import com.zenvonor.showlink.webservices.ApiManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Network state for the UI thread. isOnline asks the ConnectivityManager; whether the API server
 * answers is the connectedButNoInternet flag, set by failed requests and by a background check of
 * the server, and cleared by that check or by a connectivity change. No check here blocks.
 */
public class NetworkHelper extends BroadcastReceiver {

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean isOnline);
    }

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    public static volatile boolean connectedButNoInternet = false;

    private static NetworkHelper sInstance;
    private static final AtomicBoolean sChecking = new AtomicBoolean();
    private NetworkStateListener mListener;

    public static synchronized NetworkHelper getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkHelper();
        }
        return sInstance;
    }

    public void setNetworkStateListener(NetworkStateListener listener) {
        mListener = listener;
    }

    /**
     * CONNECTIVITY_ACTION: a new network gets a fresh chance to reach the server.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        connectedButNoInternet = false;
        if (mListener != null) {
            mListener.onNetworkStateChanged(isOnline());
        }
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) ScannerSettingsApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasInternet() {
        return !connectedButNoInternet;
    }

    /**
     * Answers from the last known state and starts a new check of the server in the background.
     */
    public static boolean isReacheable() {
        checkServer();
        return isOnline() && !connectedButNoInternet;
    }

    private static void checkServer() {
        if (!sChecking.compareAndSet(false, true)) {
            return;
        }
        final String baseUrl = ApiManager.getBaseUrl(ScannerSettingsApplication.getAppContext());
        new Thread(() -> {
            try (Socket socket = new Socket()) {
                URL url = new URL(baseUrl);
                int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
                socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT_MILLIS);
                connectedButNoInternet = false;
            } catch (IOException e) {
                connectedButNoInternet = true;
            } finally {
                sChecking.set(false);
            }
        }).start();
    }
}
