// Stand-in for the ksoap2-android client (not served here): only the members the app calls.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
}
