/*
 * Wrapper holding a list of HelpButton entries alongside a success flag.
 */
package com.solravo.emergencyContact.Models;

import java.util.ArrayList;

public class HelpButtonRoot {
  public ArrayList<HelpButton> data;
  public boolean success;
}
