package com.quavano.ui.db;

/**
 * One inbox message; flag is 0 for a received message and 1 for a sent one.
 */
public class Inbox {

    String messageTitle;
    String message;
    String messageDate;
    int flag;

    // constructor
    public Inbox(String messageTitle, String message, String messageDate, int flag) {
        this.messageTitle = messageTitle;
        this.message = message;
        this.messageDate = messageDate;
        this.flag = flag;
    }
}
