/*
 * Carries a public key and a private key as two mutable strings.
 */
package com.renvivik.screachtv.injectables.api.responses

import androidx.annotation.Keep

@Keep
data class KeyPair(var PublicKey: String, var PrivateKey: String)
