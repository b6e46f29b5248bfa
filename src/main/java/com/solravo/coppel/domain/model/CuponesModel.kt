/*
 * Groups seven strings for one business: name, logo, image, description, promotion, validity and
 * terms.
 */
package com.solravo.coppel.domain.model

data class CuponesModel(
    val business_name: String,
    val business_logo: String,
    val business_image: String,
    val business_description: String,
    val business_promotion: String,
    val business_validity: String,
    val business_terms: String
)
