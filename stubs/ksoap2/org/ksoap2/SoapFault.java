// Stand-in for the ksoap2-android client (not served here): a soap:Fault the service answered.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
