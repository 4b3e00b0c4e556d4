package com.fenberia.callforwarder.core;

import java.io.Serializable;

/**
 * One command of the app sent by SMS: code is the message type (1 verify, 2 enable request,
 * 4 enable reply, 8 disable request, 16 disable reply), reference the result of a reply (0 done,
 * negative on failure) and data its argument (a pin or a target number).
 */
public class SmsMessage implements Serializable {
    public int code;
    public int reference;
    public String sender = "";
    public String data = "";
}
