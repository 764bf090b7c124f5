package com.welrarel.platform;

/**
 * Holds the parts of a Contact URI, and every field starts as "" so none is null.
 */
final class ContactInfo
{
    String user;
    String host;
    String port;
    String address;
    
    ContactInfo() {
        this.user = "";
        this.host = "";
        this.port = "";
        this.address = "";
    }
}
