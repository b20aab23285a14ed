package com.talvirex.sharedreminder.model;

/**
 * The result block of a response. error is null when status is true.
 */
public class ServerResult {

    public boolean status;
    public String message;
    public Error error;
}
