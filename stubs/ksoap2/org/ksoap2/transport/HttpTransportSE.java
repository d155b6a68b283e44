// Stand-in for the ksoap2-android client (not served here): posts the envelope over HTTP with the
// SOAPAction header and reads the answer's first element back into bodyIn, or throws SoapFault.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
    /**
     * Never read here; in ksoap2, setting it keeps the request and response text in requestDump
     * and responseDump, which this stub lacks.
     */
    public boolean debug;
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.write().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        Element answer;
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in == null) throw new IOException("HTTP " + code);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = firstChild(factory.newDocumentBuilder().parse(in).getDocumentElement());
            answer = body == null ? null : firstChild(body);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("HTTP " + code + ": " + e, e);
        }
        if (answer == null) throw new IOException("HTTP " + code + ": no SOAP body");
        if ("Fault".equals(answer.getLocalName())) {
            Node text = answer.getElementsByTagName("faultstring").item(0);
            throw new SoapFault(text == null ? answer.getTextContent() : text.getTextContent());
        }
        SoapObject result = new SoapObject(answer.getNamespaceURI(), answer.getLocalName());
        for (Element e = firstChild(answer); e != null; e = next(e)) {
            // Each child's text becomes a plain String property, where ksoap2 gives simple values
            // as SoapPrimitive objects.
            result.addProperty(e.getLocalName(), e.getTextContent());
        }
        envelope.bodyIn = result;
    }

    private static Element firstChild(Node node) {
        Node n = node.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    private static Element next(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }
}
