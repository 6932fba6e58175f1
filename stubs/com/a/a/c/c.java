// The handset's stand-in: a plain replacement of the phone's runtime RecordStoreException, written for this project.
package com.a.a.c;

public class c extends Exception {
    public c(String message) { super(message); }
}
