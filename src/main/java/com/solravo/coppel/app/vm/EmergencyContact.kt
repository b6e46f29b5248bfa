/*
 * Holds contacts split into those marked as emergency and the rest.
 */
package com.solravo.coppel.app.vm

import com.solravo.emergencyContact.Models.FavoriteContact

data class EmergencyContact(
    var emergencyContacts: MutableList<FavoriteContact>,
    var contacts: MutableList<FavoriteContact>
)
