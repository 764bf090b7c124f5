/*
 * Sends a prebuilt keep-alive datagram to the configured server each time a repeating alarm fires.
 * The constructor builds the packet once from VpnRegistrar.buildAuthPacket and derives a cipher
 * key from its first 16 bytes. It then registers a KeepAliveReceiver for the VPN_PING action when
 * the network is connected, and schedules an RTC_WAKEUP alarm that broadcasts that action. Each
 * broadcast reaches the receiver, which calls startKeepAlive to spawn a KeepAliveThread that hands
 * keepAlivePacket to the engine transport. stopKeepAlive cancels the alarm and unregisters the
 * receiver; a failure during construction sets stopped instead.
 */
package com.welrarel.auth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.welrarel.sip.SipEngine;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class KeepAliveManager {

    /**
     * Static, so it is shared by every instance: each constructor overwrites it, and getSessionKey
     * returns the packet built by the latest one.
     */
    private static byte[] sessionKey;
    private VpnRegistrar registration;
    private BroadcastReceiver alarmReceiver;
    /**
     * Alarm period in milliseconds; the constructor sets it to 25000, so the alarm fires about
     * every 25 seconds.
     */
    private long repeatInterval;

    com.welrarel.platform.CallLock wakeLock;
    public boolean stopped;
    private SecretKeySpec cipherKey;
    /**
     * Sixteen-byte buffer that backs replyPacket.
     */
    private byte[] receiveBuffer;
    private AuthResponse config;

    private InetAddress serverAddress;
    SipEngine engine;
    private DatagramPacket replyPacket;
    DatagramPacket keepAlivePacket;

    public KeepAliveManager(VpnRegistrar registration, SipEngine engine) {

        repeatInterval = 25000;
        stopped = false;
        alarmReceiver = new KeepAliveReceiver(this);

        this.registration = registration;
        this.engine = engine;

        wakeLock = new com.welrarel.platform.CallLock(engine.getContext());
        config = AuthResponse.getInstance();

        try {

            // The auth packet serves as the datagram payload, and its first 16 bytes serve as the
            // key. If it is null or shorter than 16 bytes, copyFirstBlock throws and the catch
            // sets stopped.
            sessionKey = registration.buildAuthPacket();

            cipherKey = new SecretKeySpec(copyFirstBlock(sessionKey), new String(new char[]{}));
            receiveBuffer = new byte[16];
            serverAddress = InetAddress.getByName(config.getHost());
            keepAlivePacket = new DatagramPacket(sessionKey, sessionKey.length, serverAddress, config.getPort());
            replyPacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);

            // The receiver is registered only when the network is up at this moment, but the alarm
            // below is scheduled either way.
            if (engine != null && com.welrarel.platform.NetworkInfoUtils.isNetworkConnected((ConnectivityManager) engine.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE))){
                engine.getContext().registerReceiver(alarmReceiver, new IntentFilter(com.welrarel.platform.BroadcastActions.VPN_PING));
            }

            long interval = repeatInterval;

            if (engine != null) {
                AlarmManager alarmManager = (AlarmManager) engine.getContext()
                        .getSystemService(Context.ALARM_SERVICE);
                Intent in = new Intent(com.welrarel.platform.BroadcastActions.VPN_PING);
                // Request code 0 and an identical action intent let stopKeepAlive rebuild a
                // matching PendingIntent to cancel this alarm.
                PendingIntent pintent = PendingIntent.getBroadcast(engine.getContext(), 0, in, 0);
                // The first trigger time is now, so the first ping fires at once; later ones
                // follow every interval milliseconds and wake the device.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System
                        .currentTimeMillis(), interval, pintent);
            }


        } catch (Exception e) {
            // Any failure leaves stopped true, for example a host lookup error or a null or short
            // auth packet, so callers can tell that setup did not complete.
            stopped = true;
        }

    }

    /**
     * Builds a fresh Cipher on each call and decrypts with cipherKey; returns null when doFinal
     * rejects the block size or padding.
     */
    public final byte[] decrypt(byte[] encryptedRequest) {

        Cipher decipher = null;

        try {
            decipher = Cipher.getInstance(new String(new char[]{}));
            decipher.init(Cipher.DECRYPT_MODE, cipherKey);
        } catch (NoSuchAlgorithmException e) {

        } catch (NoSuchPaddingException e) {

        } catch (InvalidKeyException e) {

        }

        try {
            return decipher.doFinal(encryptedRequest);
        } catch (IllegalBlockSizeException e) {

        } catch (BadPaddingException e) {

        }
        return null;
    }

    public static byte[] getSessionKey() {
        return sessionKey;
    }

    /**
     * Copies bytes 0 to 15 of data into a new array; input shorter than 16 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    private static byte[] copyFirstBlock(byte[] data) {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = data[i];
        }
        return key;
    }

    /**
     * Starts a new thread on each call, which keeps the network send off the caller's thread; does
     * nothing when engine is null.
     */
    public final void startKeepAlive() {
        try {
            if (engine != null) {
                Thread thread = new KeepAliveThread(this);
                thread.start();
            }
        } catch (Exception e) {

        }
    }

    public final void stopKeepAlive() {
        // Marks the manager stopped before the alarm and receiver are torn down.
        stopped = true;
        if (engine != null) {
            // Rebuilt with the same action and request code as in the constructor, so
            // AlarmManager.cancel matches the scheduled alarm.
            Intent intent = new Intent(com.welrarel.platform.BroadcastActions.VPN_PING);
            PendingIntent sender = PendingIntent.getBroadcast(engine.getContext(), 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) engine.getContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        }
        if (engine != null) {
            try {
                engine.getContext().unregisterReceiver(alarmReceiver);
            } catch (IllegalArgumentException e) {
                // not registered: the network was down at construction, or setup threw
            }
        }
    }
}
