package solravo.model.RedeemedCouponModel;

import java.util.ArrayList;

/**
 * One benefit group offered by a coupon check: group id, name, type ("voz", "combo" or "datos")
 * and its applications.
 */
public class Package {

    private int id;
    private String name;
    private String type;
    private ArrayList<Applications> applications;

    public Package(int id, String name, String type, ArrayList<Applications> applications) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.applications = applications;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public ArrayList<Applications> getApplications() {
        return applications;
    }

    @Override
    public String toString() {
        return "Package{id=" + id + ", name=" + name + ", type=" + type
                + ", applications=" + applications.size() + "}";
    }
}
