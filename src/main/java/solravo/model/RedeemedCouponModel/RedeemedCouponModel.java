/*
 * Mutable holder filled field by field through its setters. Until set, status is false and message
 * and the four sections are null.
 */
package solravo.model.RedeemedCouponModel;

import java.util.ArrayList;

/**
 * The coupon redemption reply as parsed by Utils.getCouponObject. Every section stays null until
 * the parser sets it, so a default model has no campaign, company, VPN data or server.
 */
public class RedeemedCouponModel {

    private boolean status;
    private String message;
    private DataVPN dataVPN;
    private Company company;
    private Campaign campaign;
    private Servers server;
    /**
     * Starts as an empty list, so a reply without applications can still be iterated.
     */
    private ArrayList<Applications> applications = new ArrayList<>();

    public RedeemedCouponModel() {
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataVPN getDataVPN() {
        return dataVPN;
    }

    public void setDataVPN(DataVPN dataVPN) {
        this.dataVPN = dataVPN;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public Servers getServer() {
        return server;
    }

    public void setServer(Servers server) {
        this.server = server;
    }

    public ArrayList<Applications> getApplications() {
        // Returns the held list itself, so additions made through it show in the model.
        return applications;
    }

    public void setApplications(ArrayList<Applications> applications) {
        // Keeps the given list by reference; passing null makes getApplications return null.
        this.applications = applications;
    }
}
