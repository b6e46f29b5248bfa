/*
 * Wraps a single mutable list of favorite contacts in one value.
 */
package com.solravo.coppel.app.vm

import com.solravo.emergencyContact.Models.FavoriteContact

data class TelefoniaContact(var contacts: MutableList<FavoriteContact>)
