package mx.garveVo.bonnuslabs.utils

/**
 * Changing this name opens a different database, so previously stored data is no longer found.
 */
const val DATABASE_NAME = "BonnusV3SDK-db"
/**
 * The key is one unbroken string, and changing any character gives a different key.
 */
const val PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyyFOYtTq2VU43UIJQU5xAzhof9rXrHqgQjeyJHevUDJQ7hW1fsG7UrNu8hAvku431Sr6TZYGu1PemJ+vJzVORVAd0EysB8E6/aOOyhXNxv9EQMdG2TEVe5wJ+Engz6p87vYbCfFv2V6cpx7mW/n/pwFgi++q9kh189auLL2NkWDe1/MqdMMo8sAUtKG+Ha3H5tcsP6CjG66T2l+8gGb3tPWMoYzB8uuD7wb9VZUWbcD+lt557/ob64W44W90KbTfJZ/A7Z/CF8Ktne+o25L4yLh+NBVThX1L4bUYYMg1p/TQynSuzZQrIM1EqyM2AKQM7KEefdpdd99lxQS1PkvBnwIDAQAB"
/**
 * The rewards API's base URL, from the system property bonnus.baseUrl: set it before the first
 * SDK call.
 */
val BASE_URL: String = System.getProperty("bonnus.baseUrl", "http://localhost:8080/")
