/*
 * Holds the JSON shapes exchanged as request and response bodies, each mapped key by key through
 * Gson's SerializedName. InitData bundles an Id and a Data profile and is answered by InitResponse
 * with a numeric userId. That userId is then sent again as TriggerData or ListData, whose replies
 * are TriggerResponse and ListResponse.
 */
package mx.garveVo.bonnuslabs.data.model

import com.google.gson.annotations.SerializedName

object Model {

    /**
     * Nests the Id object under JSON key "Id" and the profile under "data".
     */
    data class InitData(
        @SerializedName("Id")
        val id: Id,
        @SerializedName("data")
        val data: Data
    )

    /**
     * Every property has a default, so Kotlin emits a no-arg constructor and Gson leaves absent
     * keys as "" rather than null; var lets callers fill fields one at a time.
     */
    data class Data(
        @SerializedName("birthDate")
        var birthDate: String ="",
        @SerializedName("zipCode")
        var zipCode: String ="",
        @SerializedName("gender")
        var gender: String ="",
        @SerializedName("geo")
        var geo: String ="",
        @SerializedName("email")
        var email: String ="",
        @SerializedName("name")
        var name: String ="",
        @SerializedName("lastName")
        var lastName: String ="",
        @SerializedName("city")
        var city: String ="",
        @SerializedName("state")
        var state: String =""
    )

    /**
     * JSON key "typename" maps to property type, and "TypeId" maps to typeId.
     */
    data class Id(
        @SerializedName("typename")
        val type: String,
        @SerializedName("TypeId")
        val typeId: String
    )

    data class InitResponse(
        @SerializedName("userId")
        val userId: Long
    )

    /**
     * userId is a String here but a Long in InitResponse and ListData, so callers convert, e.g.
     * 42L becomes "42".
     */
    data class TriggerData(
        @SerializedName("userId")
        val userId: String,
        @SerializedName("momentAlias")
        val momentAlias: String
    )

    data class TriggerResponse(
        @SerializedName("url")
        val url: String
    )

    /**
     * Because all parameters have defaults, a body without "bonnuslist" leaves rewards null, so
     * callers handle both null and an empty list.
     */
    data class ListResponse(
        @SerializedName("url")
        val url: String = "",
        @SerializedName("bonnuslist")
        val rewards: List<ListItem>? = null
    )

    data class ListData(
        @SerializedName("userId")
        val userId: Long
    )

    data class ListItem(
        @SerializedName("id")
        val id: String,
        @SerializedName("userId")
        val userId: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("clientId")
        val clientId: String,
        @SerializedName("terms")
        val terms: String,
        @SerializedName("reestrictions")
        val reestrictions: String,
        @SerializedName("instructions")
        val instructions: String,
        @SerializedName("vigenciaTxt")
        val vigenciaTxt: String,
        @SerializedName("partnerTitle")
        val partnerTitle: String,
        @SerializedName("description")
        val description: String,
        @SerializedName("reason")
        val reason: String,
        @SerializedName("headerImage")
        val headerImage: String,
        @SerializedName("logoImage")
        val logoImage: String,
        @SerializedName("codeBonnus")
        val codeBonnus: String,
        @SerializedName("imageUrl")
        val imageUrl: String
    )
}
