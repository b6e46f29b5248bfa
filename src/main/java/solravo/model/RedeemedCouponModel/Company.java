package solravo.model.RedeemedCouponModel;

/**
 * The sponsoring company from the reply's "company" section.
 */
public class Company {

    private String name;
    private String logoURL;

    public Company(String name, String logoURL) {
        this.name = name;
        this.logoURL = logoURL;
    }

    public String getName() {
        return name;
    }

    public String getLogoURL() {
        return logoURL;
    }
}
