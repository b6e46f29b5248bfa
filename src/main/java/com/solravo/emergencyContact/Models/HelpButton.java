/*
 * Mutable record of one service entry; every field is public and set directly by whoever fills it.
 */
package com.solravo.emergencyContact.Models;

public class HelpButton {
  public int id;
  public String phone_number;
  public String image_url;
  public String created_at;
  public String updated_at;
  public String service_name;
  public int campaign_id;
}
