package solravo.model.RedeemedCouponModel;

/**
 * One application of a coupon: its id, name, free hours and megabyte limit, plus either a logo URL
 * (from the server) or a local icon resource, and the Android package names it covers.
 */
public class Applications {

    private int id;
    private String name;
    private int hours;
    private int mbMax;
    private String logoURL;
    private int iconResource;
    private String[] applicationPackages = new String[]{};

    public Applications(int id, String name, int hours, int mbMax) {
        this.id = id;
        this.name = name;
        this.hours = hours;
        this.mbMax = mbMax;
    }

    public Applications(int id, String name, int hours, int mbMax, int iconResource, String[] applicationPackages) {
        this(id, name, hours, mbMax);
        this.iconResource = iconResource;
        this.applicationPackages = applicationPackages;
    }

    public Applications(int id, String name, int hours, int mbMax, String logoURL, String[] applicationPackages) {
        this(id, name, hours, mbMax);
        this.logoURL = logoURL;
        this.applicationPackages = applicationPackages;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getHours() {
        return hours;
    }

    public int getMbMax() {
        return mbMax;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String[] getApplicationPackages() {
        return applicationPackages;
    }
}
