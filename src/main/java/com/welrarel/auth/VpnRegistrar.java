/*
 * Registers the client with the auth server and builds the keep-alive payload. createSession packs
 * a 32-byte request and sends it through exchangeWithServer. It then parses the decrypted reply at
 * fixed offsets into a NetworkConfig and a LocalSessionInfo, wrapped in an AccountInfo.
 * exchangeWithServer puts a fresh 16-byte key before the request encrypted under that key plus
 * random padding, sends over TCP or UDP, and decrypts the reply with the same key. buildAuthPacket
 * uses the same framing for connectionIndex and sessionId, which createSession stores, so it
 * carries real values only after a successful createSession.
 */
package com.welrarel.auth;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welrarel.application.WelrarelApplication;
import com.welrarel.dialer.AudioInterface;
import com.welrarel.model.AccountInfo;
import com.welrarel.model.LocalSessionInfo;
import com.welrarel.model.NetworkConfig;
import com.welrarel.model.NetworkType;
import com.welrarel.sip.AppSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

public final class VpnRegistrar {

    /**
     * The fourth space-separated token of the initAudio text.
     */
    public String hostName;

    private Context context;
    /**
     * Only key 0 is ever written, and it holds mediaPort.
     */
    private Map<Integer, Integer> portMap;

    private String serverIp;
    /**
     * All are parsed from the server reply in createSession; connectionIndex and sessionId then
     * feed buildAuthPacket, and both stay 0 until that reply arrives.
     */
    private int
            vpnBindPort,
            clientPort,
            callPort,
            sessionId,
            bundleSize,
            rtpQueueMax,
            rtpDropMax,
            connectionIndex,
            mediaPort,
            sendPort,
            receivePort;

    /**
     * The third space-separated token of the initAudio text; its bytes become keySpec.
     */
    private String authKey;
    /**
     * Serializes the UDP send and receive attempts among threads that share this registrar.
     */
    private Object lock = new Object();
    private boolean registered;
    /**
     * Local port of the most recent UDP exchange socket; the TCP path leaves it unchanged, and
     * createSession copies it into LocalSessionInfo.
     */
    private int localPort;
    private String localIp;
    private SecretKeySpec keySpec;
    private AuthResponse settings;



    public VpnRegistrar(Context context) {
        this.context = context;
        portMap = new HashMap<>();
        registered = false;
        settings = AuthResponse.getInstance();

       // The initAudio bytes are read as text and split on single spaces; fewer than four tokens
       // throws ArrayIndexOutOfBoundsException out of the constructor.
       String info = com.welrarel.platform.ByteUtils.toText(AudioInterface.initAudio());
       String[] infoparts = info.split(" ");
       authKey = infoparts[2];
       hostName = infoparts[3];
        keySpec = new SecretKeySpec(authKey.getBytes(), new String(new char[] {}));
    }

    /**
     * Returns the key bytes, then the ciphertext, then 5 to 16 random bytes, or null if any crypto
     * step throws. For example, a 16-byte key, 32 bytes of ciphertext and nextInt(12) returning 2
     * give 16 + 32 + 7 = 55 bytes.
     */
    public final byte[] buildAuthPacket(){
        byte[] plainRegReq = new byte[16];
        KeyGenerator keyGen;
        Cipher regReqCipher;
        SecretKeySpec regReqKey;
        byte[] encryptedRegReq = null;

        try {
            keyGen = KeyGenerator.getInstance(new String(new char[] {}));
            keyGen.init(128);
            Random random = new Random();

            ByteBuffer bufReqMsg = ByteBuffer.allocate(16);

            byte[] encodedkey = keyGen.generateKey().getEncoded();

            regReqKey = new SecretKeySpec(encodedkey, new String(new char[] {}));

            regReqCipher = Cipher.getInstance(new String(new char[] {}));
            regReqCipher.init(Cipher.ENCRYPT_MODE, regReqKey);

            Cipher regResCipher = Cipher.getInstance(new String(new char[] {}));
            regResCipher.init(Cipher.DECRYPT_MODE, regReqKey);




            // Layout of the 16-byte plaintext: byte 0 is 2 and byte 1 is 3. Bytes 2-3 hold
            // connectionIndex and bytes 4-5 hold sessionId, each cut to 16 bits big-endian. Bytes
            // 6-15 are random.
            bufReqMsg.put((byte) 2);
            bufReqMsg.put((byte) 3);
            bufReqMsg.putShort((short) connectionIndex);
            bufReqMsg.putShort((short) this.sessionId);

            for (int i = 6; i < 16; i++) {
                bufReqMsg.put((byte) (Math.random() * 256));
            }

            plainRegReq = bufReqMsg.array();

            encryptedRegReq = regReqCipher.doFinal(plainRegReq);

            // nextInt(12) returns 0 to 11, so the padding is 5 to 16 bytes long.
            int randomMsgLen = random.nextInt(12) + 5;

            ByteBuffer authenticationKeyAndReq = ByteBuffer.allocate(encodedkey.length
                    + encryptedRegReq.length + randomMsgLen);

            authenticationKeyAndReq.put(encodedkey);
            authenticationKeyAndReq.put(encryptedRegReq);

            // The index starts after the key and ciphertext only to count randomMsgLen iterations;
            // put appends at the buffer's position either way.
            for (int i = encodedkey.length + encryptedRegReq.length; i < encodedkey.length
                    + encryptedRegReq.length + randomMsgLen; i++) {
                authenticationKeyAndReq.put((byte) (Math.random() * 256));
            }

            return authenticationKeyAndReq.array();

        } catch (NoSuchAlgorithmException e) {

        } catch (NoSuchPaddingException e) {

        } catch (InvalidKeyException e) {

        } catch (IllegalBlockSizeException e) {

        } catch (BadPaddingException e) {

        }
        // Reached only through a caught crypto exception.
        return null;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null if there
     * is none or enumeration throws SocketException.
     */
    private static String localIpv4Address() {
        try {
            final List<NetworkInterface> networkInterfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (final NetworkInterface networkInterface : networkInterfaces) {
                final List<InetAddress> inetAddresses = Collections.list(networkInterface.getInetAddresses());
                for (final InetAddress inetAddress : inetAddresses) {
                    if (inetAddress.isLoopbackAddress()) continue;
                    final String hostAddress = inetAddress.getHostAddress();
                    if (InetAddressUtils.isIPv4Address(hostAddress)) return hostAddress;
                }
            }
        } catch (final SocketException e) {
        }
        return null;
    }


    /**
     * Frames data as a random 16-byte key, then data encrypted under that key, then 5 to 16 random
     * bytes. Returns the server reply decrypted under the same key, or null when every UDP attempt
     * fails; other errors propagate.
     */
    private byte[] exchangeWithServer(byte[] data, String domain, int port)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String serverHostName = domain;
        int serverRegPort = port;
        KeyGenerator keyGen;
        Cipher authCipher = null;
        SecretKeySpec keyspec;
        Cipher decipher = null;
        byte[] key;
        byte[] encryptedRequest = null;
        byte[] encodedServerResponse;

        byte[] plainAuthRequest=data;
        keyGen = KeyGenerator.getInstance(new String(new char[] {}));
        keyGen.init(128);

        Random random = new Random();

        int randomMsgLen = random.nextInt(12) + 5;

        ByteBuffer key_msg = ByteBuffer.allocate(plainAuthRequest.length + 16 + randomMsgLen);

        key = keyGen.generateKey().getEncoded();

        key_msg.put(key);

        keyspec = new SecretKeySpec(key, new String(new char[] {}));

        authCipher = Cipher.getInstance(new String(new char[] {}));
        authCipher.init(Cipher.ENCRYPT_MODE, keyspec);

        decipher = Cipher.getInstance(new String(new char[] {}));
        decipher.init(Cipher.DECRYPT_MODE, keyspec);

        encryptedRequest = authCipher.doFinal(plainAuthRequest);

        key_msg.put(encryptedRequest);
        for (int i = 0; i < randomMsgLen; i++) {
            key_msg.put((byte) (Math.random() * 256));
        }
        InetAddress servAddr = InetAddress.getByName(serverHostName);

        DatagramPacket authreq_packet;
        DatagramPacket authres_packet;
        DatagramSocket socket ;


        byte[] msg = key_msg.array();

        byte[] authResponseBuffer = new byte[2048];

           if (WelrarelApplication.useTcp){
               Socket skt = new Socket(serverHostName, serverRegPort);
               skt.setTcpNoDelay(true);
               DataOutputStream out = new DataOutputStream(skt.getOutputStream());
               // Two-byte big-endian length prefix
               byte [] lengthheader= new byte[2];
               // Big-endian length: a 300-byte message gives header bytes 1 and 44, since 300 =
               // 1*256 + 44; the prefix can express only 0 to 65535.
               lengthheader[0]= (byte) (msg.length/256);
               lengthheader[1]= (byte) (msg.length%256);
               byte[] sendData= new byte[msg.length+lengthheader.length];
               System.arraycopy(lengthheader, 0, sendData, 0, lengthheader.length);
               System.arraycopy(msg, 0, sendData, lengthheader.length, msg.length);
               out.write(sendData, 0, sendData.length);
               out.flush();
                DataInputStream dIn = new DataInputStream(skt.getInputStream());
                // The reply uses the same two-byte prefix, read into the start of the 2048-byte
                // buffer and then overwritten by the body.
                dIn.readFully(authResponseBuffer, 0, 2);
                int size = (int)(authResponseBuffer[0] & 0xFF) * 256 +
                                        (authResponseBuffer[1] & 0xFF);
                // A declared length above 2048 is refused after all three streams are closed, so
                // the socket is not left open.
                if (size > authResponseBuffer.length) {
                    dIn.close();
                    out.close();
                    skt.close();
                    throw new IOException("Response length " + size + " exceeds buffer size");
                }
                dIn.readFully(authResponseBuffer, 0, size);
                // The whole reply body is decrypted; padding or block-size errors propagate to
                // createSession, which then returns null.
                encodedServerResponse = decipher.doFinal(authResponseBuffer, 0, size);
                dIn.close();
                out.close();
                skt.close();
           }

        else {
            authreq_packet = new DatagramPacket(msg, msg.length, servAddr, serverRegPort);
            // Port 0 binds an ephemeral local port, and each receive waits at most 10 seconds.
            socket = new DatagramSocket(0);
            socket.setSoTimeout(10000);
            authres_packet = new DatagramPacket(authResponseBuffer, authResponseBuffer.length);

            synchronized (lock) {
                int retryCount;
                // This branch runs only with useTcp false, so five attempts are made, each one a
                // send and then a receive.
                if (WelrarelApplication.useTcp){ retryCount =1;} else{retryCount = 5;}
                while (retryCount > 0) {
                    try {

                        socket.send(authreq_packet);

                        socket.receive(authres_packet);
                        break;

                    } catch (Exception e) {

                        // Pre-decrement: after the fifth failure retryCount reaches 0 and the loop
                        // ends, while a success breaks with retryCount still positive.
                        if (--retryCount == 0) {
                            break;
                        }
                    }
                }
                // Zero means every attempt failed; returning null makes createSession return null.
                if (retryCount == 0) {
                    socket.close();
                    return null;
                }
            }

            // Only the first 48 buffer bytes are decrypted, whatever the datagram length, and
            // createSession reads offsets up to 47.
            byte[] encodedServerResponse1 = Arrays.copyOfRange(authres_packet.getData(), 0, 48);
                    if (!socket.isClosed()) {

                        // Recorded before closing, so createSession can report the port the server
                        // saw.
                        localPort = socket.getLocalPort();

                    }

                    encodedServerResponse = decipher.doFinal(encodedServerResponse1);
                    socket.close();
        }
        return encodedServerResponse;
    }

    /**
     * Returns null on a null reply or on any exception, including parse failures of the carrier
     * codes or the user string.
     */
    public final AccountInfo createSession(){
        NetworkConfig regInfo;
        AccountInfo response;
        try {
            regInfo = new NetworkConfig();

            // Big-endian 32-byte request: byte 0 is 1, byte 1 is 12 for TCP or 11 for UDP, byte 2
            // is 0 and byte 3 is the network code. Bytes 4-7 hold the local IP, 8-9 mcc, 10-11
            // mnc, 12 the bearer, 13-16 the user octets, 17-18 the expiry and 19-31 random bytes.
            ByteBuffer authenticationRequest_msg = ByteBuffer.allocate(32);

            authenticationRequest_msg.put((byte) 1);

            if (WelrarelApplication.useTcp){
                authenticationRequest_msg.put((byte) 12);
            }
            else{
                authenticationRequest_msg.put((byte) 11);
            }

            authenticationRequest_msg.put((byte) 0);

            NetworkType networkType = NetworkType.getCurrent();

        // WiFi, mobile and WiMAX get the fixed codes 20, 8 and 4; any other type, or no network at
        // all, sends the low byte of getLimit.
        if(networkType.isAvailable()){

            if (networkType.getTypeName().equals(NetworkType.TYPE_WIFI)) {
                authenticationRequest_msg.put((byte) 20);
            } else if (networkType.getTypeName().equals(NetworkType.TYPE_MOBILE)) {
                authenticationRequest_msg.put((byte) 8);
            } else if (networkType.getTypeName().equals(NetworkType.TYPE_WIMAX)) {
                authenticationRequest_msg.put((byte) 4);
            } else {
                authenticationRequest_msg.put((byte) AuthResponse.getInstance().getLimit());
            }
        }
        else{
            authenticationRequest_msg.put((byte) AuthResponse.getInstance().getLimit());
        }

            int localIP = AppSettings.getInstance().getLocalIpInt();

            authenticationRequest_msg.putInt(localIP);

            {
                // parseShort throws NumberFormatException on empty or non-numeric codes, which
                // ends createSession with null.
                short mcc = Short.parseShort(com.welrarel.platform.NetworkInfoUtils.getMcc(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))));
                short mnc = Short.parseShort(com.welrarel.platform.NetworkInfoUtils.getMnc(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))));

                authenticationRequest_msg.putShort(mcc);
                authenticationRequest_msg.putShort(mnc);

                int bearerType = com.welrarel.platform.NetworkInfoUtils.getNetworkType(context);
                // Under TCP, with nonzero codes, mcc 424 with mnc 2 or any mnc 3 on bearer types
                // 0, 2 or 7 sends 20 instead of the reported bearer type.
                if (WelrarelApplication.useTcp && mcc != 0 && mnc != 0 && ((mcc == 424 && mnc == 2) || mnc == 3) && (bearerType == 2 || bearerType == 7 || bearerType == 0)) {
                    authenticationRequest_msg.put((byte) 20);
                } else {
                    authenticationRequest_msg.put((byte) bearerType);
                }
            }

            AuthResponse settings = AuthResponse.getInstance();

            {
                String[] dialing_no = settings.getUser().split("\\.");
                authenticationRequest_msg.put((byte) Short.parseShort(dialing_no[0]));
                authenticationRequest_msg.put((byte) Short.parseShort(dialing_no[1]));
                authenticationRequest_msg.put((byte) Short.parseShort(dialing_no[2]));
                authenticationRequest_msg.put((byte) Short.parseShort(dialing_no[3]));
            }

            // The expiry is cut to its low 16 bits.
            authenticationRequest_msg.putShort((short) (settings.getExpiry()));

            for (int i = 19; i < 32; i++) {
                authenticationRequest_msg.put((byte) (Math.random() * 256));
            }

            byte[] authenticationRequest1 = authenticationRequest_msg.array();

            byte[] reply =  exchangeWithServer(authenticationRequest1,this.settings.getHost(),this.settings.getPort());

            if (reply == null){
                return null;
            }

            // Reply layout: 0-15 key, 16-17 send port, 18-19 receive port, 20-21 bind port, 22-23
            // client port, 24-25 call port, 26-27 session id. Then 28 bundle, 29 queue max, 30
            // drop max, 31-32 connection index, 33-41 secondary data for TCP, 42-45 server IPv4
            // and 46-47 media port.
            regInfo.setEncryptionKey(subBytes(reply, 0, 16));

            sendPort = readUnsignedShort(subBytes(reply,16,18));
            receivePort = readUnsignedShort(subBytes(reply,18,20));
            regInfo.setSendPort(sendPort);
            regInfo.setSendPortText(sendPort+"");
            regInfo.setServerPort(sendPort);
            regInfo.setServerAddress(this.settings.getHost()+":"+sendPort);
            vpnBindPort = readUnsignedShort(subBytes(reply,20,22));
            regInfo.setBindPort(vpnBindPort);
            regInfo.setBindPortText(vpnBindPort+"");
            clientPort = readUnsignedShort(subBytes(reply,22,24));
            regInfo.setClientPort(clientPort);
            callPort = readUnsignedShort(subBytes(reply,24,26));
            regInfo.setCallPort(callPort);
            sessionId = readUnsignedShort(subBytes(reply,26,28));
            regInfo.setSessionId(sessionId);
            // Integer division floors to a multiple of 8 before scaling: 160 gives 160/8*10 = 200,
            // and 167 also gives 200.
            bundleSize = (reply[28] & 0xFF) / 8 * 10;
            regInfo.setBundleSize(bundleSize);
            rtpQueueMax = reply[29] & 0xFF;
            regInfo.setRtpQueueMax(rtpQueueMax);
            rtpDropMax = reply[30] & 0xFF;
            regInfo.setRtpDropMax(rtpDropMax);
            connectionIndex = readUnsignedShort(subBytes(reply, 31, 33));
            regInfo.setConnectionIndex(connectionIndex);
            regInfo.setHost(this.settings.getHost());
            regInfo.setCallAddress(this.settings.getHost()+":"+callPort);
            regInfo.setBindAddress(this.settings.getHost()+":"+vpnBindPort);
            regInfo.commit();

            if (WelrarelApplication.useTcp){
                // TCP only: bytes 33-36 form a dotted IPv4 host, 37-38 and 39-40 are big-endian
                // ports, and 41 is the option value.
                String secondarySip = (reply[33] & 0xFF) + "." + (reply[34] & 0xFF) + "." + (reply[35] & 0xFF) + "." + (reply[36] & 0xFF);
                regInfo.setSecondaryHost(secondarySip);
                int secondaryReg = (reply[37] & 0xFF) * 256 + (reply[38] & 0xFF);
                int secondarySend = (reply[39] & 0xFF) * 256 + (reply[40] & 0xFF);
                regInfo.setSecondaryRegPort(secondaryReg);
                regInfo.setSecondarySendPort(secondarySend);
                regInfo.setSecondaryOption(reply[41] & 0xFF);
            }

            LocalSessionInfo callInfo = new LocalSessionInfo();

            byte[] serverIpBytes = subBytes(reply,42,46);
            // The same four bytes are also passed to callInfo as one int through bytesToInt.
            serverIp = (serverIpBytes[0] &0xFF)+"."+
                    (serverIpBytes[1] &0xFF) +"."+
                    (serverIpBytes[2] &0xFF)+"."+
                    (serverIpBytes[3] &0xFF);

            mediaPort = readUnsignedShort(subBytes(reply,46,48));
            callInfo.setMediaPort(mediaPort);
            portMap.put(0, mediaPort);

            localIp = localIpv4Address();
            callInfo.setLocalIp(localIp);

            // On the TCP path localPort was not refreshed by this exchange, so it keeps its
            // earlier value, which is 0 if no UDP exchange has run.
            callInfo.setLocalPort(localPort);
            callInfo.setLocalAddress(localIp + ":" + localPort);
            callInfo.setServerIp(bytesToInt(subBytes(reply,42,46)));
            callInfo.setOriginPort(localPort);

            response =  new AccountInfo(regInfo,callInfo);

            return response;

        }catch (Exception exception){

        }
        return null;
    }

    /**
     * Packs four bytes big-endian: 10, 0, 0, 1 gives 0x0A000001 = 167772161.
     */
    private static int bytesToInt(byte[] bb) {
        int val = 0x000000;
        for (int i = 0; i < 4; i++) {
            val <<= 8;
            val |= bb[i] & 0xFF;
        }
        return val;
    }


    /**
     * Copies the half-open range [i, j): subBytes(reply, 16, 18) returns 2 bytes. Only i is
     * bounds-checked, so a j past the end throws ArrayIndexOutOfBoundsException from the copy
     * loop.
     */
    private static byte[] subBytes(byte[] byteArray, int i, int j) {
        byte[] smaller;
        if (byteArray == null) {
            throw new NullPointerException();
        }
        if (i < 0 || i > byteArray.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (i > j) {
            throw new IllegalArgumentException();
        }
        smaller = new byte[j - i];
        for (int k = 0; k < (j - i); k++) {
            smaller[k] = byteArray[i + k];
        }
        return smaller;
    }

    /**
     * Big-endian unsigned 16-bit value: 0x1F, 0x90 gives 31*256 + 144 = 8080.
     */
    private static int readUnsignedShort(byte[] parts){
        return ((parts[0] & 0xFF) * 256) + (parts[1] & 0xFF);
    }
}
