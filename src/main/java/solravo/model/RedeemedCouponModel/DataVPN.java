/*
 * Holds a username and password pair that is set once in the constructor and only read afterwards.
 * Nothing is checked, so null values pass through.
 */
package solravo.model.RedeemedCouponModel;

/**
 * VPN credentials from the reply's "data_vpn" section.
 */
public class DataVPN {

    private String username;
    private String password;

    public DataVPN(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
