package com.welrarel.platform;

public final class BroadcastActions
{
    /**
     * Static parts run in text order: this value, then the block below, then the constants, so
     * every action uses the replaced prefix.
     */
    private static String actionPrefix = "com.example.dialer.";

    static
    {
        actionPrefix = "com.example.calling.";
    }
    
    /**
     * These are computed at class initialisation, not compile-time constants, and later changes to
     * actionPrefix do not affect them. Sender and receiver must use the same constant, because
     * matching is on the exact text.
     */
    public static final String STATE_CHANGE = actionPrefix + "state.change";
    public static final String STATE_ERROR = actionPrefix + "state.error";
    public static final String AUTH_ERROR = actionPrefix + "auth.error";
    public static final String BALANCE_RESPONSE = actionPrefix + "balance.response";
    public static final String BALANCE_DATA = actionPrefix + "balance.data";
    public static final String DIALER_STATE = actionPrefix + "dialer.state.value";
    public static final String DIALER_ERROR_CODE = actionPrefix + "dialer.sate.error.code";
    public static final String DIALER_ERROR_MSG = actionPrefix + "dialer.error.msg";
    public static final String SIP_REGISTER = actionPrefix + "sip.register";
    public static final String VPN_PING = actionPrefix + "vpn_ping";
    public static final String AUTH_PING = actionPrefix + "auth.ping";
    public static final String INCOMING_CALL = actionPrefix + "incomming.call";
    public static final String MESSAGE_ACCEPTED = actionPrefix + "message.accepted";
    public static final String MESSAGE_RECEIVED = actionPrefix + "message.received";
    public static final String MESSAGE_ID = actionPrefix + "message.id";
    public static final String MESSAGE_STATUS = actionPrefix + "message.status";
    public static final String MESSAGE_BODY = actionPrefix + "message.body";
    public static final String MESSAGE_SENDER = actionPrefix + "message.sender";
    public static final String MESSAGE_RECEIVER = actionPrefix + "message.receiver";
    public static final String MESSAGE_CUPDATE = actionPrefix + "message.cupdate";
    public static final String CREDENTIAL_CHANGED =  actionPrefix + "dialer.credential.changed";
    
}
