package com.talvirex.sharedreminder.model;

/**
 * The first error of a failed result.
 */
public class Error {

    public int code;
    public String errorMessage;
}
