/*
 * Plain holder for a caller's details, which starts as unknown and is stamped with its creation
 * time.
 */
package com.quataro.tkozove.model;

import java.util.Date;

public class CallerID {
    public String PhoneNumber;
    public String Address;
    public String Name;
    public String ImageUri;
    public Date DateTime;
    public boolean isKnown;

    public CallerID() {
        isKnown = false;
        DateTime = new Date();
    }
}
