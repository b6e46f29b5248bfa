/*
 * Holds the VPN endpoint: the host in remote, the port as an int and the CA certificate as text.
 * All four values are set once in the constructor, with no check on the port range.
 */
package solravo.model.RedeemedCouponModel;

/**
 * The VPN server from the reply's "servers" section.
 */
public class Servers {

    private String name;
    private String remote;
    private int port;
    private String caCert;

    public Servers(String name, String remote, int port, String caCert) {
        this.name = name;
        this.remote = remote;
        this.port = port;
        this.caCert = caCert;
    }

    public String getName() {
        return name;
    }

    public String getRemote() {
        return remote;
    }

    public int getPort() {
        return port;
    }

    public String getCaCert() {
        return caCert;
    }
}
